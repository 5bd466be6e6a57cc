/*
 * Wraps an already open SQLiteDatabase for the url history table named by BrowserDbHelper,
 * offering substring search, insert, delete by id and clear. The caller owns the database and its
 * lifetime, and every call runs on the calling thread.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the history urls in BrowserDbHelper's table.
 */
public class HistoryUrlDao {

    private SQLiteDatabase db;

    public HistoryUrlDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Every row whose url contains key.
     */
    public ArrayList<HistoryUrl> queryUrls(String key) {
        ArrayList<HistoryUrl> urls = new ArrayList<>();
        // instr with a bound argument matches key as a plain substring, so % or _ in it are not
        // wildcards as they would be with LIKE.
        Cursor cursor = db.rawQuery("select id, url from " + BrowserDbHelper.Companion.getTableName()
                + " where instr(url, ?) > 0", new String[]{key});
        while (cursor.moveToNext()) {
            urls.add(new HistoryUrl(cursor.getInt(0), cursor.getString(1)));
        }
        // Closed only after every row has been copied into HistoryUrl objects, so the returned
        // list does not depend on the cursor.
        cursor.close();
        return urls;
    }

    public void insertUrl(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        db.insert(BrowserDbHelper.Companion.getTableName(), null, values);
    }

    public void deleteUrl(String id) {
        db.delete(BrowserDbHelper.Companion.getTableName(), "id = ?", new String[]{id});
    }

    public void clearUrls() {
        db.delete(BrowserDbHelper.Companion.getTableName(), null, null);
    }
}
