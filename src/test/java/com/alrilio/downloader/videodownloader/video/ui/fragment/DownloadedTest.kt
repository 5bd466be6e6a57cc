/*
 * Runs the Downloaded tab against real files. setUp mounts external storage, writes a.mp4 and
 * b.mp4 into Movies and records them, plus an unfinished c.mp4.tmp, in the download database. It
 * then opens MainActivity on page 2 and waits until two rows are laid out. Helpers read rows by
 * measuring the RecyclerView, find the menu, rename, copy and delete dialogs by fragment tag, and
 * advance real time and the main looper in 20 ms steps. The tests cover the listed fields,
 * reloading on a finish broadcast, opening through the FileProvider, the row menu actions, bulk
 * delete, and an ad arriving after the fragments are gone.
 */
package com.alrilio.downloader.videodownloader.video.ui.fragment

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alrilio.downloader.videodownloader.video.AppHost
import com.alrilio.downloader.videodownloader.video.R
import com.alrilio.downloader.videodownloader.video.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import unnamed.AdConfigManager
import unnamed.AdListenerAdapter
import unnamed.AdPosition
import unnamed.AdPositionLoader
import unnamed.CachedAd
import unnamed.DownloadDbManager
import unnamed.DownloadInfo
import unnamed.DownloadModel
import unnamed.RemoteConfigHelper
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The Downloaded tab with two finished files on disk and in download_info. */
@RunWith(RobolectricTestRunner::class)
class DownloadedTest {

    private lateinit var dir: File
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        dir = File(Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        File(dir, "a.mp4").writeBytes(ByteArray(2048))
        File(dir, "b.mp4").writeBytes(ByteArray(1536))
        val app = RuntimeEnvironment.getApplication()
        insert(app, "a.mp4", 2048, 4103)
        insert(app, "b.mp4", 1536, 4103)
        // A download still running is not listed.
        insert(app, "c.mp4.tmp", 100, 4097)
        // The database rows must exist before MainActivity starts so the first load of the list
        // already sees them.
        activity = AppHost.startMain().get()
        // Page 2 is the Downloaded tab, third after Home and Downloading.
        activity.findViewById<android.support.v4.view.ViewPager>(R.id.vp_fragments).currentItem = 2
        // Each test therefore starts with a.mp4 and b.mp4 shown, while the 4097 row stays
        // unlisted.
        waitFor { rows().size == 2 }
    }

    private fun insert(context: Context, name: String, size: Long, status: Int) {
        // The row points at dir, with name as the file name and size passed twice; 86400000L *
        // 365, a year's worth of milliseconds after the epoch, is the time the list shows as the
        // row's date.
        val info = DownloadInfo("http://127.0.0.1/$name", dir.path, 1, name, size, size, null,
                86400000L * 365, null, 0, ".mp4", false, 0)
        info.setStatus(status)
        DownloadDbManager.getInstance(context).insert(info)
    }

    private fun fragmentView(): View =
            activity.supportFragmentManager.fragments.first { it is DownLoadedFragment }.view!!

    private fun rows(): List<View> {
        val rv = fragmentView().findViewById<RecyclerView>(R.id.rv_downloaded)
        // Exact 720 by 1280 specs give the RecyclerView a fixed area; only children actually laid
        // out are returned, which covers the two or three rows these tests use.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 720, 1280)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun names() = rows().map { text(it, R.id.tv_video_name) }

    private fun dialog(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun click(tag: String, id: Int) {
        dialog(tag)!!.view!!.findViewById<View>(id).performClick()
        idle()
    }

    private fun openMenu(row: Int, item: Int) {
        rows()[row].findViewById<View>(R.id.iv_item_menu).performClick()
        idle()
        click("menu", item)
    }

    private fun idle() {
        // The real sleep lets background work run, then idleFor moves the main looper's clock 20
        // ms so delayed posts run too.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Checks only while time remains and throws AssertionError once five seconds have passed.
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
        }
        throw AssertionError("timed out")
    }

    @Test
    fun listShowsFinishedFilesWithNameSizeAndDate() {
        // The same value given to insert, formatted as yyyy-MM-dd in the default time zone, is
        // what each row's date must read.
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date(86400000L * 365))
        assertEquals(listOf("a.mp4", "b.mp4"), names())
        // Sizes show in KB with two decimals: 2048 / 1024 gives 2.00 and 1536 / 1024 gives 1.50.
        assertEquals(listOf("2.00 KB", "1.50 KB"), rows().map { text(it, R.id.tv_size_all) })
        assertEquals(listOf(date, date), rows().map { text(it, R.id.tv_time_last) })
    }

    @Test
    fun listReloadsWhenADownloadFinishes() {
        File(dir, "d.mp4").writeBytes(ByteArray(10))
        insert(activity, "d.mp4", 10, 4103)
        // This broadcast, with flag_ 277 and a model for d.mp4 with status 4103, is what makes the
        // fragment reload from the database, where d.mp4 was just inserted and so comes third.
        activity.sendBroadcast(Intent("com.alrilio.downloader.videodownloader.video.UI")
                .setPackage("com.alrilio.downloader.videodownloader.video").putExtra("flag_", 277)
                .putExtra("data_", DownloadModel().apply { setName("d.mp4"); setStatus(4103) }))
        waitFor { names().size == 3 }
        assertEquals("d.mp4", names()[2])
    }

    @Test
    fun tapOpensTheFileInAPlayerThroughTheFileProvider() {
        shadowOf(activity).clearNextStartedActivities()
        rows()[0].performClick()
        // With no app able to view the file, the tap only shows this toast and starts nothing.
        assertEquals("You don't have an Application to open it!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        val player = ComponentName("org.player", "org.player.Play")
        shadowOf(activity.packageManager).addActivityIfNotPresent(player)
        shadowOf(activity.packageManager).addIntentFilterForActivity(player, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("content")
            addDataType("video/*")
        })
        rows()[0].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("video/*", intent.type)
        assertEquals("com.alrilio.downloader.videodownloader.video.FileProvider", intent.data!!.authority)
        assertTrue(intent.data!!.path!!.endsWith("/Movies/a.mp4"))
        // Masking with the flag checks only that read permission is granted, whatever other flags
        // are set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun renameRenamesFileAndRowAndIgnoresAnEmptyName() {
        openMenu(0, R.id.rename)
        val edit = dialog("rename")!!.view!!.findViewById<EditText>(R.id.nameEdit)
        assertEquals("a.mp4", edit.text.toString())
        edit.setText("")
        click("rename", R.id.confirmButton)
        // An empty name is ignored: the dialog stays added and nothing is renamed.
        assertTrue(dialog("rename")!!.isAdded)

        edit.setText("holiday")
        click("rename", R.id.confirmButton)
        waitFor { names().contains("holiday") }
        // The name is used exactly as typed, with no extension added, for both the row and the
        // file on disk.
        assertEquals(listOf("holiday", "b.mp4"), names())
        assertTrue(File(dir, "holiday").exists())
        assertFalse(File(dir, "a.mp4").exists())
    }

    @Test
    fun copyPathPutsTheFullPathOnTheClipboard() {
        openMenu(1, R.id.copy)
        assertEquals(File(dir, "b.mp4").path, text(dialog("copy")!!.view!!, R.id.filePath))
        click("copy", R.id.confirmButton)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(File(dir, "b.mp4").path, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Path copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteRemovesFileAndRow() {
        openMenu(0, R.id.delete)
        waitFor { names() == listOf("b.mp4") }
        assertFalse(File(dir, "a.mp4").exists())
        // Only a.mp4's record goes; the c.mp4.tmp record stays in the database though it was never
        // listed.
        assertEquals(listOf("b.mp4", "c.mp4.tmp"), DownloadDbManager.getInstance(activity).getAllTasks().map { it.getName() })
    }

    @Test
    fun bulkDeleteOfAllLeavesTheEmptyView() {
        val view = fragmentView()
        // The first tap on delete switches to selection mode rather than deleting anything.
        view.findViewById<View>(R.id.fl_delete).performClick()
        assertEquals("Select", text(view, R.id.tv_title))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.fl_select).visibility)
        // Nothing selected: no confirmation.
        view.findViewById<View>(R.id.fl_delete).performClick()
        idle()
        assertNull(dialog("delete"))

        // fl_select selects every row, so the confirmation counts both videos.
        view.findViewById<View>(R.id.fl_select).performClick()
        view.findViewById<View>(R.id.fl_delete).performClick()
        idle()
        assertEquals("Make sure to delete the selected 2 video's？", text(dialog("delete")!!.view!!, R.id.dialogTitle))
        click("delete", R.id.confirmButton)
        // The deleting dialog stays up while the files are removed and is gone once the list is
        // empty.
        assertTrue(dialog("deleting")!!.isAdded)
        waitFor { view.findViewById<View>(R.id.ll_downloaded_empty)?.visibility == View.VISIBLE }
        assertEquals(0, rows().size)
        assertNull(dialog("deleting"))
        assertFalse(File(dir, "a.mp4").exists() || File(dir, "b.mp4").exists())
        assertEquals(listOf("c.mp4.tmp"), DownloadDbManager.getInstance(activity).getAllTasks().map { it.getName() })
        assertEquals("Downloaded", text(view, R.id.tv_title))
        assertEquals(View.GONE, view.findViewById<View>(R.id.fl_select).visibility)
    }

    @Test
    fun aNativeAdArrivingAfterTheListsAreGoneIsOnlyCached() {
        AdConfigManager.updateConfig(activity, RemoteConfigHelper.instance.adConfig)
        // Both list fragments are removed with commitNow, so each one's activity is already null
        // when an ad reaches it.
        val fragments = activity.supportFragmentManager.fragments.filter { it is DownLoadedFragment || it is DownLoadingFragment }
        activity.supportFragmentManager.beginTransaction().apply { fragments.forEach { remove(it) } }.commitNow()
        for (f in fragments) {
            assertNull(f.activity)
            val position = if (f is DownLoadedFragment) AdPosition.DOWNLOADED_NATIVE else AdPosition.DOWNLOADING_NATIVE
            // An ad is cached at the fragment's position with a 60 s max age; loadNativeAd on the
            // detached fragment must then return without throwing, which is all the test checks.
            AdConfigManager.cacheAd(object : CachedAd() {
                override fun bindListener(adListener: AdListenerAdapter) {}
            }.apply { setMaxAgeMillis(60_000) }, position)
            if (f is DownLoadedFragment) f.loadNativeAd() else (f as DownLoadingFragment).loadNativeAd()
        }
        // adCache is reached through the class, so it is cleared to keep these ads out of later
        // tests.
        AdPositionLoader.adCache.clear()
    }
}
