package unnamed;

import android.content.Context;

/**
 * Acts on a running download by its name. stop ends it and drops its record (DownloadTask.pause,
 * the row leaves the list); cancel halts it where it is (DownloadTask.stop, the row stays as
 * stopped and can resume).
 */
public class DownloadController {
    private Context context;

    private DownloadController(Context context) {
        this.context = context;
    }

    public static DownloadController with(Context context) {
        return new DownloadController(context);
    }

    public void stop(String key) {
        DownloadTask task = DownloadTaskManager.getInstance(context).getTask(key);
        if (task != null) {
            task.pause();
        }
    }

    public void cancel(String key) {
        DownloadTask task = DownloadTaskManager.getInstance(context).getTask(key);
        if (task != null) {
            task.stop();
        }
    }
}
