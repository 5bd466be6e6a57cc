/*
 * getInstance returns a new wrapper on each call that holds only the context; running tasks are
 * looked up in DownloadTaskManager and rows in DownloadDbManager.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * The download list as the Downloading tab and the delete dialog see it: whether a task runs now,
 * the rows of download_info, and deleting a row by name.
 */
public class DownloadManager {
    private Context context;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static DownloadManager getInstance(Context context) {
        return new DownloadManager(context);
    }

    public boolean isDownloading(String name) {
        // True only while DownloadTaskManager holds a task under that name, whatever status the
        // stored row has.
        return DownloadTaskManager.getInstance(context).getTask(name) != null;
    }

    public List<DownloadInfo> getDownloadList() {
        return DownloadDbManager.getInstance(context).getAllTasks();
    }

    public void delete(String name) {
        DownloadDbManager.getInstance(context).deleteTask(name);
    }
}
