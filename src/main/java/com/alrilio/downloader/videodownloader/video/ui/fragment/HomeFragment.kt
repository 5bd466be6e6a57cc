/*
 * Hosts an in-app browser that starts on a search page, watches the pages it loads for playable
 * media, and turns what it finds into a choice of downloads. A VideoWebViewClient and
 * VideoListCallback store the latest Vimeo config URL, MP4 URL, cat URL or video list in fields
 * and reveal the download button. A click on that button then picks a path by VideoSettings.mode,
 * and each path ends in a VideoResDialog whose selection goes to MainActivity.startDownload. HLS
 * choices are first expanded into segment URLs, and Vimeo links are first fetched and parsed as
 * JSON. Back navigation combines the WebView's own history with the historyUrls list of TWebView.
 */
package com.alrilio.downloader.videodownloader.video.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.belrenex.views.refresh.header.DefaultHeader
import com.google.gson.Gson
import com.alrilio.downloader.videodownloader.R
import com.alrilio.downloader.videodownloader.video.VideoApplication
import com.alrilio.downloader.videodownloader.video.base.BaseActivity
import com.alrilio.downloader.videodownloader.video.base.BaseFragment
import com.alrilio.downloader.videodownloader.video.ui.MainActivity
import com.alrilio.downloader.videodownloader.video.ui.SearchActivity
import com.alrilio.downloader.videodownloader.video.ui.dialog.VideoResDialog
import com.alrilio.downloader.videodownloader.video.widget.BounceBallAnimator
import com.alrilio.downloader.videodownloader.videofinder.VideoBean
import com.alrilio.downloader.videodownloader.videofinder.target.vimeo.VimeoVideoInfoModel
import com.alrilio.downloader.videodownloader.videofinder.web.TWebView
import java.io.IOException
import kotlinx.android.synthetic.main.fragment_home.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.Observer
import rx.Subscription
import unnamed.CachedAd
import unnamed.ContentScrollChecker
import unnamed.DensityUtils
import unnamed.ScreenUtils
import unnamed.BounceCallback
import unnamed.SchedulerTransformer
import unnamed.ToastUtils
import unnamed.VideoSettings
import unnamed.VideoWebViewClient
import unnamed.loadBanner

class HomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * VideoListCallback replaces this list, and modes 278 and 279 clear and refill it. Modes 274
     * and 277 show whatever it holds at click time.
     */
    var videoList: MutableList<VideoBean> = mutableListOf()
    /**
     * The three found-URL fields keep the last value the web client reported. onPageStarted leaves
     * them as they are and only makes the button unclickable.
     */
    private var catVideoUrl: String? = null

    private var vimeoConfigUrl: String? = null
    private var mediaUrl: String? = null

    private var banner: CachedAd? = null

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initViews() {}

    override fun initData() {}

    override fun initListeners() {

        // Configure WebView Settings
        wv_home.settings.setSupportZoom(true)
        wv_home.settings.builtInZoomControls = true
        wv_home.settings.displayZoomControls = false
        wv_home.settings.blockNetworkImage = false
        wv_home.settings.loadsImagesAutomatically = true
        wv_home.settings.defaultTextEncodingName = "utf-8"
        wv_home.settings.domStorageEnabled = true
        wv_home.settings.javaScriptEnabled = true

        // Load default URL
        val defaultUrl = "https://www.google.com/"
        wv_home.loadUrl(defaultUrl)
        // currentUrl is set alongside loadUrl because startRefresh reloads currentUrl, not the
        // WebView's own URL.
        wv_home.currentUrl = defaultUrl

        // Set WebView Client
        wv_home.webViewClient = object : VideoWebViewClient() {
            override fun onCatVideoFound(url: String?) {
                catVideoUrl = url
                // The activity is null-checked because the fragment can be detached by the time a
                // page reports a find. The button update is posted to the UI thread.
                activity?.runOnUiThread { showDownloadButton() }
            }

            override fun onMp4Found(url: String?) {
                mediaUrl = url
                activity?.runOnUiThread { showDownloadButton() }
            }

            override fun onVimeoVideoFound(url: String?) {
                // Mode 272 later fetches the found URL as Vimeo JSON in searchAndShowResolutions.
                vimeoConfigUrl = url
                activity?.runOnUiThread { showDownloadButton() }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Visibility is not reset here, so a button shown for an earlier page stays
                // visible but cannot be clicked until showDownloadButton runs again.
                iv_download.isClickable = false
                iv_download.setBackgroundResource(R.drawable.icon_btn_download)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // With an empty URL the method returns before finishRefresh, so the
                // pull-to-refresh header is not finished for that load.
                if (TextUtils.isEmpty(url)) return

                bl?.finishRefresh()

                // Hide download button for YouTube
                if (url!!.startsWith("https://www.youtube.com") || url.contains("youtube.com")) {
                    // This only hides the button; a later find calls showDownloadButton, which
                    // makes it visible again.
                    iv_download.visibility = View.GONE
                }

                // === Handle Ad Refresh Every 5 Minutes ===
                val currentTime = System.currentTimeMillis()
                // For example, a page that finishes 200000 ms after the last banner load keeps the
                // current banner. One that finishes 300001 ms after it releases the banner and
                // loads a new one.
                val lastAdTime = MainActivity.lastBannerLoadTime

                // 5 * 60 * 1000 = 300000 ms. The timestamp is MainActivity.lastBannerLoadTime, so
                // any other write to it also delays the next banner reload.
                if (currentTime - lastAdTime > 5 * 60 * 1000) {
                    // Release previous ad
                    banner?.release()

                    // Clear old ad views
                    if (banner_container.childCount > 0) {
                        // The old views are removed so the new banner is not added next to the
                        // released one in the same container.
                        banner_container.removeAllViews()
                    }

                    // Load new ad
                    banner = loadBanner(
                        VideoApplication.appContext,
                        banner_container,
                        layout_ad
                    )

                    // Reset timer
                    MainActivity.lastBannerLoadTime = System.currentTimeMillis()
                }
            }
        }

        wv_home.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                // Progress from 0 to 99 shows the bar, and only 100 hides it.
                if (newProgress < 100) {
                    if (pb_loading.visibility != View.VISIBLE) {
                        pb_loading.visibility = View.VISIBLE
                    }
                } else {
                    pb_loading.visibility = View.GONE
                }
            }
        }

        // This callback is what fills videoList for modes 274 and 277.
        wv_home.callBack = VideoListCallback()

        // Center logo
        val layoutLogo = iv_logo.layoutParams as FrameLayout.LayoutParams
        // The 124 dp logo width is subtracted from the screen width and the rest halved. For
        // example, 1080 px wide at density 3 gives (1080 − 372) / 2 = 354 px.
        layoutLogo.leftMargin = (ScreenUtils.getScreenWidth() - DensityUtils.dp(124f)) / 2
        iv_logo.layoutParams = layoutLogo

        // Hide ad layout initially
        layout_ad.visibility = View.INVISIBLE

        // Set click listeners
        iv_download.setOnClickListener(this)
        iv_search.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        img_ad_close.setOnClickListener(this)

        // Pull-to-refresh setup
        bl.setHeaderView(DefaultHeader(activity!!), fl_root)
        bl.setEventForwardingHelper { _, _, _, _ -> true }
        bl.setScrollChecker(ContentScrollChecker(), wv_home)
        bl.setBounceCallBack(object : BounceCallback {
            // Reloads the current page
            override fun startRefresh() {
                wv_home.loadUrl(wv_home.currentUrl)
            }

            override fun startLoadingMore() {}
        })
    }

    // Show download button
    private fun showDownloadButton() {
        // The animation lasts 1200 ms, and a repeatCount of 1 plays it twice in all.
        iv_download.isClickable = true
        iv_download.visibility = View.VISIBLE
        iv_download.setBackgroundResource(R.drawable.icon_btn_action_download)
        val animator = BounceBallAnimator()
        animator.duration = 1200
        animator.repeatCount = 1
        iv_download.startAnimation(animator)
    }

    override fun onClick(v: View?) {
        // The !! throws if the click reports a null view.
        when (v!!.id) {
            R.id.iv_back -> {
                if (canNavigateBack()) goBackInWebView()
            }

            R.id.img_ad_close -> layout_ad.visibility = View.INVISIBLE

            R.id.iv_download -> {
                // Each download mode is a numeric code held in VideoSettings.mode
                when (VideoSettings.mode) {
                    272 -> {
                        (activity as BaseActivity).showActingDialog()
                        vimeoConfigUrl?.let { searchAndShowResolutions(it) }
                    }

                    274 -> showResolutionDialog(videoList)
                    277 -> showResolutionDialog(videoList)
                    // The title is the last path segment that contains "x". For example,
                    // ".../v/640x360/a.mp4" gives "640x360", and a URL with no such segment gives
                    // "". It is passed in the same constructor slot the Vimeo path uses for
                    // quality.
                    278 -> {
                        mediaUrl?.let {
                            videoList.clear()
                            var title = ""
                            val parts = it.split("/")
                            for (part in parts) {
                                if (part.contains("x")) title = part
                            }
                            videoList.add(VideoBean("", it, 0, 0, "", "", "", title, false, "", mutableListOf()))
                            activity?.runOnUiThread {
                                (activity as BaseActivity).dismissActingDialog()
                                showResolutionDialog(videoList)
                            }
                        }
                    }

                    279 -> {
                        // The list is cleared in place, so any list object shared with
                        // VideoListCallback's earlier result is emptied too.
                        videoList.clear()
                        // catVideoUrl is whatever the last onCatVideoFound set. It may be null if
                        // nothing was found yet.
                        videoList.add(VideoBean("", catVideoUrl, 0, 0, "", "", "", "", false, "", mutableListOf()))
                        activity?.runOnUiThread {
                            (activity as BaseActivity).dismissActingDialog()
                            showResolutionDialog(videoList)
                        }
                    }
                }
            }

            R.id.iv_search -> {
                // The request code 272 is the one onActivityResult checks before loading the
                // returned URL.
                startActivityForResult(Intent(activity, SearchActivity::class.java), 272)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onResume() {
        super.onResume()
        wv_home.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 272 && data != null) {
            // The !! throws if the result carries no "url_webx" extra.
            var url = data.getStringExtra("url_webx")!!
            if (!url.startsWith("http:") && !url.startsWith("https")) {
                url = "https://www.google.com/search?q=" + Uri.encode(url)
            }
            wv_home.currentUrl = url
            wv_home.loadUrl(url)
        }
    }

    // Inner class to handle video list callback
    inner class VideoListCallback : TWebView.VideoCallBack {
        override fun onVideosFound(videos: MutableList<VideoBean>?) {
            if (videos != null) {
                // A null result is ignored, so the previous list and button state stay as they
                // were.
                videoList = videos
                activity?.runOnUiThread { showDownloadButton() }
            }
        }
    }

    // Handle WebView back navigation
    fun goBackInWebView() {
        // The history list is trimmed by its last two entries after each back step. For example,
        // [A, B, C] becomes [A].
        if (wv_home.canGoBack()) {
            wv_home.goBack()
            if (hasHistory()) {
                val size = wv_home.historyUrls.size
                wv_home.historyUrls.removeAt(size - 1)
                wv_home.historyUrls.removeAt(size - 2)
            }
        } else if (hasHistory()) {
            // Without WebView history, the second-to-last entry is loaded and the last two are
            // removed. For example, [A, B, C] loads B and leaves [A].
            val size = wv_home.historyUrls.size
            val url = wv_home.historyUrls[size - 2]
            wv_home.historyUrls.removeAt(size - 1)
            wv_home.historyUrls.removeAt(size - 2)
            wv_home.loadUrl(url)
        }
    }

    // Check if WebView can navigate back
    fun canNavigateBack(): Boolean {
        // The synthetic view lookup yields null when the fragment's view is gone, so this returns
        // false then.
        if (wv_home == null) return false
        else return wv_home.canGoBack() || hasHistory()
    }

    fun hasHistory(): Boolean {
        if (wv_home == null) return false
        else {
            if (wv_home.historyUrls == null) return false
            // At least two entries are required because goBackInWebView reads and removes the
            // entry at size − 2.
            return wv_home.historyUrls.size > 1
        }
    }

    override fun onDestroyView() {
        // The banner is released and cleared so a new view starts without it. onPageFinished loads
        // a new one once the 300000 ms check passes.
        banner?.release()
        banner = null
        super.onDestroyView()
    }

    // Show resolution selection dialog
    private fun showResolutionDialog(data: List<VideoBean>) {
        val dialog = VideoResDialog()
        dialog.addVideos(data)
        dialog.show(fragmentManager!!, "VideoResDialog")
        dialog.setListener { name, quality, url, thumb, length, size, isHls, urls ->
            val urlList = arrayListOf<String>()
            if (isHls && (url.endsWith(".m3u8") || url.contains(".m3u8"))) {
                OkHttpClient().newCall(
                    Request.Builder()
                        .get()
                        .url("https://video.twimg.com$url")
                        .header("Access-Control-Request-Method", "GET")
                        .header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64)")
                        .header("Origin", "https://twitter.com")
                        .header("Accept-Encoding", "utf-8")
                        .build()
                ).enqueue(object : Callback {
                    // A failed playlist fetch starts no download for that choice and says so.
                    override fun onFailure(call: Call?, e: IOException?) {
                        activity?.runOnUiThread { ToastUtils.show(VideoApplication.appContext.getString(R.string.download_failed)) }
                    }
                    override fun onResponse(call: Call?, response: Response?) {
                        // The body is split on newlines and trailing empty lines are dropped. A
                        // null response or body gives an empty array, so urlList stays empty.
                        val m3u8 = response?.body()?.string()?.split(Regex("\n"))
                            ?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf()
                        // Collect the segment line that follows each #EXTINF tag
                        for (i in m3u8.indices) {
                            // For example, the lines "#EXTM3U", "#EXTINF:4.0," and "/s1.ts" give a
                            // urlList of ["/s1.ts"].
                            if (m3u8[i].startsWith("#EXTINF")) urlList.add(m3u8[i + 1])
                        }
                        // The fragment may have left its activity while the playlist was fetched.
                        (activity as MainActivity?)?.startDownload(name, quality, url, thumb, length, size, true, urlList)
                    }
                })
            } else {
                (activity as MainActivity).startDownload(name, quality, url, thumb, length, size, isHls, urls)
            }
        }
    }

    // Search and display resolutions
    private fun searchAndShowResolutions(input: String) {
        // The check is on the field, not the input; onClick passes that field's value as the input
        // anyway.
        if (TextUtils.isEmpty(vimeoConfigUrl)) return
        val subscription: Subscription = Observable
            .create<List<VideoBean>> { subscriber ->
                OkHttpClient().newCall(Request.Builder().get().url(input).build())
                    .enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) = subscriber.onError(e)
                        override fun onResponse(call: Call, response: Response) {
                            val responseStr = response.body()!!.string()
                            val vimeoVideoInfoModel = Gson().fromJson(responseStr, VimeoVideoInfoModel::class.java)
                            val list = mutableListOf<VideoBean>()
                            // One VideoBean is built per progressive file. Size and quality come
                            // from the file, while duration, thumbnail base, title and the rest
                            // come from the shared video object.
                            for (i in vimeoVideoInfoModel.request.files.progressive.indices) {
                                list.add(
                                    VideoBean(
                                        "",
                                        vimeoVideoInfoModel.request.files.progressive[i].url,
                                        vimeoVideoInfoModel.request.files.progressive[i].size,
                                        vimeoVideoInfoModel.video.duration,
                                        vimeoVideoInfoModel.video.thumbs.base,
                                        vimeoVideoInfoModel.video.title,
                                        "",
                                        vimeoVideoInfoModel.request.files.progressive[i].quality,
                                        false,
                                        "",
                                        mutableListOf()
                                    )
                                )
                            }
                            // Only onNext is emitted, and onCompleted is never called, so the
                            // observer receives the list once.
                            subscriber.onNext(list)
                        }
                    })
            }
            .compose(SchedulerTransformer.getInstance<List<VideoBean>>())
            .subscribe(object : Observer<List<VideoBean>> {
                override fun onError(e: Throwable) {}
                override fun onCompleted() {}
                override fun onNext(videoBeans: List<VideoBean>) {
                    (activity as BaseActivity).dismissActingDialog()
                    val dialog = VideoResDialog()
                    dialog.addVideos(videoBeans)
                    dialog.show(fragmentManager!!, "VideoResDialog")
                    dialog.setListener { name, quality, url, thumb, length, size, isHls, urls ->
                        (activity as MainActivity).startDownload(name, quality, url, thumb, length, size, isHls, arrayListOf())
                    }
                }
            })
        (activity as MainActivity).addSubscription(subscription)
    }
}
