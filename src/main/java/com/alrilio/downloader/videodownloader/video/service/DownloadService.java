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

/**
 * A bound service that clients drive through DownloadBinder. Progress leaves as broadcasts with
 * the UI action and this package, which UpdateUIReceiver turns into Handler messages.
 */
public class DownloadService extends Service {
    private DownloadBinder binder = new DownloadBinder();
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder methods use context, so they depend on onCreate having run. Android runs
        // onCreate before onBind returns the binder.
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
         * The extension is always ".mp4". needTransTcoding is passed straight to the downloader.
         */
        public void startDownload(String cookie, String title, String
                url, final int quality, final String thumbnail, String userAgent, final int videosites, final long
                                          fileSize, final boolean needTransTcoding, final List<String> audioUrls) {

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setCookie(cookie);
            downloadInfo.setTitle(title);
            downloadInfo.setThumbnail(thumbnail);
            downloadInfo.setUrl(url);
            downloadInfo.setVideoSites(videosites);
            downloadInfo.setExtension(".mp4");
            downloadInfo.setFileSize(fileSize);
            downloadInfo.setAudioUrls(audioUrls);
            // This record is what receivers get as "data_". Every callback below changes it before
            // it is broadcast.
            final DownloadModel record = new DownloadModel();
            record.setTitle(title);
            record.setUrl(url);
            record.setFileSize(downloadInfo.getFileSize());
            record.setThumbnail(thumbnail);
            record.setFileSize(fileSize);
            record.setVideoSites(videosites);
            record.setCookie(cookie);
            record.setFileName(downloadInfo.getFileName());
            // Callback to flag: onResponse 272, onFileSize 273, onStart 274, onError and
            // onProgress 275, onPause 276, onStop 277. These values must stay within the cases
            // UpdateUIReceiver switches on, or the UI never hears of them.
            DownloadTaskManager.getInstance(context).getDownloader().download(downloadInfo, new OnDownLoadListener() {
                @Override
                public void onStart(long maxProcess) {
                    // onStart and onFileSize set state 4097, onError and onProgress set 4099, and
                    // onResponse sets 4115. onPause and onStop rebroadcast whatever state the
                    // record already holds.
                    record.setState(4097);
                    record.setMaxProgress(maxProcess);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 274);
                    // UpdateUIReceiver rejects any intent whose package is empty or different.
                    // Without this line the broadcast reaches the receiver but is ignored.
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onError() {
                    record.setState(4099);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 275);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onPause() {
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 276);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onStop() {
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 277);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onProgress(String s) {
                    ToastUtils.show(context.getString(R.string.download_failed));
                    record.setState(4099);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 275);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                // onFailure sends no broadcast, so the UI gets no message for it.
                @Override
                public void onFailure() {
                }

                @Override
                public void onFileSize(long fileSize) {
                    record.setFileSize(fileSize);
                    record.setState(4097);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 273);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onReady() {
                    // onReady only shows a toast, and the UI gets no message for it.
                    ToastUtils.show(context.getString(R.string.file_exists));
                }

                @Override
                public void onResponse() {
                    record.setState(4115);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 272);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }
            },needTransTcoding);
        }

        /**
         * The download is looked up by its name, so this must equal the name the download was
         * started with.
         */
        public void stopDownload(String url) {
            DownloadController.with(context).stop(url);
        }

        /**
         * A flag 272 broadcast with state 4115 goes out before the downloader is called. Receivers
         * therefore see the entry before any callback fires.
         */
        public void startTask(DownloadInfo downloadInfo) {
            downloadInfo.setExtension(".mp4");
            final DownloadModel record = new DownloadModel();
            record.setTitle(downloadInfo.getTitle());
            record.setUrl(downloadInfo.getUrl());
            record.setFileSize(downloadInfo.getFileSize());
            record.setOriginUrl(downloadInfo.getOriginUrl());
            record.setFileSize(downloadInfo.getFileSize());
            record.setVideoSites(downloadInfo.getVideoSites());
            record.setCookie(downloadInfo.getCookie());
            record.setState(4115);
            Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
            intent.putExtra("data_", record);
            intent.putExtra("flag_", 272);
            intent.setPackage("com.alrilio.downloader.videodownloader.video");
            sendBroadcast(intent);
            // The flags and states sent here are the same as in startDownload. In onFileSize the
            // order of the two setters does not matter, because the broadcast follows both.
            DownloadTaskManager.getInstance(context).getDownloader().startTask(downloadInfo, new OnDownLoadListener() {
                @Override
                public void onStart(long maxProcess) {
                    record.setState(4097);
                    record.setMaxProgress(maxProcess);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 274);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onError() {
                    record.setState(4099);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 275);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onPause() {
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 276);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onStop() {
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 277);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onProgress(String s) {
                    ToastUtils.show(context.getString(R.string.download_failed));
                    record.setState(4099);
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
                    record.setState(4097);
                    record.setFileSize(fileSize);
                    Intent intent = new Intent("com.alrilio.downloader.videodownloader.video.UI");
                    intent.putExtra("data_", record);
                    intent.putExtra("flag_", 273);
                    intent.setPackage("com.alrilio.downloader.videodownloader.video");
                    sendBroadcast(intent);
                }

                @Override
                public void onReady() {
                    ToastUtils.show(context.getString(R.string.file_exists));
                }

                @Override
                public void onResponse() {
                    record.setState(4115);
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
            DownloadController.with(context).cancel(url);
            Log.i("VideoApplication", "cancelDownload: ");
        }
    }

}
