/*
 * Callbacks a Downloader calls on the main thread. onStopped, onFailed, onRemoved, onFinished and
 * onFileExists end a task and free its name, while onStarted, onFileSize and onProgress come
 * before that.
 */
package unnamed;

/**
 * What the downloader reports for one DownloadTask. DownloadTask's handler codes map to: 4115
 * onStarted, 4114 onFileSize (total length), 4098 onProgress (bytes so far), 4099 onStopped, 4104
 * onFailed (with the message), 4101 onRemoved, 4103 onFinished, 4113 onFileExists.
 */
public interface OnDownLoadListener {
    void onProgress(long downloadedLength);

    void onStopped();

    void onRemoved();

    void onFinished();

    void onFailed(String message);

    void onFailure();

    void onFileSize(long fileSize);

    void onFileExists();

    void onStarted();
}
