/*
 * Deletes each given download from storage and from the download manager. A progress bar with a
 * count such as "2/5" advances as each item finishes. initViews starts one asynchronous deletion
 * per item, all at once. Each result arrives at an RxJava observer that decrements the shared
 * remaining counter. When the counter reaches zero, the OnDeletedListener is told and the dialog
 * dismisses itself. Every subscription is handed to the host activity through a cast, so the host
 * has to be a MainActivity.
 */
package com.alrilio.downloader.videodownloader.video.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alrilio.downloader.videodownloader.video.R;
import com.alrilio.downloader.videodownloader.video.base.BaseDialogV4;
import com.alrilio.downloader.videodownloader.video.ui.MainActivity;
import com.alrilio.downloader.videodownloader.video.widget.SimpleProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import unnamed.DownloadManager;
import unnamed.DownloadModel;
import unnamed.FileUtils;
import unnamed.ScreenUtils;
import unnamed.SchedulerTransformer;

public class DeletingVideoDialog extends BaseDialogV4 {
    private SimpleProgress progress;
    private List<DownloadModel> downloads = new ArrayList<>();
    /**
     * Count of items not yet reported done. It is set from the list size in setDownloads and again
     * in initViews, and decremented only in onNext. It is volatile so that a read sees the latest
     * write from any thread.
     */
    private volatile int remaining;

    OnDeletedListener listener;

    @Override
    public int getThemeResId() {
        return R.style.vd_dialog;
    }

    @Override
    public void initViews(View view) {
        progress = (SimpleProgress) view.findViewById(R.id.progress);
        // Reset from the list that is current when the views are built. With an empty list no
        // deletion starts, so nothing here calls the listener or dismiss.
        remaining = downloads.size();
        progress.updateProgress(0, "0/" + remaining);
        progress.setShowTitle(true);
        // Every deletion is started in this loop without waiting for the others, so results can
        // arrive in any order; only the count of finished items is tracked.
        for (int i = 0; i < downloads.size(); i++) {
            // The file is deleted at directory + "/" + fileName. fileName alone is the key passed to
            // DownloadManager.delete.
            startDelete(downloads.get(i).getDirectory() + "/" + downloads.get(i).getFileName(), downloads.get(i).getFileName());
        }
    }

    @Override
    public void setupDialog(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both branches return false, so Back is not consumed here.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void initListeners() {
        if (getDialog() == null) return;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.78f);
        // 55% of the dialog width, so a 1080 px screen gives an 842 by 463 px dialog.
        params.height = (int) (params.width * 0.55f);
        params.dimAmount = 0.4f;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_deleting_video;
    }

    @Override
    public void initData() {

    }

    public void setDownloads(List<DownloadModel> downloads) {
        this.downloads = downloads;
        // Keeps the counter in step with the list even before the views exist.
        remaining = downloads.size();
    }

    private void startDelete(final String path, final String name) {
        Subscription subscription = Observable
                .create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> emitter) {
                        // The file is removed first and the manager entry second, both only when
                        // the observable is subscribed to.
                        FileUtils.deleteFile(new File(path));
                        DownloadManager.getInstance(getActivity()).delete(name);
                        // This value reaches onNext only after the 800 ms delay on
                        // Schedulers.computation(), so every item takes at least that long to
                        // count.
                        emitter.onNext(0);
                    }
                }).delay(800, TimeUnit.MILLISECONDS, Schedulers.computation())
                .compose(SchedulerTransformer.getInstance())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        remaining--;
                        // The percentage is done / total * 100 in float. With 3 items, after the
                        // first report remaining is 2, giving 33.33 and the label "1/3".
                        progress.updateProgress((downloads.size() - remaining) * 1f / downloads.size() * 100, downloads.size() - remaining + "/" + downloads.size());
                        // Zero is reached only after every item has reported, so the listener
                        // fires once and then the dialog closes.
                        if (remaining == 0) {
                            if (listener != null) {
                                listener.onDeleted();
                            }
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
        ((MainActivity) getActivity()).addSubscription(subscription);
    }

    public void setListener(OnDeletedListener listener) {
        this.listener = listener;
    }

    public interface OnDeletedListener {
        void onDeleted();
    }
}
