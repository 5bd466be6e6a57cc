/*
 * Keeps per-placement ad settings in one SQLite table through an Anko managed helper, shared as a
 * process-wide singleton. insertConfig writes rows and queryItems reads them back for one
 * placement as AdConfigItem values ordered by priority. updateShowTime rewrites the show_times and
 * show_time columns for a placement. Every operation runs inside use, which hands the block the
 * helper's database. hasConfig and clearConfig act on the whole table regardless of placement.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

class AdConfigDatabase(context: Context) : ManagedSQLiteOpenHelper(context, "ad_config_db", null, 1) {

    override fun onCreate(database: SQLiteDatabase?) {
        // The true argument creates the table only if it does not exist. show_time is TEXT, but
        // insertConfig and updateShowTime write a number as text into it, and queryItems reads it
        // back with toLong.
        database?.createTable("ad_config", true,
                "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "placementName" to TEXT,
                "used_days" to TEXT,
                "interval_times" to INTEGER,
                "interval_time" to INTEGER,
                "source_name" to TEXT,
                "is_enable" to INTEGER,
                "expire_time" to INTEGER,
                "ad_id" to TEXT,
                "priority" to INTEGER,
                "show_times" to INTEGER,
                "show_time" to TEXT
        )
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    fun insertConfig(placementName: String,
                     usedDays: String,
                     intervalTimes: Int,
                     intervalTime: Int,
                     sourceName: String,
                     isEnable: Boolean,
                     expireTime: Int,
                     adId: String,
                     priority: Int) {
        use {
            // A new row starts with show_times at intervalTimes + 1 and show_time "0":
            // intervalTimes 3 stores show_times 4 and reads back as lastShowTime 0. isEnable is
            // stored as 1 or 0. Nothing makes placementName unique, so inserting twice for the
            // same placement adds two rows.
            insert("ad_config",
                    "placementName" to placementName,
                    "used_days" to usedDays,
                    "interval_times" to intervalTimes,
                    "interval_time" to intervalTime,
                    "source_name" to sourceName,
                    "is_enable" to (if (isEnable) 1 else 0),
                    "expire_time" to expireTime,
                    "ad_id" to adId,
                    "priority" to priority,
                    "show_times" to intervalTimes + 1,
                    "show_time" to "0"
            )
        }
    }

    fun updateShowTime(placementName: String, showTimes: Int, lastShowTime: Long) {
        use {
            // Every row with this placementName gets the same counter and timestamp; the timestamp
            // is stored as its decimal string.
            execSQL("update ad_config set show_times=?,show_time=? where placementName=?", arrayOf(showTimes, lastShowTime.toString() + "", placementName))
        }
    }

    fun queryItems(placementName: String): ArrayList<AdConfigItem> {
        val items = ArrayList<AdConfigItem>()
        use {
            // Each item's placementName is taken from the argument, not from the column.
            select("ad_config")
                    .whereArgs("placementName={placementName}", "placementName" to placementName)
                    .exec {
                        while (moveToNext()) {
                            val usedDays = getString(getColumnIndex("used_days"))
                            val intervalTimes = getInt(getColumnIndex("interval_times"))
                            val intervalTime = getInt(getColumnIndex("interval_time"))
                            val sourceName = getString(getColumnIndex("source_name"))
                            // Only the value 1 reads as enabled, matching the 1/0 written by
                            // insertConfig.
                            val isEnable = getInt(getColumnIndex("is_enable")) == 1
                            val expireTime = getInt(getColumnIndex("expire_time"))
                            val adId = getString(getColumnIndex("ad_id"))
                            val priority = getInt(getColumnIndex("priority"))
                            val showTimes = getInt(getColumnIndex("show_times"))
                            val showTime = getString(getColumnIndex("show_time"))
                            val item = AdConfigItem(placementName,
                                    usedDays,
                                    intervalTimes,
                                    intervalTime,
                                    sourceName,
                                    isEnable,
                                    expireTime,
                                    adId,
                                    priority,
                                    showTimes,
                                    showTime.toLong())
                            items.add(item)
                        }
                    }
        }
        // highest priority first
        if (items.size > 1) {
            // Negating both priorities turns the ascending compareValues into descending order, so
            // priorities 1, 3, 2 come back as 3, 2, 1. The sort is stable, so equal priorities
            // keep their row order.
            items.sortWith(Comparator { lhs, rhs -> compareValues(-lhs.priority, -rhs.priority) })
        }
        return items
    }

    fun hasConfig(): Boolean {
        var count = 0
        use {
            // Walks every row only to count them; the caller learns just whether at least one row
            // exists.
            select("ad_config")
                    .exec {
                        while (moveToNext()) {
                            count++
                        }
                    }
        }
        return count != 0
    }

    fun clearConfig() {
        use {
            execSQL("delete from ad_config")
        }
    }

    /**
     * Only showTimes and lastShowTime are var; every other field is fixed once the row is read.
     */
    data class AdConfigItem(val placementName: String,
                            val usedDays: String,
                            val intervalTimes: Int,
                            val intervalTime: Int,
                            val sourceName: String,
                            val isEnable: Boolean,
                            val expireTime: Int,
                            val adId: String,
                            val priority: Int,
                            var showTimes: Int,
                            var lastShowTime: Long)

    companion object AdConfigDatabaseFactory {

        /**
         * Volatile plus the second null check inside synchronized let only one instance be
         * created. The context passed on the first call is the one kept.
         */
        @Volatile private var instance: AdConfigDatabase? = null

        fun getInstance(context: Context): AdConfigDatabase {
            if (instance == null) {
                synchronized(AdConfigDatabase::class.java) {
                    if (instance == null) {
                        instance = AdConfigDatabase(context)
                    }
                }
            }
            return instance!!
        }
    }

}
