/*
 * Shows the download tasks that are not finished in a vertical RecyclerView and keeps that list in
 * step with the download service and the database. `initListeners` does all the setup in order: it
 * creates the handler, registers the broadcast receiver that feeds the handler, builds the
 * adapter, loads the stored tasks off the click path and requests a native ad. User actions on
 * rows and in the menu dialog go to `MainActivity` (pause, cancel, add) or delete database rows
 * directly. Progress then comes back as handler messages that edit single adapter rows. The
 * adapter and the lazily inflated empty view are the state shared by the load, click and handler
 * paths.
 */
package com.alrilio.downloader.videodownloader.video.ui.fragment

import android.app.Activity
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewStub
import com.alrilio.downloader.videodownloader.R
import com.alrilio.downloader.videodownloader.video.VideoApplication
import com.alrilio.downloader.videodownloader.video.adapter.DownloadingResAdapter
import com.alrilio.downloader.videodownloader.video.base.BaseFragment
import com.alrilio.downloader.videodownloader.video.receiver.UpdateUIReceiver
import com.alrilio.downloader.videodownloader.video.ui.MainActivity
import com.alrilio.downloader.videodownloader.video.ui.dialog.DownloadingMenuDialog
import kotlinx.android.synthetic.main.fragment_downloading.*
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import unnamed.AdConfigManager
import unnamed.AdListenerAdapter
import unnamed.AdPosition
import unnamed.CachedAd
import unnamed.DownloadDbManager
import unnamed.DownloadInfo
import unnamed.DownloadManager
import unnamed.DownloadModel
import rx.Observable
import rx.Observer
import unnamed.SchedulerTransformer
import rx.schedulers.Schedulers
import unnamed.ToastUtils
import unnamed.daysSinceFirstUse

class DownLoadingFragment : BaseFragment() {

    /**
     * Stays null until `initListeners` runs, so every use goes through a safe call.
     */
    private var adapter: DownloadingResAdapter? = null
    /**
     * Assigned in `initListeners` before `registerUpdateReceiver` reads it; reading it earlier
     * throws `UninitializedPropertyAccessException`.
     */
    private lateinit var uiHandler: UiHandler
    private var updateReceiver: UpdateUIReceiver? = null
    /**
     * Holds the view inflated from the `ViewStub`. A stub can be inflated only once, so later show
     * and hide calls reuse this reference.
     */
    private var emptyView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_downloading
    }

    override fun initViews() {

    }

    override fun initData() {

    }

    override fun initListeners() {

        // Must come before `registerUpdateReceiver()`, because the receiver is constructed with
        // this handler.
        uiHandler = UiHandler(activity as Activity)
        registerUpdateReceiver()

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_downloading.layoutManager = layoutManager
        adapter = DownloadingResAdapter(activity!!)
        rv_downloading.adapter = adapter
        adapter?.setOnItemClickListener(object : DownloadingResAdapter.OnItemClickListener {
            override fun onCancelItemClick(taskId: String) {
                // A task that is still downloading is cancelled through the service, which drops
                // its database row itself; a stopped task's row is deleted here.
                if (DownloadManager.getInstance(activity).isDownloading(taskId)) {
                    (activity as MainActivity).cancelDownload(taskId)
                } else {
                    removeDownloadTask(taskId)
                }
            }

            override fun onDownloadingItemClick(taskId: String) {
                (activity as MainActivity).pauseDownload(taskId)
            }

            // A stopped task is restarted by copying its url, title, size, directory, file name,
            // mime type and thumbnail into a new `DownloadInfo`. That object is queued again
            // through `MainActivity`. Tasks flagged as not resumable stop here with a toast.
            override fun onStoppedItemClick(model: DownloadModel) {
                if (model.isNotResumable) {
                    ToastUtils.show("This task can not resume again!")
                    return
                }
                val downloadInfo = DownloadInfo()
                downloadInfo.setUrl(model.getUrl())
                downloadInfo.setTitle(model.getTitle())
                downloadInfo.setFileSize(model.getFileSize())
                downloadInfo.setDirectory(model.getDirectory())
                downloadInfo.setFileName(model.getFileName())
                downloadInfo.setMimeType(model.getMimeType())
                downloadInfo.setThumbnail(model.getThumbnail())
                (activity as MainActivity).addDownload(downloadInfo)
            }

            override fun onListEmpty() {
                showEmptyView()
            }
        })
        // Each tap creates and shows a new menu dialog. Its actions read the adapter's current
        // lists at the moment they are chosen.
        fl_menu.setOnClickListener {
            val dialog =
                DownloadingMenuDialog()
                    .apply {
                        show(this@DownLoadingFragment.activity!!.supportFragmentManager, "test")
                        setListener(object : DownloadingMenuDialog.OnMenuListener {
                            override fun onPauseAll() {
                                (this@DownLoadingFragment.activity as MainActivity).pauseDownloads(adapter?.activeModelNames)
                            }

                            // Requeues the adapter's `stoppedTasks` through `MainActivity`.
                            override fun onStartAll() {
                                (this@DownLoadingFragment.activity as MainActivity).addDownloads(adapter?.stoppedTasks)
                            }

                            // Cancels every row the adapter holds. Each row is routed the same way
                            // as a single cancel in `removeDownloadTasks`.
                            override fun onCancel() {
                                adapter?.allModelNames?.let { it1 -> removeDownloadTasks(it1) }
                            }

                        })
                    }
        }
        // Runs after the adapter is attached, so the result of the load has a list to fill.
        loadData()
        loadNativeAd()
    }

    /**
     * Deletes the task's database row inside the observable. It then emits once after a 400 ms
     * delay and reloads the whole list, so the adapter matches the database again. The
     * subscription is handed to `MainActivity`.
     */
    private fun removeDownloadTask(taskId: String) {
        val subscription = Observable.create(Observable.OnSubscribe<Any>{
            DownloadDbManager.getInstance(activity).deleteTask(taskId)
            it.onNext(0)
        })
            .delay(400, TimeUnit.MILLISECONDS, Schedulers.computation())
            .compose(SchedulerTransformer.getInstance())
            .subscribe(object : Observer<Any> {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(t: Any) {
                    loadData()
                }
            })
        (activity as MainActivity).addSubscription(subscription)
    }

    /**
     * For each id: if the task is still downloading, it is cancelled through the activity;
     * otherwise its row is deleted. With three ids, of which one is active, that gives one cancel
     * and two delayed deletes. Each delete triggers its own `loadData`.
     */
    private fun removeDownloadTasks(taskIds: List<String>) {
        for (i in 0 until taskIds.size) {
            if (DownloadManager.getInstance(activity).isDownloading(taskIds[i])) {
                (activity as MainActivity).cancelDownload(taskIds[i])
            } else {
                removeDownloadTask(taskIds[i])
            }
        }
    }

    /**
     * While the adapter holds an ad, the ad row keeps the list visibly non-empty, so no
     * placeholder is shown.
     */
    private fun showEmptyView() {
        if (adapter?.getCurrentAd() != null) {
            return
        }
        if (emptyView == null) {
            // Inflated on the first call only. Later calls just toggle visibility.
            emptyView = view!!.findViewById<ViewStub>(R.id.vb_empty_video)
                .inflate()
        }
        emptyView?.visibility = View.VISIBLE
    }

    /**
     * Does nothing if the stub was never inflated or the view is already hidden.
     */
    fun hideEmptyView() {
        val emptyView = this.emptyView
        if (emptyView != null && emptyView.visibility == View.VISIBLE) {
            emptyView.visibility = View.GONE
        }
    }

    /**
     * The receiver listens for the fixed UI action on the activity. It passes what it receives to
     * `uiHandler`, and `onDestroy` unregisters it.
     */
    private fun registerUpdateReceiver() {
        val filter = IntentFilter("com.alrilio.downloader.videodownloader.video.UI")
        updateReceiver = UpdateUIReceiver(uiHandler)
        activity!!.registerReceiver(updateReceiver, filter)
    }

    /**
     * Rebuilds the full list from the download manager's records. Only records whose status equals
     * 4097 become models, and each model is given status 4099. Downloaded size comes from the
     * partial file on disk when it exists. For example, a 1,048,576-byte file yields a downloaded
     * size of 1048576; a missing file leaves the model's default.
     */
    private fun loadData() {
        val subscription = Observable.create<List<DownloadModel>>(Observable.OnSubscribe<List<DownloadModel>>{
            val modelList = arrayListOf<DownloadModel>()
            val downloadDatas = DownloadManager.getInstance(activity).getDownloadList()
            for (i in downloadDatas.indices) {
                if (downloadDatas[i].getStatus() == 4097) {
                    val model = DownloadModel()
                    model.setFileName(downloadDatas[i].getFileName())
                    model.setStatus(4099)
                    model.setTitle(downloadDatas[i].getTitle())
                    model.setDirectory(downloadDatas[i].getDirectory())
                    model.setMimeType(downloadDatas[i].getMimeType())
                    model.setFileSize(downloadDatas[i].getFileSize())
                    model.setUrl(downloadDatas[i].getUrl())
                    model.setThumbnail(downloadDatas[i].getThumbnail())
                    model.createTime = downloadDatas[i].getCreateTime()

                    val downloadFile =
                        File(downloadDatas[i].getDirectory(), downloadDatas[i].getFileName())
                    if (downloadFile.exists()) {
                        model.setDownloadedSize(downloadFile.length())
                    }

                    modelList.add(model)
                }
            }

            it.onNext(modelList)
        })
            .delay(400, TimeUnit.MILLISECONDS, Schedulers.computation())
            .compose(SchedulerTransformer.getInstance())
            .subscribe(object : Observer<Any> {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(t: Any) {
                    val models = t as List<DownloadModel>
                    // An empty result shows the placeholder and clears the adapter. Otherwise the
                    // adapter's list is replaced wholesale and the placeholder is hidden.
                    if (models.isEmpty()) {
                        showEmptyView()
                        adapter?.clearDownloadModels()
                    } else {
                        adapter?.setDownloadModels(t as ArrayList<DownloadModel>)
                        hideEmptyView()
                    }

                }
            })
        (activity as MainActivity).addSubscription(subscription)
    }

    /**
     * A loaded ad is always cached for this position. It is given to the adapter only when
     * `MainActivity` reports page 1 as current.
     */
    fun loadNativeAd() {
        AdConfigManager.instance.loadAd(VideoApplication.appContext, AdPosition.DOWNLOADING_NATIVE, daysSinceFirstUse(), object : AdListenerAdapter() {
            override fun onAdLoaded(ad: CachedAd, fromCache: Boolean) {
                AdConfigManager.instance.cacheAd(ad, AdPosition.DOWNLOADING_NATIVE)
                if ((activity as? MainActivity)?.getCurrentPage() == 1) {
                    adapter?.setCurrentAd(ad)
                }
            }

            override fun onAdShown(ad: CachedAd) {
                super.onAdShown(ad)
            }
        })
    }

    /**
     * `Handler()` binds to the `Looper` of the thread that constructs it in `initListeners`.
     * Messages therefore run on that thread and can touch the adapter and views.
     */
    inner class UiHandler(activity: Activity) : Handler() {
        private val activityRef = WeakReference<Activity>(activity)

        // message codes are the ones posted through UpdateUIReceiver
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each message carries a DownloadModel in obj. Every code except 276 hides the empty
            // view first, because a model is being added or still shown.
            when (msg.what) {
                272 -> {
                    hideEmptyView()
                    adapter?.markModelWaiting(msg.obj as DownloadModel)
                }
                273 -> {
                    hideEmptyView()
                    adapter?.updateModelStatusAndSize(msg.obj as DownloadModel)
                }
                274 -> {
                    hideEmptyView()
                    adapter?.addOrUpdateDownloadModel(msg.obj as DownloadModel)
                }
                275 -> {
                    hideEmptyView()
                    adapter?.markModelStopped(msg.obj as DownloadModel)
                }
                // Removing a row never exposes the list, so the empty view is left as it is. An
                // emptied list is reported through `onListEmpty` instead.
                276 -> {
                    adapter?.removeDownloadModel(msg.obj as DownloadModel)
                }
                277 -> {
                    hideEmptyView()
                    adapter?.removeDownloadModel(msg.obj as DownloadModel)
                }
            }
        }
    }

    /**
     * Undoes the registration made in `registerUpdateReceiver`. This runs before
     * `super.onDestroy()` while the activity is still attached.
     */
    override fun onDestroy() {
        activity!!.unregisterReceiver(updateReceiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
