package unnamed;

/**
 * What the downloader reports for one DownloadTask. DownloadTask's handler codes map to: 4115
 * onResponse (queued), 4114 onFileSize (total length), 4098 onStart (bytes so far), 4099 onError
 * (stopped), 4104 onProgress (failed, with the message), 4101 onPause (removed), 4103 onStop
 * (finished), 4113 onReady (the file already exists).
 */
public interface OnDownLoadListener {
    void onStart(long maxProcess);

    void onError();

    void onPause();

    void onStop();

    void onProgress(String s);

    void onFailure();

    void onFileSize(long fileSize);

    void onReady();

    void onResponse();
}
