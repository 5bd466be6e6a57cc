/*
 * Access to the download_info table in download.db: insert a DownloadInfo, rename or update rows
 * by name, delete by name, and read every row back. All methods synchronize on the single
 * instance, so two calls through it never overlap, and each closes its cursor before returning.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The download_info table (DatabaseHelper's schema). A row is found by its name: the working
 * file name while downloading, the name with the suffix once finished.
 */
public class DownloadDbManager {
    /**
     * Recreated, with a new helper, whenever getInstance sees another application context.
     */
    private static DownloadDbManager instance;

    private Context context;
    private DatabaseHelper helper;

    private DownloadDbManager(Context context) {
        this.context = context;
        // Schema version 2 is handed to DatabaseHelper, which owns the table's layout.
        helper = new DatabaseHelper(context, "download.db", null, 2);
    }

    /**
     * One instance per application context.
     */
    public static synchronized DownloadDbManager getInstance(Context context) {
        // Compared by identity after getApplicationContext, so an Activity and a Service passed in
        // share one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadDbManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean contains(String name) {
        // Only whether a row exists is read; several rows with one name still give true.
        Cursor cursor = helper.getReadableDatabase().rawQuery("select id from download_info where name = ?", new String[]{name});
        boolean contains = cursor.moveToFirst();
        cursor.close();
        return contains;
    }

    public synchronized void remove(String name) {
        // Deletes every row with that name; an unknown name deletes none.
        helper.getWritableDatabase().delete("download_info", "name = ?", new String[]{name});
    }

    public synchronized void insert(DownloadInfo info) {
        // No id is put, and suffix, childUrls, originUrl and mimeType are not stored, so a
        // reloaded row lacks them.
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("path", info.getFilePath());
        values.put("name", info.getName());
        values.put("child_task_count", info.getChildTaskCount());
        values.put("current_length", info.getCurrentLength());
        values.put("total_length", info.getTotalLength());
        values.put("status", info.getStatus());
        values.put("last_modify", info.getLastModify());
        values.put("date", info.getCreateTime());
        values.put("thumb", info.getThumb());
        values.put("format_", info.getFormat());
        // Stored as 1 or 0; getAllTasks reads true only for 1.
        values.put("ispiece", info.isPiece() ? 1 : 0);
        values.put("duration", info.getDuration());
        helper.getWritableDatabase().insert("download_info", null, values);
    }

    /**
     * Renames the row and sets its status, as a finished download gets its suffix and 4103.
     */
    public synchronized void updateTask(String name, String newName, int status) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        values.put("status", status);
        // Changes every row with the old name; with no match the table is unchanged.
        helper.getWritableDatabase().update("download_info", values, "name = ?", new String[]{name});
    }

    public synchronized void deleteTask(String name) {
        remove(name);
    }

    public synchronized void renameTask(String name, String newName) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // Changes only the name; status and lengths stay as they were.
        helper.getWritableDatabase().update("download_info", values, "name = ?", new String[]{name});
    }

    public synchronized List<DownloadInfo> getAllTasks() {
        List<DownloadInfo> tasks = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // No ORDER BY, so the list follows SQLite's row order.
        Cursor cursor = db.rawQuery("select * from download_info", null);
        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo();
            // Columns are looked up by name, so the mapping does not depend on column order.
            info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setChildTaskCount(cursor.getInt(cursor.getColumnIndex("child_task_count")));
            info.setCurrentLength(cursor.getLong(cursor.getColumnIndex("current_length")));
            info.setTotalLength(cursor.getLong(cursor.getColumnIndex("total_length")));
            info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            // last_modify comes back as text and date as a long, as insert wrote them.
            info.setLastModify(cursor.getString(cursor.getColumnIndex("last_modify")));
            info.setCreateTime(cursor.getLong(cursor.getColumnIndex("date")));
            info.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
            info.setFormat(cursor.getInt(cursor.getColumnIndex("format_")));
            info.setPiece(cursor.getInt(cursor.getColumnIndex("ispiece")) == 1);
            info.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            tasks.add(info);
        }
        // An empty table gives an empty list, not null.
        cursor.close();
        return tasks;
    }
}
