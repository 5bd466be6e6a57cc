package unnamed;

import android.content.Context;

import java.util.List;

/**
 * The download_info rows as the Downloaded tab reads, deletes and renames them.
 */
public class DownloadManger {
    private Context context;

    private DownloadManger(Context context) {
        this.context = context;
    }

    public static DownloadManger getInstance(Context context) {
        return new DownloadManger(context);
    }

    public List<DownloadInfo> getAllTasks() {
        return DownloadDbManager.getInstance(context).getAllTasks();
    }

    public void deleteTask(String name) {
        DownloadDbManager.getInstance(context).deleteTask(name);
    }

    public void renameTask(String name, String newName) {
        DownloadDbManager.getInstance(context).renameTask(name, newName);
    }
}
