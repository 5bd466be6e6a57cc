/*
 * Starts downloads. Each call builds a DownloadTask with a main-looper Handler, records the task
 * under its name in the map shared with DownloadTaskManager, and submits it to the shared
 * executor. The Handler turns the codes the task posts into listener calls on the main thread. On
 * every terminal code it removes the name from the map.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

/**
 * Runs each DownloadTask on ThreadPoolManager's executor and turns the task's handler codes into
 * OnDownLoadListener callbacks on the main thread. A task is keyed by its name while it runs.
 */
public class Downloader {
    private Context context;
    private Map<String, DownloadTask> tasks;

    Downloader(Context context, Map<String, DownloadTask> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    /**
     * A new download: the whole file, or the child URLs appended into one file when isBatch.
     */
    public void download(DownloadInfo info, OnDownLoadListener listener, boolean isBatch) {
        execute(info, listener, false, isBatch);
    }

    /**
     * Resumes a download from the bytes already on disk with a Range request.
     */
    public void startTask(DownloadInfo info, OnDownLoadListener listener) {
        execute(info, listener, true, false);
    }

    private void execute(final DownloadInfo info, final OnDownLoadListener listener, boolean isPiece, boolean isBatch) {
        // One-element array so the anonymous Handler, built before the task exists, can read the
        // task assigned just after it. Messages only come from that task once it runs, so the slot
        // is filled by then.
        final DownloadTask[] task = new DownloadTask[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4115:
                        listener.onStarted();
                        break;
                    case 4114:
                        listener.onFileSize((Long) msg.obj);
                        break;
                    case 4098:
                        listener.onProgress((Long) msg.obj);
                        break;
                    case 4099:
                        // Two-argument remove drops the entry only while it still holds this task,
                        // so a task that ends cannot evict a different task running under the same
                        // name.
                        tasks.remove(info.getName(), task[0]);
                        listener.onStopped();
                        break;
                    case 4104:
                        tasks.remove(info.getName(), task[0]);
                        listener.onFailed((String) msg.obj);
                        break;
                    case 4101:
                        tasks.remove(info.getName(), task[0]);
                        listener.onRemoved();
                        break;
                    case 4103:
                        tasks.remove(info.getName(), task[0]);
                        listener.onFinished();
                        break;
                    case 4113:
                        tasks.remove(info.getName(), task[0]);
                        listener.onFileExists();
                        break;
                }
            }
        };
        task[0] = new DownloadTask(handler, info, context, isPiece, isBatch);
        // putIfAbsent leaves an already running task with this name in place. The new task still
        // runs, but getTask keeps returning the first one.
        tasks.putIfAbsent(info.getName(), task[0]);
        ThreadPoolManager.getInstance().getExecutor().execute(task[0]);
    }
}
