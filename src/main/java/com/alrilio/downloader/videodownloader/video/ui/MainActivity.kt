/*
 * Runs the app's main screen: a pager with three fragments (home, in-progress downloads, finished
 * downloads) kept in step with a bottom tab bar, plus a bound download service that receives all
 * download actions. initViews builds the pages, tabs and listeners, binds the service and applies
 * the remote ad config; the binder arrives later in onServiceConnected, and startDownload,
 * addDownload, pauseDownload and cancelDownload all call through it. Each resume checks storage
 * permission but asks at most once per activity instance. The back key first steps back inside the
 * home page's web view, then needs a second press within two seconds to finish.
 */
package com.alrilio.downloader.videodownloader.video.ui

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.alrilio.downloader.videodownloader.video.R
import com.alrilio.downloader.videodownloader.video.VideoApplication
import com.alrilio.downloader.videodownloader.video.adapter.FragmentAdapter
import com.alrilio.downloader.videodownloader.video.base.BaseActivity
import com.alrilio.downloader.videodownloader.video.service.DownloadService
import com.alrilio.downloader.videodownloader.video.ui.fragment.DownLoadedFragment
import com.alrilio.downloader.videodownloader.video.ui.fragment.DownLoadingFragment
import com.alrilio.downloader.videodownloader.video.ui.fragment.HomeFragment
import com.alrilio.downloader.videodownloader.video.widget.CustomViewPager

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.item_bottom_tab.view.*

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import rx.Subscription
import rx.subscriptions.CompositeSubscription

import unnamed.AdConfigManager
import unnamed.AnalyticsManager
import unnamed.DensityUtils
import unnamed.DownloadInfo
import unnamed.RemoteConfigHelper
import unnamed.StatusBarUtils
import unnamed.ToastUtils

class MainActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        var lastBannerLoadTime = 0L
    }

    private var subscription: Subscription? = null
    private var subscriptions: CompositeSubscription? = null
    /**
     * Assigned only in onServiceConnected; every download method dereferences it, so those calls
     * rely on the service having connected first.
     */
    private lateinit var downloadBinder: DownloadService.DownloadBinder
    /**
     * Time of the back press that last showed the exit toast; onKeyDown compares it against a 2000
     * ms window.
     */
    private var lastBackPressTime = 0L
    /**
     * Keeps requestStoragePermissions from showing the system prompt more than once for this
     * activity instance.
     */
    private var storagePermissionRequested = false

    /**
     * Index order is relied on: 0 is home, 1 downloading, 2 downloaded; onPageSelected looks pages
     * up by position and onKeyDown casts index 0 to HomeFragment.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            downloadBinder = service as DownloadService.DownloadBinder
        }

        // A disconnect leaves the previously stored binder in place.
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initParams() {
    }

    override fun initViews() {
        StatusBarUtils.setDarkMode(this, true)
        StatusBarUtils.setTransparent(window)
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary))
        StatusBarUtils.setTranslucent(this, 100, false)
        // With three pages, a limit of 2 keeps every fragment attached from any current page.
        vp_fragments.offscreenPageLimit = 2
        fragments.add(HomeFragment())
        fragments.add(DownLoadingFragment())
        fragments.add(DownLoadedFragment())
        // Titles and icons are parallel arrays, matched to fragments by index.
        val arrayString = arrayOf(
            getString(R.string.window),
            getString(R.string.downloading),
            getString(R.string.downloaded)
        )
        val arrayInt = arrayOf(
            R.drawable.icon_tab_video, R.drawable.icon_tab_downloading, R.drawable.icon_tab_downloaded
        )
        setupTabs(arrayString, arrayInt)
        vp_fragments.adapter = FragmentAdapter(supportFragmentManager, fragments)
        vp_fragments.setScrollEnabled(false)
        // These two listeners link both directions: a page change selects the matching tab, and a
        // tab selection moves the pager.
        vp_fragments.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tb_home))
        tb_home.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(vp_fragments))
        // 添加ViewPager页面切换监听
        vp_fragments.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Logs one analytics event per page; for pages 1 and 2 it also asks that fragment to
            // load its native ad on every selection, while the home page loads none here.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> AnalyticsManager.instance.logEvent("click_home")
                    1 -> AnalyticsManager.instance.logEvent("click_downloading")
                    2 -> AnalyticsManager.instance.logEvent("click_downloaded")
                }
                if (position != 0) {
                    val fragment = fragments[position]
                    when (fragment) {
                        is DownLoadedFragment -> fragment.loadNativeAd()
                        is DownLoadingFragment -> fragment.loadNativeAd()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // 绑定服务
        val service = Intent(this, DownloadService::class.java)
        // Binding completes asynchronously, so downloadBinder is not yet set when initViews
        // returns.
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)
        // 广告: 获取远程配置
        startTracking()
    }

    private fun startTracking() {
        // 广告: 获取远程配置
        val remoteConfigHelper = RemoteConfigHelper.instance
        // The fetch callback is empty, so updateConfig below runs straight away with whatever
        // adConfig the helper holds at that moment, not when the fetch finishes.
        remoteConfigHelper.fetchInBackground(0L) { }
        AdConfigManager.updateConfig(VideoApplication.appContext, remoteConfigHelper.adConfig)
    }

    /**
     * 初始化tab
     */
    private fun setupTabs(arrayString: Array<String>, arrayInt: Array<Int>) {
        // One tab per title, each with an inflated custom view; only the first is added as
        // selected, matching the pager's initial page 0.
        for (i in arrayString.indices) {
            val tab = tb_home.newTab()
            val view = layoutInflater.inflate(R.layout.item_bottom_tab, null)

            tab.customView = view
            val tvTitle = view.findViewById<TextView>(R.id.tb_title)
            tvTitle.text = arrayString[i]
            view.iv_icon.setImageResource(arrayInt[i])

            if (i == 0) {
                tb_home.addTab(tab, true)
            } else {
                tb_home.addTab(tab, false)
            }
        }
    }

    fun getCurrentPage(): Int {
        // Falls back to -1 when the synthetic view lookup returns null.
        return vp_fragments?.currentItem?: -1
    }

    private fun disposeSubscriptions() {
        // clear unsubscribes everything collected by addSubscription while keeping the composite
        // reusable.
        subscriptions?.clear()
    }

    fun addSubscription(subscription: Subscription) {
        // The composite is created lazily on first use; the field below only remembers the most
        // recent subscription, while all of them go into the composite.
        subscriptions = subscriptions ?: CompositeSubscription()
        this.subscription = subscription
        subscriptions?.add(subscription)
    }

    fun startDownload(
        title: String?,
        quality: String,
        url: String,
        iconUrl: String?,
        format: Int,
        fileSize: Long,
        isPiece: Boolean,
        pieceUrls: List<String>?
    ) {
        val state = Environment.getExternalStorageState()
        // When external storage is not mounted the method returns without queuing anything.
        if (state == Environment.MEDIA_MOUNTED) {
            val filePath = Environment.getExternalStorageDirectory()
            // The task is saved under a Trans folder in the external storage root.
            val path = File(filePath, "/Trans")
            // TextUtils.isEmpty treats null and "" alike, so the !! below only runs on a non-empty
            // title; otherwise the name is "unknown_" plus month-day-hour-minute-second.
            val fileName = if (TextUtils.isEmpty(title)) {
                val simpleDate = SimpleDateFormat("MM-dd-HH-mm-ss")
                val curDate = Date(System.currentTimeMillis())
                "unknown_" + simpleDate.format(curDate)
            } else {
                title!!
            }
            var saveName = fileName
            if (!TextUtils.isEmpty(quality)) {
                // The quality is appended as-is with no separator, e.g. "clip" + "720P".
                saveName += quality
            }
            // saveName is the file on disk; fileName, without the quality, is passed separately.
            downloadBinder.startDownload(
                path.absolutePath, saveName, url, 6,
                iconUrl, fileName, format, fileSize, isPiece, pieceUrls
            )
        }
    }

    /**
     * 暂停下载
     */
    fun pauseDownloads(urls: List<String>?) {
        // A null list is ignored; each URL is paused in list order through pauseDownload.
        urls?.let {
            val length = it.size
            for (i in 0 until length) {
                pauseDownload(it[i])
            }
        }
    }

    /**
     * 添加下载
     */
    fun addDownloads(datas: List<DownloadInfo>?) {
        // A null list is ignored; each entry is handed to the service in order through
        // addDownload.
        datas?.let {
            val length = it.size
            for (i in 0 until length) {
                addDownload(it[i])
            }
        }
    }

    fun cancelDownload(name: String) {
        downloadBinder.cancelDownload(name)
    }

    fun addDownload(downloadData: DownloadInfo) {
        downloadBinder.startTask(downloadData)
    }

    fun pauseDownload(name: String) {
        downloadBinder.stopDownload(name)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down half of a back press is handled; other keys and events fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (fragments.size > 0) {
                val homeFragment = fragments[0] as HomeFragment
                // While the home page is showing and its web view has history, back navigates the
                // web view and the activity stays open.
                if (homeFragment.canNavigateBack()) {
                    if (vp_fragments.currentItem == 0) {
                        homeFragment.goBackInWebView()
                        return true
                    }
                }

                // Example: a press at 0 ms shows the toast, a press at 1500 ms finishes, but a
                // press at 2500 ms shows the toast again and restarts the window.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis()
                    showExitToast()
                } else {
                    finish()
                }
                // The press is consumed either way, so the default back handling never runs on
                // this path.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showExitToast() {
        val view = LayoutInflater.from(this).inflate(R.layout.toast_exit_app, null, false)
        val toast = Toast(this)
        // The toast sits centered near the bottom, lifted 84 dp converted to pixels.
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(84f))
        toast.setDuration(Toast.LENGTH_SHORT)
        toast.setView(view)
        toast.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 273 is the same value given to the settings dialog built in onPermissionsDenied.
        if (requestCode == 273) {
            ToastUtils.show("Please open App again if you have the Permission")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands results to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun requestStoragePermissions() {
        val perms = listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).toTypedArray()
        // Runs on every onResume, but asks only once per activity, so a denial does not bring the
        // prompt back when the activity resumes.
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // Already-held permissions take the same path as a fresh grant.
            onStoragePermissionReady()
        } else if (!storagePermissionRequested) {
            storagePermissionRequested = true
            // 544 is the request code for this prompt, shown with the storage rationale string.
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_need_storage),
                544, *perms
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        onStoragePermissionReady()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // The settings dialog appears only for a permanent denial; an ordinary denial does nothing
        // and, with the flag set, is not asked again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setTitle(getString(R.string.open_settings))
                .setRationale(getString(R.string.permission_agree))
                .setRequestCode(273)
                .build()
                .show()
        }
    }

    /**
     * Reached on grant or when already granted; it currently does nothing.
     */
    private fun onStoragePermissionReady() {
    }

    override fun onResume() {
        super.onResume()
        // Checking here rather than once at creation also notices permissions granted from system
        // settings while the app was paused.
        requestStoragePermissions()
    }

    override fun onDestroy() {
        // Unbinding before super.onDestroy releases the connection made in initViews; the
        // subscriptions are cleared afterwards.
        unbindService(serviceConnection)
        super.onDestroy()
        disposeSubscriptions()
    }
}
