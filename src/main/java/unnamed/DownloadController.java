/*
 * Fluent wrapper that finds a running task by name in DownloadTaskManager and forwards stop or
 * cancel to it.
 */
package unnamed;

import android.content.Context;

/**
 * Acts on a running download by its name. stop halts it where it is (the row stays as stopped and
 * can resume); cancel ends it and drops its record (the row leaves the list).
 */
public class DownloadController {
    /**
     * The context is kept only for that lookup.
     */
    private Context context;

    private DownloadController(Context context) {
        this.context = context;
    }

    public static DownloadController with(Context context) {
        return new DownloadController(context);
    }

    public void stop(String key) {
        // A name with no task in DownloadTaskManager is ignored, so either call then does nothing.
        DownloadTask task = DownloadTaskManager.getInstance(context).getTask(key);
        if (task != null) {
            task.stop();
        }
    }

    public void cancel(String key) {
        DownloadTask task = DownloadTaskManager.getInstance(context).getTask(key);
        if (task != null) {
            task.cancel();
        }
    }
}
