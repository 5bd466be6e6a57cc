/*
 * Drives SearchActivity the way Home opens it and checks how typed text becomes the URL Home loads
 * and what the history table keeps. launch() clicks Home's search icon and builds SearchActivity
 * from the intent Home started. homeLoads() waits for that screen to finish, passes its result
 * back to Home and reads the URL the Home WebView loaded. Typing filters the stored URLs into a
 * list that ends with a footer item, so item counts are one more than the matches. Tapping a row
 * loads its URL, while row delete and the footer edit the table, which table() reads back.
 */
package com.alrilio.downloader.videodownloader.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrilio.downloader.videodownloader.video.AppHost;
import com.alrilio.downloader.videodownloader.video.R;
import com.alrilio.downloader.videodownloader.video.VideoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.HistoryUrl;
import unnamed.HistoryUrlDao;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Set by the first launch() of a test and reused by the later ones, so all searches in a test
     * return to the same Home; JUnit makes a new instance for each test.
     */
    private MainActivity main;

    /** Home's search icon, then SearchActivity launched with the intent Home started for a result. */
    private SearchActivity launch() {
        if (main == null) {
            main = AppHost.startMain().get();
        }
        main.findViewById(R.id.iv_search).performClick();
        // peek leaves the intent queued and homeLoads removes it with getNext, so a launch whose
        // result matters must be followed by homeLoads before the next launch, or the next peek
        // returns the older intent.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    }

    /** Hands the finished screen's result back to Home and returns the URL Home loaded. */
    private String homeLoads(SearchActivity a) throws Exception {
        returned(a);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(a).getResultIntent());
        return shadowOf((WebView) main.findViewById(R.id.wv_home)).getLastLoadedUrl();
    }

    /** The Rx chains deliver on other threads and after the 400 ms debounce. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for at most five seconds, idling the main looper before each check so posted
        // results reach the views, and sleeping 20 ms between checks so the background threads can
        // run.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static List<String> table() {
        List<String> urls = new ArrayList<>();
        for (HistoryUrl h : new HistoryUrlDao(VideoApplication.readDatabase).queryUrls("")) {
            urls.add(h.getUrl());
        }
        return urls;
    }

    private static RecyclerView list(SearchActivity a) {
        RecyclerView list = a.findViewById(R.id.history_url_list);
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition can return them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void submit(SearchActivity a, String text) {
        EditText edit = a.findViewById(R.id.url_edittext);
        edit.setText(text);
        // Setting the text filters the list; the editor action is what submits it, here with
        // IME_ACTION_SEND.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static String returned(final SearchActivity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The chosen URL comes back with RESULT_OK in the url_webx extra.
        return shadow.getResultIntent().getStringExtra("url_webx");
    }

    @Test
    public void homeSearchListsMatchesAndLoadsTheChosenUrlOrAWebSearch() throws Exception {
        HistoryUrlDao dao = new HistoryUrlDao(VideoApplication.writeDatabase);
        dao.insertUrl("https://example.org/a");
        dao.insertUrl("https://news.test/b");

        final SearchActivity a = launch();
        ((EditText) a.findViewById(R.id.url_edittext)).setText("example");
        // Only one stored URL contains "example", so two items are that match plus the footer.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(a).getAdapter().getItemCount() == 2;
            }
        });
        RecyclerView.ViewHolder row = list(a).findViewHolderForAdapterPosition(0);
        assertEquals("https://example.org/a",
                ((TextView) row.itemView.findViewById(R.id.tv_url)).getText().toString());
        row.itemView.performClick();
        assertEquals("https://example.org/a", homeLoads(a));

        // Submitting an already stored URL returns it and stores it no second time.
        assertEquals("https://example.org/a", homeLoads(submitAfterList(launch(), "https://example.org/a")));
        SearchActivity c = launch();
        submit(c, "cats");
        // Text that is not a URL is loaded as a Google search, yet the table stores the raw text:
        // "cats" follows the two inserted URLs, and the resubmitted example URL was not added
        // again.
        assertEquals("https://www.google.com/search?q=cats", homeLoads(c));
        assertEquals(Arrays.asList("https://example.org/a", "https://news.test/b", "cats"), table());

        SearchActivity d = launch();
        submit(d, "");
        // An empty submission must leave the screen open; the sleep and idle give a result posted
        // for it time to arrive before the check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isFinishing());
    }

    private static SearchActivity submitAfterList(final SearchActivity a, String text) throws Exception {
        ((EditText) a.findViewById(R.id.url_edittext)).setText(text);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(a).getAdapter().getItemCount() == 2;
            }
        });
        // IME_ACTION_DONE submits just as IME_ACTION_SEND does in submit(); the list is awaited
        // first so the filter has run.
        a.<EditText>findViewById(R.id.url_edittext).onEditorAction(EditorInfo.IME_ACTION_DONE);
        return a;
    }

    @Test
    public void rowDeleteAndFooterClearEmptyListAndTable() throws Exception {
        HistoryUrlDao dao = new HistoryUrlDao(VideoApplication.writeDatabase);
        dao.insertUrl("https://example.org/a");
        dao.insertUrl("https://news.test/b");
        dao.insertUrl("https://news.test/c");

        final SearchActivity a = launch();
        ((EditText) a.findViewById(R.id.url_edittext)).setText("https");
        // Three stored URLs contain "https", and with the footer that makes four items; position 1
        // is news.test/b, as the check after its deletion shows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(a).getAdapter().getItemCount() == 4;
            }
        });
        list(a).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_delete_url).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(a).getAdapter().getItemCount() == 3;
            }
        });
        assertFalse(table().contains("https://news.test/b"));
        assertEquals(2, table().size());

        // With two rows left, position 2 is the footer, and clicking it empties both the list and
        // the whole table.
        list(a).findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(a).getAdapter().getItemCount() == 0;
            }
        });
        assertTrue(table().isEmpty());
    }
}
