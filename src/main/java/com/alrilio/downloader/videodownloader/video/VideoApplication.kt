/*
 * Sets up process-wide state at startup: MultiDex first, then static handles to the application
 * and readable and writable handles from one BrowserDbHelper. Reading these lateinit fields before
 * onCreate has run throws.
 */
package com.alrilio.downloader.videodownloader.video

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.support.multidex.MultiDex

import com.blankj.utilcode.util.Utils

import unnamed.BrowserDbHelper
import unnamed.SettingsBuilder

class VideoApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs before onCreate, so classes in secondary dex files can load during it.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        instance = this
        Utils.init(this)

        val dataBaseHelper = BrowserDbHelper(this)
        readDatabase = dataBaseHelper.readableDatabase
        writeDatabase = dataBaseHelper.writableDatabase
        SettingsBuilder().setUrls(arrayOf<String>("vimeo"))
    }

    companion object {

        @JvmStatic
        lateinit var appContext: Context

        @JvmStatic
        lateinit var instance: VideoApplication

        lateinit var readDatabase: SQLiteDatabase
        lateinit var writeDatabase: SQLiteDatabase

    }
}
