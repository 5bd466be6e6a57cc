/*
 * Shows a dialog that lists the variants of a video, one per quality, and lets the user preview or
 * download the selected one. `addVideos` fills the shared `videoList` before the views exist.
 * `initViews` then binds that list to the adapter, fills the header from the first entry, and
 * starts a size lookup for each entry without a known size. Each lookup's Rx subscription is kept
 * in `subscriptions`, and all of them are cancelled in `onDismiss`. The download button passes the
 * fields of the adapter's selected row to the `SelectListener`. The preview button opens the
 * selected URL in another app.
 */
package com.alrilio.downloader.videodownloader.video.ui.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilio.downloader.videodownloader.R;
import com.alrilio.downloader.videodownloader.video.adapter.VideoResAdapter;
import com.alrilio.downloader.videodownloader.video.base.BaseDialogV4;
import com.alrilio.downloader.videodownloader.videofinder.VideoBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import unnamed.SchedulerTransformer;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;

public class VideoResDialog extends BaseDialogV4 implements View.OnClickListener{

    private RecyclerView recyclerView;
    private VideoResAdapter adapter;
    private List<VideoBean> videoList=new ArrayList<>();
    private FrameLayout closeButton;
    private FrameLayout downloadButton;
    private ImageView thumbnailView;
    private TextView titleView;
    private FrameLayout playButton;

    @Override
    public int getThemeResId() {
        return R.style.DialogSlideAnim_leftToRight;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_resolution;
    }

    @Override
    public void initViews(View layout) {
        // The header fill and the size lookups run only here, so videos must be added before the
        // views are created to get a thumbnail, title and size.
        recyclerView = layout.findViewById(R.id.download_resulation_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new VideoResAdapter(getActivity());
        adapter.setVideoBeans(videoList);
        recyclerView.setAdapter(adapter);
        closeButton = layout.findViewById(R.id.res_close);
        closeButton.setOnClickListener(this);
        thumbnailView = layout.findViewById(R.id.iv_thumbnail);
        titleView = layout.findViewById(R.id.download_video_title);
        playButton = layout.findViewById(R.id.download_preview_bt);
        playButton.setOnClickListener(this);
        descView = layout.findViewById(R.id.download_video_desc);
        // The header always describes entry 0, whichever row is selected later.
        if( videoList != null && videoList.size()>0 ){
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.mipmap.image_repeat)
                    .error(R.mipmap.image_repeat);
            Glide.with(getActivity()).load(videoList.get(0).getVideoThumb()).apply(requestOptions).into(thumbnailView);
            if (TextUtils.isEmpty(videoList.get(0).getVideoTitle())) {
                titleView.setText("unknown");
            } else {
                titleView.setText(videoList.get(0).getVideoTitle());
            }
            if (TextUtils.isEmpty(videoList.get(0).getVideoDesc())) {
                descView.setText("Describe: Nothing");
            } else {
                descView.setText("Describe: "+videoList.get(0).getVideoDesc());
            }
        }
        downloadButton = layout.findViewById(R.id.res_download);
        downloadButton.setOnClickListener(this);
        if( videoList!=null ){//加载文件大小
            for( int i=0; i<videoList.size(); i++ ){
                // Sizes are fetched only for entries with no positive size that are not
                // piece-based. The loop index is passed so the result updates that same adapter
                // row.
                if( videoList.get(i).getVideoSize() <= 0 && !videoList.get(i).isPiece()){
                    loadFileSize(videoList.get(i).getVideoUrl(), i);
                }
            }
        }
    }

    @Override
    public void initData() {
        if( getDialog() == null ){
            return;
        }
        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The dialog is 86% of the screen width, so a 1080 px screen gives (int) 928.8 = 928 px.
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.86f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.5f;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void setupDialog(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both branches return false, so no key is consumed and the dialog's default key
                // handling, including dismiss on back, still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Set in `initViews` and filled from the first video's description.
     */
    private TextView descView;;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.res_close ){
            dismiss();
        }else if( id == R.id.res_download ){
            // Without write permission the dialog shows the toast and closes instead of starting a
            // download.
            if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(getActivity().getString(R.string.fulll_storage));
                dismiss();
                return;
            }
            // With no listener set, the download button does nothing after the permission check.
            if( listener != null ){
                ToastUtils.show(getActivity().getString(R.string.start_download));
                // The selected index is used only when it is within the list size, so an empty
                // list skips the callback.
                if( videoList.size()>adapter.getSelectedIndex() ){
                    // An empty quality is sent as "unknown" and an empty thumbnail as "". Title,
                    // URL, length, size and pieces are passed as stored.
                    listener.onSelect(
                            videoList.get(adapter.getSelectedIndex()).getVideoTitle(),
                        TextUtils.isEmpty(videoList.get(adapter.getSelectedIndex()).getQuality()) ? "unknown" : videoList.get(adapter.getSelectedIndex()).getQuality(),
                            videoList.get(adapter.getSelectedIndex()).getVideoUrl(),
                            TextUtils.isEmpty(videoList.get(adapter.getSelectedIndex()).getVideoThumb()) ? "" : videoList.get(adapter.getSelectedIndex()).getVideoThumb(),
                            videoList.get(adapter.getSelectedIndex()).getVideoLength(),
                            videoList.get(adapter.getSelectedIndex()).getVideoSize(),
                            videoList.get(adapter.getSelectedIndex()).isPiece(),
                            videoList.get(adapter.getSelectedIndex()).getAllPieces()
                    );
                    dismiss();
                }
            }
        }else if( id == R.id.download_preview_bt && videoList.size()>adapter.getSelectedIndex() ){
            String videoUrl = videoList.get(adapter.getSelectedIndex()).getVideoUrl();
            if( TextUtils.isEmpty(videoUrl) ){
                return;
            }
            videoUrl = videoUrl.trim();
            // The MIME type comes from the URL's file extension. An unknown extension yields a
            // null type, so the intent carries only the URI.
            String extension = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(videoUrl),mimeType);
            // Resolving the intent first means a device with no matching app gets a toast instead
            // of a failed `startActivity`.
            if( intent.resolveActivity(getActivity().getPackageManager()) != null ){
                startActivity(intent);
            }else{
                ToastUtils.show("You don't have an Application to open it!");
            }
        }
    }

    /**
     * Walks the input from last to first, so kept items end up in reverse order. A quality already
     * present, including one added earlier in the same call, is skipped: input [720p, 480p, 720p]
     * gives [720p, 480p].
     */
    public void addVideos(List<VideoBean> videoBeans){
        for( int i=videoBeans.size()-1; i>-1; i-- ){
            if( !containsQuality(videoBeans.get(i)) ){
                videoList.add(videoBeans.get(i));
            }
        }
    }

    /**
     * Returns true when any listed video's quality string equals the given one.
     */
    private boolean containsQuality(VideoBean videoBean){
        for( int i=0;  i<videoList.size(); i++ ){
            if( videoList.get(i).getQuality().equals(videoBean.getQuality()) ){
                return true;
            }
        }
        return false;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen variant when the download button is pressed.
     */
    SelectListener listener;
    /**
     * Callback that takes the selected video's fields, with quality passed as `resName` and the
     * piece URLs last.
     */
    public interface SelectListener{
        void onSelect(String title, String resName, String url, String thumb, int length, long videoSize, boolean isPiece,List<String> pieceUrls);
    }

    /**
     * Fetches the content length of one row's URL and passes it to the adapter at that row index.
     * Failures and error statuses are ignored, so the row keeps its old size. An unknown length
     * arrives as -1 from the response body, which is closed unread.
     */
    public void loadFileSize(final String url, final int position){
        if( TextUtils.isEmpty(url) ){
            return;
        }
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(final Subscriber<? super Long> emitter) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url(url)
                        .header("Access-Control-Request-Method","HEAD")
                .build();
                // The call is asynchronous, so the emitter fires on OkHttp's thread after the
                // request finishes.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            emitter.onNext(response.body().contentLength());
                        }
                        response.close();
                    }
                });

            }
        }).debounce(800, TimeUnit.MILLISECONDS, Schedulers.computation())
                .compose(SchedulerTransformer.getInstance())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        if( adapter != null ){
                            adapter.updateVideoSize((long)o,position);
                        }
                    }
                });
        // Kept so that dismissing the dialog cancels delivery to a closed dialog.
        subscriptions.add(subscription);
    }

    private List<Subscription> subscriptions = new ArrayList<>();
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if( subscriptions != null ){
            for( int i=0; i<subscriptions.size(); i++ ){
                subscriptions.get(i).unsubscribe();
            }
        }
    }
}
