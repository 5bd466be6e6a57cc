/*
 * Creates the SQLite schema with one download_info table, one row per download, and changes that
 * schema when the database version goes up.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库相关
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // The status column is part of the table from the start, so new databases never go through
        // the upgrade path below.
        sqLiteDatabase.execSQL("create table download_info (id integer primary key autoincrement, url text, " +
                "path text, name text, child_task_count integer, current_length integer, total_length integer," +
                " percentage real, status integer, last_modify text, date text, thumb text, format_ text, " +
                "ispiece integer, duration integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersions) {
        // Only an upgrade from version 1 changes the schema, by adding the status column; an
        // upgrade from any other version leaves the table unchanged.
        switch (oldVersion) {
            case 1:
                sqLiteDatabase.execSQL("alter table download_info add column status integer");
                break;
            default:
                break;
        }
    }
}
