/*
 * Runs downloads for bound clients and reports their state as broadcasts. A client binds, gets the
 * binder and calls startDownload or startTask. Each builds a DownloadModel and hands the job to
 * DownloadTaskManager's downloader with a listener. Each reporting callback sends an intent with
 * the app's UI action and package, carrying the model under "data_" and a flag under "flag_", and
 * UpdateUIReceiver turns these into Handler messages. stopDownload and cancelDownload go to
 * DownloadController instead. All binder methods read the context field that onCreate sets.
 */
package com.alrilio.downloader.videodownloader.video.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.alrilio.downloader.videodownloader.video.R;

import java.util.List;

import unnamed.DownloadController;
import unnamed.DownloadInfo;
import unnamed.DownloadModel;
import unnamed.DownloadTaskManager;
import unnamed.OnDownLoadListener;
import unnamed.ToastUtils;

public class DownloadService extends Service {
    /**
     * Every bind returns this one instance, so all clients share the same methods and the same
     * service context.
     */
    private DownloadBinder binder = new DownloadBinder();
    /**
     * Null until onCreate sets it to the service itself. The binder passes it to the downloader,
     * the controller and the toast string lookups.
     */
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the platform's default return value, because the service does no work of its own
        // for start requests.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each start method builds its own DownloadModel. The listener callbacks then change and
     * rebroadcast that same instance.
     */
    public class DownloadBinder extends Binder {

        /**
         * The extension is always ".mp4". isBatch is passed straight to the downloader.
         */
        public void startDownload(String filePath, String title, String
                url, final int quality, final String thumbnail, String fileName, final int format, final long
                                          fileSize, final boolean isBatch, final List<String> childUrls) {

            // DownloadInfo is what the downloader receives, while the DownloadModel built below is
            // what the UI receives. A field the screen needs must therefore also be copied onto
            // record.
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setFilePath(filePath);
            downloadInfo.setTitle(title);
            downloadInfo.setThumbnail(thumbnail);
            downloadInfo.setUrl(url);
            downloadInfo.setFormat(format);
            downloadInfo.setExtension(".mp4");
            downloadInfo.setFileSize(fileSize);
            downloadInfo.setChildUrls(childUrls);
            // Final so the anonymous listener can use it. Every callback of this one download
            // edits and sends this same object.
            final DownloadModel record = new DownloadModel();
            record.setTitle(title);
            record.setUrl(url);
            record.setFileSize(downloadInfo.getFileSize());
            record.setThumbnail(thumbnail);
            record.setFileSize(fileSize);
            record.setFormat(format);
            record.setFilePath(filePath);
            record.setFileName(downloadInfo.getFileName());
            // Callback to flag: onStarted 272, onFileSize 273, onProgress 274, onStopped and
            // onFailed 275, onRemoved 276, onFinished 277. These values must stay within the cases
            // UpdateUIReceiver switches on, or the UI never hears of them.
            DownloadTaskManager.getInstance(context).getDownloader().download(downloadInfo, new OnDownLoadListener() {
                @Override
                public void onProgress(long downloadedLength) {
                    // onProgress and onFileSize set state 4097, onStopped and onFailed set 4099,
                    // and onStarted sets 4115. onRemoved and onFinished rebroadcast whatever state
                    // the record already holds.
                    record.setStatus(4097);
                    record.setDownloadedSize(downloadedLength);
                    // The action and package set here are the exact values UpdateUIReceiver
                    // compares against. Changing either on one side alone makes the receiver drop
                    // every status message.
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 274);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    // The broadcast goes through the system, so the record travels as a serialized
                    // copy of its state at this moment. Later changes to record reach the UI only
                    // through later broadcasts.
                    sendBroadcast(intent);
                }

                @Override
                public void onStopped() {
                    record.setStatus(4099);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 275);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onRemoved() {
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 276);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onFinished() {
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 277);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onFailed(String message) {
                    // The toast appears before the broadcast, so the user sees the failure even
                    // when no receiver is registered.
                    ToastUtils.show(context.getString(R.string.download_failed));
                    // A failure leaves the record in the same state (4099) and sends the same flag
                    // (275) as a stop. The UI cannot tell the two apart from the message alone.
                    record.setStatus(4099);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 275);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                // onFailure changes no state, shows no toast and sends no broadcast, so the UI
                // hears nothing of it.
                @Override
                public void onFailure() {
                }

                @Override
                public void onFileSize(long fileSize) {
                    // The size is stored before the broadcast, so the 273 message already carries
                    // the length the downloader reported.
                    record.setFileSize(fileSize);
                    record.setStatus(4097);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 273);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onFileExists() {
                    // onFileExists only shows a toast, and the UI gets no message for it.
                    ToastUtils.show(context.getString(R.string.file_exists));
                }

                @Override
                public void onStarted() {
                    // startDownload sends its first 272 only from here, once the downloader calls
                    // back. startTask, by contrast, sends one before calling the downloader.
                    record.setStatus(4115);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 272);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }
            },isBatch);
        }

        /**
         * The download is looked up by its name, so this must equal the name the download was
         * started with.
         */
        public void stopDownload(String url) {
            DownloadController.with(context).stop(url);
        }

        public void startTask(DownloadInfo downloadInfo) {
            // The ".mp4" extension is written into the caller's own DownloadInfo object, so the
            // caller's instance is changed too.
            downloadInfo.setExtension(".mp4");
            final DownloadModel record = new DownloadModel();
            record.setTitle(downloadInfo.getTitle());
            record.setUrl(downloadInfo.getUrl());
            record.setFileSize(downloadInfo.getFileSize());
            // Unlike startDownload, the record here gets the origin URL but no thumbnail.
            record.setOriginUrl(downloadInfo.getOriginUrl());
            record.setFileSize(downloadInfo.getFileSize());
            record.setFormat(downloadInfo.getFormat());
            record.setFilePath(downloadInfo.getFilePath());
            // The record is marked started (4115), and flag 272 is broadcast before the downloader
            // is called. onStarted below sends 272 again, so the UI can receive two start messages
            // for one task.
            record.setStatus(4115);
            Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
            intent.putExtra("data_", record);
            intent.putExtra("flag_", 272);
            intent.setPackage("com.alrilio.downloader.videodownloader.video");
            sendBroadcast(intent);
            // The listener below matches the one in startDownload callback for callback: same
            // states, same flags, same toasts.
            DownloadTaskManager.getInstance(context).getDownloader().startTask(downloadInfo, new OnDownLoadListener() {
                @Override
                public void onProgress(long downloadedLength) {
                    record.setStatus(4097);
                    record.setDownloadedSize(downloadedLength);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 274);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onStopped() {
                    record.setStatus(4099);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 275);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onRemoved() {
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 276);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onFinished() {
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 277);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onFailed(String message) {
                    ToastUtils.show(context.getString(R.string.download_failed));
                    record.setStatus(4099);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 275);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onFileSize(long fileSize) {
                    // Status and size are both set before the broadcast, so their order here does
                    // not change what the UI receives.
                    record.setStatus(4097);
                    record.setFileSize(fileSize);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 273);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onFileExists() {
                    ToastUtils.show(context.getString(R.string.file_exists));
                }

                @Override
                public void onStarted() {
                    record.setStatus(4115);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 272);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }
            });
        }

        /**
         * Cancelling goes through the same name key as stopDownload.
         */
        public void cancelDownload(String url) {
            // No broadcast is sent from here. The UI learns of the cancel only if the download's
            // listener is called back.
            DownloadController.with(context).cancel(url);
            // The log entry does not say which download was cancelled.
            Log.i("VideoApplication", "cancelDownload: ");
        }
    }

}
