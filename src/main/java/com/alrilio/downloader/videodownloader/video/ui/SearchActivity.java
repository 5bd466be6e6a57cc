/*
 * Lets the user type or pick a URL and returns it to the calling activity. Typing queries the
 * stored history through HistoryUrlDao and shows the matches in the list. Pressing send, done or
 * Enter stores the typed text if it is not among the last shown results, then finishes with the
 * URL as the result. Tapping a history row returns that URL at once without storing it. Deleting
 * one row or clearing all rows changes the database first and updates the adapter only after that
 * call has emitted. All database work runs in Rx observables registered through
 * attachSubscription, and onDestroy unsubscribes them.
 */
package com.alrilio.downloader.videodownloader.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilio.downloader.videodownloader.video.R;
import com.alrilio.downloader.videodownloader.video.VideoApplication;
import com.alrilio.downloader.videodownloader.video.adapter.HistoryUrlAdapter;
import com.alrilio.downloader.videodownloader.video.base.BaseActivity;
import com.alrilio.downloader.videodownloader.video.widget.EnterEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import unnamed.HistoryUrl;
import unnamed.HistoryUrlDao;
import unnamed.SchedulerTransformer;
import unnamed.StatusBarUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout backButton;
    private ImageView clearIcon;
    private EnterEditText urlEditText;
    private RecyclerView historyList;
    private HistoryUrlAdapter historyAdapter;
    /**
     * Created on the first attachSubscription call. releaseSubscriptions clears it, which
     * unsubscribes every pending database job so that none reports back after the activity is
     * gone.
     */
    protected CompositeSubscription subscriptions;
    /**
     * Holds only the most recently attached subscription. Every earlier one still lives in the
     * composite.
     */
    private Subscription subscription;
    /**
     * Holds the list the latest search delivered and starts empty. Until a search has returned,
     * addHistory has nothing to match against and always inserts.
     */
    private List<HistoryUrl> historyItems = new ArrayList<>();

    protected void releaseSubscriptions() {
        if (subscriptions != null) {
            // In RxJava 1, clear unsubscribes everything but leaves the composite usable, so later
            // attachSubscription calls still register.
            subscriptions.clear();
        }
    }

    protected void attachSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        this.subscription = subscription;
        subscriptions.add(subscription);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        StatusBarUtils.setDarkMode(this, true);
        StatusBarUtils.setTransparent(getWindow());
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.search_status_bar));
        StatusBarUtils.setTranslucent(this, 100, false);

        backButton = (FrameLayout) findViewById(R.id.news_content_page_back);
        backButton.setOnClickListener(this);
        historyList = (RecyclerView) findViewById(R.id.history_url_list);
        LinearLayoutManager urlLayoutManager = new LinearLayoutManager(this);
        urlLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(urlLayoutManager);
        historyAdapter = new HistoryUrlAdapter(this);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setListener(new HistoryUrlAdapter.OnUrlActionListener() {
            @Override
            public void onUrlClick(String url) {
                Intent i = new Intent();
                i.putExtra("url_webx", url);
                setResult(Activity.RESULT_OK, i);
                finish();
            }

            @Override
            public void onClearClick() {
                clearHistory();
            }

            @Override
            public void onDeleteUrl(int id) {
                deleteHistory(id);
            }
        });


        clearIcon = (ImageView) findViewById(R.id.clear_icon);
        clearIcon.setOnClickListener(this);

        urlEditText = (EnterEditText) findViewById(R.id.url_edittext);
        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                //如果输入的有换行，去处理
                if (s.toString().substring(start, start + count).equals("\n")) {
                    urlEditText.setText(s.toString().replaceFirst("\n", ""));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the raw text, while the search below uses trimmed text. A
                // field of only spaces therefore shows the clear icon but starts no query.
                if (TextUtils.isEmpty(urlEditText.getText().toString())) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
                String key = urlEditText.getText().toString().trim();
                if (key.length() > 0) {
                    // Every change builds a new query observable. See searchUrl for how its result
                    // is delayed.
                    searchUrl(key);
                }
            }
        });

        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the ACTION_DOWN of Enter counts, so the matching up event does not store
                // the URL a second time.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                        (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent
                                .ACTION_DOWN == event.getAction())) {
                    if (TextUtils.isEmpty(urlEditText.getText())) {
                        return true;
                    }
                    addHistory(urlEditText.getText().toString());
                }
                // Every editor action is reported as handled, including those that do nothing
                // here.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_content_page_back: {
                finish();
                break;
            }
            case R.id.clear_icon: {
                // Setting empty text also fires afterTextChanged, which hides the icon as well. No
                // search runs there because the trimmed key is empty.
                urlEditText.setText("");
                clearIcon.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing here stops pending database jobs from updating the adapter or finishing an
        // activity that is already destroyed.
        releaseSubscriptions();
    }

    private void searchUrl(final String query) {
        attachSubscription(Observable.create(new Observable.OnSubscribe<List<HistoryUrl>>() {
            @Override
            public void call(Subscriber<? super List<HistoryUrl>> subscriber) {
                // Emits one list and never completes. debounce then passes the list on 400 ms
                // later on the computation scheduler, because no newer item follows on this same
                // observable.
                List<HistoryUrl> items = new HistoryUrlDao(VideoApplication.readDatabase).queryUrls(query);
                subscriber.onNext(items);
            }
        }).debounce(400L, TimeUnit.MILLISECONDS, Schedulers.computation()).compose(SchedulerTransformer.getInstance())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Both casts need queryUrls to return an ArrayList; any other List type
                        // throws a ClassCastException here.
                        historyItems = (ArrayList<HistoryUrl>) o;
                        historyAdapter.setHistoryUrls((ArrayList<HistoryUrl>) historyItems);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    private void addHistory(final String url) {
        attachSubscription(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean isExist = false;
                for (int i = 0; i < historyItems.size(); i++) {
                    // Checks the in-memory results of the last search, not the database. A URL
                    // stored earlier but absent from those results is therefore inserted again.
                    if (historyItems.get(i).getUrl().equals(url)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    new HistoryUrlDao(VideoApplication.writeDatabase).insertUrl(url);
                }
                // Emits true whether or not a row was inserted, so an existing URL still ends the
                // activity with its result.
                subscriber.onNext(true);
            }
        }).compose(SchedulerTransformer.getInstance()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                Intent i = new Intent();
                i.putExtra("url_webx", url);
                setResult(Activity.RESULT_OK, i);
                SearchActivity.this.finish();
            }
        }));
    }

    /**
     * The same id is passed to deleteUrl as a string and to removeUrl. removeUrl runs only after
     * the delete has emitted.
     */
    private void deleteHistory(final int id) {
        attachSubscription(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                new HistoryUrlDao(VideoApplication.writeDatabase).deleteUrl(String.valueOf(id));
                subscriber.onNext(true);
            }
        }).compose(SchedulerTransformer.getInstance()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // The row leaves the adapter only after the delete call above has returned and
                // emitted.
                historyAdapter.removeUrl(id);
            }
        }));
    }

    private void clearHistory() {
        attachSubscription(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // One call empties the whole table, and the adapter is emptied only after it has
                // emitted.
                new HistoryUrlDao(VideoApplication.writeDatabase).clearUrls();
                subscriber.onNext(true);
            }
        }).compose(SchedulerTransformer.getInstance()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                historyAdapter.clearUrls();
            }
        }));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event is checked, so a drag that starts inside the field and moves out
        // does not hide the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from the focused view, which isTouchOutsideEditText has
                // just confirmed to be a non-null EditText.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // The event always continues to normal dispatch, so a tap outside the field also reaches
        // the view under it.
        return super.dispatchTouchEvent(event);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {

        // Focus that is null or not an EditText returns false. That also keeps dispatchTouchEvent
        // from calling getWindowToken on null.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // The strict comparisons make the border itself count as outside. For example, a field
            // at left 20, top 100, 300 wide and 50 high spans x 20 to 320 and y 100 to 150. A
            // touch at (10, 120) fails x > 20, so the method returns true and the keyboard is
            // hidden.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;

    }
}
