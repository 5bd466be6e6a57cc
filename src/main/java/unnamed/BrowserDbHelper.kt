/*
 * An SQLite helper for the downloader.db database, which holds one table of URLs. Each row has an
 * autoincrement id and a url column declared varchar(200) not null.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class BrowserDbHelper(private val context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {

        private const val DB_VERSION = 1

        private const val DB_NAME = "downloader.db"

        private const val TABLE_NAME = "browser_rul"

        fun getTableName(): String {
            return TABLE_NAME
        }
    }


    private val createSql =
            "create table " + TABLE_NAME + "(" +
                    "id integer primary key" +
                    " autoincrement," +
                    "url varchar(200) not null);"

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createSql)
    }

    /**
     * Any version change drops the table and recreates it, so stored URLs are lost on upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
        onCreate(db)
    }
}
