/*
 * Lists finished downloads from DownloadDbManager in a RecyclerView and lets the user rename,
 * delete or copy the path of a single item, or select several items and delete them. Every change
 * ends by calling loadDownloads again. loadDownloads builds the list in an Rx Observable and then
 * either fills the adapter or shows an empty view. A broadcast receiver and UiHandler also trigger
 * reloads from outside the fragment. The text of tv_title doubles as the selection-mode flag: it
 * reads text_title_name in select mode and text_empty_down otherwise. A native ad for
 * DOWNLOADED_NATIVE can be placed in the adapter and suppresses the empty view.
 */
package com.alrilio.downloader.videodownloader.video.ui.fragment

import android.app.Activity
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewStub
import com.alrilio.downloader.videodownloader.video.R
import com.alrilio.downloader.videodownloader.video.VideoApplication
import com.alrilio.downloader.videodownloader.video.adapter.DownloadedResAdapter
import com.alrilio.downloader.videodownloader.video.base.BaseFragment
import com.alrilio.downloader.videodownloader.video.receiver.UpdateUIReceiver
import com.alrilio.downloader.videodownloader.video.ui.MainActivity
import com.alrilio.downloader.videodownloader.video.ui.dialog.CopyPathDialog
import com.alrilio.downloader.videodownloader.video.ui.dialog.DeleteVideoDialog
import com.alrilio.downloader.videodownloader.video.ui.dialog.DownloadedMenuDialog
import com.alrilio.downloader.videodownloader.video.ui.dialog.RenameVideoDialog
import kotlinx.android.synthetic.main.layout_fragment_downloaded.*
import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import unnamed.AdConfigManager
import unnamed.AdListenerAdapter
import unnamed.AdPosition
import unnamed.CachedAd
import unnamed.DownloadDbManager
import unnamed.DownloadModel
import unnamed.FileUtils
import unnamed.SchedulerTransformer
import unnamed.daysSinceFirstUse

class DownLoadedFragment : BaseFragment(), View.OnClickListener {
    /**
     * 适配器
     */
    private var adapter: DownloadedResAdapter? = null

    /**
     *空布局
     */
    private var emptyView: View? = null

    /**
     * Registered in registerReceiver and unregistered in onDestroy, always on the host activity.
     */
    private var receiver: UpdateUIReceiver? = null

    /**
     * Must be created before registerReceiver runs, because the receiver is constructed with this
     * handler.
     */
    private lateinit var uiHandler: UiHandler

    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_downloaded
    }

    override fun initViews() {
    }

    override fun initData() {
    }

    override fun initListeners() {
        uiHandler = UiHandler(activity as Activity)
        rv_downloaded.layoutManager = LinearLayoutManager(this.activity).apply {
            `orientation` = RecyclerView.VERTICAL
        }
        adapter = DownloadedResAdapter(this.activity!!)
        rv_downloaded.adapter = adapter

        // The menu callback receives the tapped view, file path, url, name and thumbnail of one
        // downloaded item.
        adapter!!.setItemMenuListener { sourceView, filePath, url, name, thumb ->
            val location = IntArray(2)
            // location[1] is the view's y position in window coordinates. It is used to place the
            // menu dialog next to the item.
            sourceView.getLocationInWindow(location)
            var f = DownloadedMenuDialog()
            f.setY(location[1])
            f.show(fragmentManager!!, "menu")
            f.setListener(object : DownloadedMenuDialog.OnMenuListener {
                override fun onRename() {
                    var dialog = RenameVideoDialog()
                    dialog.setOldName(name)
                    dialog.show(activity!!.supportFragmentManager, "rename")
                    dialog.setListener(object : RenameVideoDialog.OnRenameListener {
                        override fun onRename(name: String, newName: String) {
                            renameDownload(filePath, name, newName)
                        }
                    })
                }

                // Only delete dismisses the menu here. Rename and copy path open a second dialog
                // on top of it.
                override fun onDelete() {
                    deleteDownload(filePath, name)
                    f.dismiss()
                }

                override fun onCopyPath() {
                    var dialog = CopyPathDialog()
                    dialog.setImageUrl(thumb)
                    dialog.setName(name)
                    dialog.setPath(filePath)
                    dialog.show(activity!!.supportFragmentManager, "copy")
                }
            })
        }
        fl_delete.setOnClickListener(this)
        fl_select.setOnClickListener(this)
        tv_title.setOnClickListener(this)
        // Order matters: the list is loaded first, and registerReceiver relies on uiHandler
        // created above.
        loadDownloads()
        registerReceiver()
        loadNativeAd()

    }

    /**
     * Requests a native ad for the downloaded page. The ad is always cached when the adapter
     * exists, but it is placed into the list only if MainActivity reports page 2 as the current
     * page.
     */
    fun loadNativeAd() {
        Log.i("VideoApplication", "native start")
        AdConfigManager.loadAd(VideoApplication.appContext,
            AdPosition.DOWNLOADED_NATIVE,
            daysSinceFirstUse(),
            object : AdListenerAdapter() {
                override fun onAdLoaded(ad: CachedAd, cached: Boolean) {
                    if (adapter != null) {
                        AdConfigManager.cacheAd(ad, AdPosition.DOWNLOADED_NATIVE)
                        // The safe cast gives null when the host is not MainActivity. The
                        // comparison is then false, and the ad is only cached.
                        if ((activity as? MainActivity)?.getCurrentPage() == 2) {
                            adapter?.replaceAd(ad)
                        }
                    }
                    Log.i("VideoApplication", "native get")
                }

                override fun onAdShown(ad: CachedAd) {
                    super.onAdShown(ad)
                }

                override fun onAdFailed(error: String) {
                    super.onAdFailed(error)
                    Log.i("VideoApplication", "native err:" + error)
                }
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_delete -> {
                // The title text decides the action. In select mode, the delete button confirms
                // deletion of the selected items. Otherwise it switches the list into select mode.
                if (tv_title.text == activity!!.getString(R.string.text_title_name)) {
                    val downloadModels = adapter?.getSelectedModels()
                    // An empty selection opens no dialog.
                    if (downloadModels!!.isEmpty()) {
                        return
                    }
                    var deleteDialog = DeleteVideoDialog()
                    deleteDialog.setTitle("Make sure to delete the selected " + downloadModels?.size + " video's？")
                    deleteDialog.setDownloads(downloadModels)
                    deleteDialog.show(activity!!.supportFragmentManager, "delete")
                    deleteDialog.setListener(object : DeleteVideoDialog.OnDeleteListener {
                        override fun onDelete() {
                            // After the dialog deletes the chosen downloads, the list is rebuilt
                            // from the database.
                            loadDownloads()
                        }
                    })
                } else {
                    // Select mode is not entered when there are no items.
                    if (adapter != null && adapter!!.getItemCount() == 0) {
                        return
                    }
                    adapter?.setSelectMode(true)
                    tv_title.text = activity!!.getString(R.string.text_title_name);
                    fl_select.visibility = View.VISIBLE
                }

            }
            R.id.tv_title -> {
                // Tapping the title leaves select mode. Restoring this text is what makes the next
                // delete tap enter select mode again.
                tv_title.text = activity!!.getString(R.string.text_empty_down)
                fl_select.visibility = View.GONE
                adapter?.setSelectMode(false)
            }
            R.id.fl_select -> {
                // The icon is chosen from the selection state before toggleSelectAll runs.
                if (adapter!!.hasUnselectedItems()) {
                    iv_select.setBackgroundResource(R.drawable.ic_btn_select_not_select)
                } else {
                    iv_select.setBackgroundResource(R.drawable.ic_btn_select)
                }
                adapter?.toggleSelectAll()
            }
        }
    }

    /**
     * 显示空布局
     */
    private fun showEmptyView() {
        // When the adapter holds an ad, the empty view is left unchanged so the ad stays visible.
        if (adapter != null && adapter!!.getAd() != null) {

        } else if (emptyView == null) {
            // A ViewStub can be inflated only once, so the inflated view is kept. Later calls only
            // change its visibility.
            emptyView = view!!.findViewById<ViewStub>(R.id.vb_empty_video).inflate()
            emptyView!!.visibility = View.VISIBLE
        } else {
            emptyView!!.visibility = View.VISIBLE
        }
    }

    private fun formatDate(time: Long): String {
        Log.i("VideoApplication", "getDate: " + time)
        // Formats epoch milliseconds in the default time zone. For example, 0 gives 1970-01-01
        // when the zone is UTC.
        return SimpleDateFormat("yyyy-MM-dd").format(Date(time))
    }

    private fun loadDownloads() {
        // Builds the list of finished tasks from every task in DownloadDbManager. A null task list
        // gives an empty result.
        Observable.create<Any>(object : Observable.OnSubscribe<Any> {
            override fun call(subscriber: Subscriber<in Any>) {
                val downloadedModels = ArrayList<DownloadModel>()
                val allTasks = DownloadDbManager.getInstance(this@DownLoadedFragment.activity).getAllTasks()
                if (allTasks != null) {
                    for (i in allTasks.indices) {
                        val task = allTasks[i]
                        // 4103: status of a finished download
                        if (task.getStatus() == 4103) {
                            val downloadedModel = DownloadModel()
                            downloadedModel.setFilePath(allTasks[i].getFilePath())
                            downloadedModel.setName(allTasks[i].getName())
                            downloadedModel.setDate(formatDate(allTasks[i].getCreateTime()))
                            downloadedModel.setSize(allTasks[i].getSize())
                            downloadedModel.setUrl(allTasks[i].getUrl())
                            downloadedModel.setThumb(allTasks[i].getThumb())
                            downloadedModel.setTaskId(allTasks[i].getTaskId())
                            downloadedModel.setDuration(allTasks[i].getDuration())
                            downloadedModels.add(downloadedModel)
                        }
                    }
                }
                // Exactly one list is emitted. It is empty when no task has the finished status.
                subscriber.onNext(downloadedModels)
            }


        }).delay(400, TimeUnit.MILLISECONDS, Schedulers.computation())
            .compose(SchedulerTransformer.getInstance())
            .subscribe(object : Observer<Any> {
                override fun onNext(data: Any) {
                    // An empty result clears the adapter and resets the title and select button.
                    // Any select mode is also turned off, so the title flag stays in step with the
                    // adapter.
                    if ((data as List<*>).isEmpty()) {
                        showEmptyView()
                        if (adapter != null) {
                            adapter?.clear()
                        }
                        tv_title.setText(activity!!.getString(R.string.text_empty_down))
                        fl_select.visibility = View.GONE
                        if (adapter != null) {
                            adapter?.setSelectMode(false)
                        }
                    } else {
                        if (adapter != null) {
                            // The emitted value is the ArrayList built in call, so this cast
                            // matches it.
                            adapter?.setDownloadedModels(data as ArrayList<DownloadModel>)
                        }
                        hideEmptyView()
                    }
                }

                override fun onCompleted() {

                }

                override fun onError(throwable: Throwable) {

                }

            }).also { (activity as MainActivity).addSubscription(it) }

    }

    /**
     * 隐藏空布局
     */
    fun hideEmptyView() {
        // Before the stub has been inflated, there is nothing to hide.
        if (emptyView == null) {
            return
        }
        if (emptyView?.visibility == View.VISIBLE) {
            emptyView?.visibility = View.GONE
        }
    }

    private fun registerReceiver() {
        // Broadcasts with this action go to UpdateUIReceiver. The receiver holds uiHandler, whose
        // handleMessage reloads the list.
        val intentFilter = IntentFilter("com.alrilio.downloader.videodownloader.video.UI")
        receiver = UpdateUIReceiver(uiHandler)
        activity!!.registerReceiver(receiver, intentFilter)
    }

    /**
     * 删除下载
     */
    private fun deleteDownload(filePath: String, name: String) {
        // Deletes the file first, then the database task matched by name. After 800 ms it reloads
        // the list.
        Observable.create<Any>(object : Observable.OnSubscribe<Any> {
            override fun call(subscriber: Subscriber<in Any>) {
                FileUtils.deleteFile(File(filePath))
                DownloadDbManager.getInstance(activity).deleteTask(name)
                subscriber.onNext(0)
            }

        }).delay(800, TimeUnit.MILLISECONDS, Schedulers.computation())
            .compose(SchedulerTransformer.getInstance())
            .subscribe(object : Observer<Any> {
                override fun onNext(data: Any) {
                    loadDownloads()
                }

                override fun onCompleted() {

                }

                override fun onError(throwable: Throwable) {

                }

            }).also {
                (activity as MainActivity).addSubscription(it)

            }
    }

    /**
     * 重命名视频
     */
    private fun renameDownload(filePath: String, name: String, newName: String) {
        Observable.create<Any>(object : Observable.OnSubscribe<Any> {
            override fun call(subscriber: Subscriber<in Any>) {
                // Renames the file, then renames the database task found by its old name. After
                // 800 ms it reloads the list.
                FileUtils.renameFile(File(filePath), newName)
                DownloadDbManager.getInstance(activity).renameTask(name, newName)
                subscriber.onNext(0)
            }

        }).delay(800, TimeUnit.MILLISECONDS, Schedulers.computation())
            .compose(SchedulerTransformer.getInstance())
            .subscribe(object : Observer<Any> {
                override fun onNext(data: Any) {
                    loadDownloads()
                }

                override fun onCompleted() {

                }

                override fun onError(throwable: Throwable) {

                }

            }).also {
                (activity as MainActivity).addSubscription(it)
            }
    }

    override fun onDestroy() {
        // This unregisters the receiver registered in initListeners on the same activity.
        activity!!.unregisterReceiver(receiver)
        super.onDestroy()
    }


    /**
     * The handler is an inner class so it can call the fragment's loadDownloads. A Handler built
     * with no arguments binds to the looper of the thread that constructs it, which is the thread
     * running initListeners.
     */
    inner class UiHandler(activity: Activity) : Handler() {
        private val activityRef: WeakReference<Activity> = WeakReference<Activity>(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // 277: request to reload the downloaded list
                277 -> {
                    loadDownloads()
                }
            }
        }
    }
}
