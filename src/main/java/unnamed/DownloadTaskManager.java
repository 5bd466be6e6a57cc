/*
 * Keeps one manager per application context. It owns a thread-safe map from task name to running
 * DownloadTask and shares that map with the Downloader it creates. The Downloader fills and
 * empties the map as tasks start and end, and getTask reads it from any thread.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the running DownloadTasks by name and the Downloader that starts them.
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;

    private Context context;
    private Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private Downloader downloader;

    private DownloadTaskManager(Context context) {
        this.context = context;
        downloader = new Downloader(context, tasks);
    }

    /**
     * One instance per application context.
     */
    public static synchronized DownloadTaskManager getInstance(Context context) {
        // A call with a different application context builds a new instance, with a fresh map and
        // Downloader. A call with the same context reuses the existing ones.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadTaskManager(context.getApplicationContext());
        }
        return instance;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public DownloadTask getTask(String name) {
        return tasks.get(name);
    }
}
