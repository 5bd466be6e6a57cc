/*
 * Feeds a RecyclerView with a list of DownloadModel rows and, when a cached native ad is set, one
 * extra ad header row at position 0. Callers push changes through the add, mark, update and remove
 * methods. These match rows by model name, change status or sizes in place, and notify the
 * RecyclerView. A status 4097 change in addOrUpdateDownloadModel is sent with a payload, so only
 * the progress views are redrawn. Every list index shifts by one while currentAd is non-null, so
 * the notify calls, onBindViewHolder and getItemCount all check it. Thumbnail and cancel taps
 * reach the host through OnItemClickListener, while a tap on the row itself opens the file with an
 * ACTION_VIEW intent.
 */
package com.alrilio.downloader.videodownloader.video.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alrilio.downloader.videodownloader.video.VideoApplication
import com.alrilio.downloader.videodownloader.video.ad.AdFrameLayout
import com.alrilio.downloader.videodownloader.video.widget.SimpleProgress
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import unnamed.CachedAd
import unnamed.DownloadInfo
import unnamed.DownloadModel
import unnamed.FbNativeAd
import unnamed.FileUtils
import unnamed.NativeAdRenderer
import unnamed.R
import unnamed.ToastUtils
import java.io.File

class DownloadingResAdapter(val context: Context) : RecyclerView.Adapter<DownloadingResAdapter.ViewHolder>() {
    /**
     * Nullable but starts as an empty list. setDownloadModels stores the caller's list itself, so
     * later adds and removes made here change that same list.
     */
    private var downloadModels: MutableList<DownloadModel>? = ArrayList()
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * View type codes: with an ad set, position 0 uses headerViewType and every other position
     * uses itemViewType.
     */
    private val itemViewType = 1
    private val headerViewType = 0
    /**
     * The ad shown in the header row; whether it is null alone decides if list positions are
     * offset by one.
     */
    private var currentAd: CachedAd? = null

    /**
     * Host callbacks. The thumbnail listener picks stopped or downloading by status, and the
     * cancel icon reports the name. onListEmpty is called only from removeDownloadModel.
     */
    interface OnItemClickListener {
        fun onStoppedItemClick(downloadModel: DownloadModel)
        fun onDownloadingItemClick(url: String)
        fun onCancelItemClick(url: String)
        fun onListEmpty()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    fun setDownloadModels(downLoaderModels: ArrayList<DownloadModel>) {
        this.downloadModels = downLoaderModels
        notifyDataSetChanged()
    }

    /**
     * Looks up the row by name. A status 4097 update copies downloadedSize into the existing model
     * and refreshes just that row with the status as payload, which routes to updateProgress
     * instead of a full bind. The notified position adds one when an ad header is present, e.g. a
     * match at index 2 notifies position 3. With no name match, the model is appended and the
     * whole list is refreshed.
     */
    fun addOrUpdateDownloadModel(downLoaderModel: DownloadModel) {
        if (downloadModels != null) {
            for (i in 0 until downloadModels!!.size) {
                val model = downloadModels!![i]
                if (model.name != null && model.name == downLoaderModel.name) {
                    if (downLoaderModel.status == 4097) {
                        model.downloadedSize = downLoaderModel.downloadedSize
                        model.status = 4097

                        if (currentAd != null) {
                            notifyItemChanged(i + 1, downLoaderModel.status)
                        } else {
                            notifyItemChanged(i, downLoaderModel.status)
                        }
                        return
                    }

                }
            }
            downloadModels!!.add(downLoaderModel)
            notifyDataSetChanged()
        }
    }

    /**
     * Sets status 4115 on the first row with the same name and stops; if no row matches, the given
     * model is appended. Both paths refresh the whole list.
     */
    fun markModelWaiting(downloadModel: DownloadModel?) {
        if (downloadModels != null) {
            val length = downloadModels!!.size
            for (i in 0 until length) {
                val model = downloadModels!![i]
                val url = model.name
                if (url == downloadModel!!.name) {
                    model.status = 4115
                    notifyDataSetChanged()
                    return
                }
            }
            downloadModels!!.add(downloadModel!!)
            notifyDataSetChanged()

        }
    }

    /**
     * Sets status 4097 on each row with the same name and copies its totalSize from the given
     * model; a null argument does nothing.
     */
    fun updateModelStatusAndSize(downloadModel: DownloadModel?) {
        if (downloadModel == null)
            return
        if (downloadModels != null) {
            val length = downloadModels!!.size
            for (i in 0 until length) {
                val model = downloadModels!![i]
                val url = model.name
                if (url == downloadModel.name) {
                    model.status = 4097
                    model.totalSize = downloadModel.totalSize
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Sets status 4099 on every model with a matching name. Unlike markModelWaiting, nothing is
     * appended when no name matches.
     */
    fun markModelStopped(downloadModel: DownloadModel?) {
        if (downloadModel == null)
            return
        val downloadModels = this.downloadModels
        val length = downloadModels!!.size
        for (i in 0 until length) {
            val model = downloadModels[i]
            val url = model.name
            if (url == downloadModel.name) {
                model.status = 4099
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Removes the first row whose name matches. Returning right away keeps the loop, whose bound
     * was read before the removal, from indexing past the shortened list.
     */
    fun removeDownloadModel(downloadModel: DownloadModel?) {
        if (downloadModel == null)
            return
        val downloadModels = this.downloadModels
        val length = downloadModels!!.size
        for (i in 0 until length) {
            val model = downloadModels[i]
            val url = model.name
            if (url == downloadModel.name) {
                downloadModels.removeAt(i)
                notifyDataSetChanged()
                // When that removal leaves the list empty, the host is told through onListEmpty.
                if (onItemClickListener != null && this.downloadModels != null && downloadModels.size == 0) {
                    val onItemClickListener = this.onItemClickListener
                    onItemClickListener?.onListEmpty()
                }
                return
            }
        }
    }


    /**
     * Empties the list in place; unlike removeDownloadModel, it does not call onListEmpty.
     */
    fun clearDownloadModels() {
        if (downloadModels == null) {
            return
        }
        downloadModels?.clear()
        notifyDataSetChanged()
    }

    /**
     * Names of rows with status 4097 or 4115, the same two statuses that bindModel draws with the
     * pause drawable.
     */
    val activeModelNames: List<String> get() {
        val activeModelNames = ArrayList<String>()
        if (downloadModels != null) {
            val length = downloadModels!!.size
            for (i in 0 until length) {
                val downLoaderModel = downloadModels!![i]
                if (downLoaderModel.status == 4097
                        || downLoaderModel.status == 4115) {
                    activeModelNames.add(downLoaderModel.name!!)
                }
            }
        }
        return activeModelNames
    }

    // do not include hidden files
    val stoppedTasks: List<DownloadInfo>
        get() {
            // Builds a new DownloadInfo for each status 4099 row, copying url, title, thumbnail,
            // folder path, name, mime type and total size; downloadedSize is not copied.
            val tasks = ArrayList<DownloadInfo>()
            if (downloadModels != null) {
                val length = downloadModels!!.size
                for (i in 0 until length) {
                    val downLoaderModel = downloadModels!![i]
                    if (downLoaderModel.status == 4099) {
                        if (!downLoaderModel.isHidden) {
                            val task = DownloadInfo()
                            task.url = downLoaderModel.url
                            task.title = downLoaderModel.title
                            task.thumbnailUrl = downLoaderModel.thumbnailUrl
                            task.filePath = downLoaderModel.filePath
                            task.name = downLoaderModel.name
                            task.mimeType = downLoaderModel.mimeType
                            task.totalSize = downLoaderModel.totalSize
                            tasks.add(task)
                        }
                    }
                }
            }
            return tasks
        }


    /**
     * Every row's name in list order, whatever its status.
     */
    val allModelNames: List<String>
        get() {
            val allModelNames = ArrayList<String>()
            if (downloadModels != null) {
                val length = downloadModels!!.size
                for (i in 0 until length) {
                    val downLoaderModel = downloadModels!![i]
                    val name = downLoaderModel.name
                    allModelNames.add(name!!)
                }
            }
            return allModelNames
        }

    override fun getItemViewType(position: Int): Int {
        if (currentAd != null) {
            return if (position == 0) {
                headerViewType
            } else
                itemViewType
        } else
            return itemViewType
    }

    /**
     * Releases any previous ad before taking the new one. It then refreshes everything, because
     * the header row may now appear and shift every model down one position.
     */
    fun setCurrentAd(adCurrent: CachedAd) {
        if (currentAd != null) {
            currentAd?.release()
        }
        currentAd = null
        currentAd = adCurrent
        notifyDataSetChanged()
    }

    fun getCurrentAd(): CachedAd? {
        return currentAd
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadingResAdapter.ViewHolder {
        val view: View
        if (headerViewType == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_downloading_ad_header, parent, false)
        } else
            view = LayoutInflater.from(context).inflate(R.layout.item_downloading_res, parent, false)
        return ViewHolder(view)
    }

    /**
     * Maps adapter positions back to list indexes: with an ad, position 0 binds the ad and
     * position n binds model n-1.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (currentAd == null) {
            holder.bindModel(downloadModels!![position], position)
        } else if (position == 0) {
            holder.bindAdSection();
        } else {
            holder.bindModel(downloadModels!![position - 1], position - 1)
        }
    }

    /**
     * The payload calls in addOrUpdateDownloadModel arrive here with a non-empty list. They
     * refresh only the progress views and leave the icon, thumbnail and listeners as last bound.
     * An empty payload list falls back to the full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            val index = if (currentAd != null) position - 1 else position
            holder.updateProgress(downloadModels!![index], index)
        } else
            onBindViewHolder(holder, position)
    }

    /**
     * Row count plus one for the ad header when currentAd is set; a null list counts as zero rows.
     */
    override fun getItemCount(): Int {
        var extra = 0
        val count = (if (downloadModels != null) downloadModels!!.size else extra)
        if (currentAd != null) {
            extra = 1
            return count + extra
        } else {
            return count + extra
        }
    }

    /**
     * One holder class serves both layouts; onBindViewHolder decides whether bindModel or
     * bindAdSection fills it.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindModel(downLoaderModel: DownloadModel, position: Int) {

            val tvTitle = itemView.findViewById<TextView>(R.id.tv_name)

            tvTitle.text = downLoaderModel.name

            // Status icon: 4097 or 4115 get the pause drawable and 4099 gets the start drawable.
            // Any other status clears the background with resource 0.
            if (downLoaderModel.status == 4097 || downLoaderModel.status == 4115) {
                itemView.findViewById<ImageView>(R.id.iv_status).setBackgroundResource(R.drawable.vd_downloading_pause)
            } else if (downLoaderModel.status == 4099) {
                itemView.findViewById<ImageView>(R.id.iv_status).setBackgroundResource(R.drawable.vd_downloading_start)
            } else
                itemView.findViewById<ImageView>(R.id.iv_status).setBackgroundResource(0)

            // The same default icon shows while the thumbnail loads and when it fails to load.
            val requestOptions = RequestOptions()
            requestOptions.placeholder(R.drawable.vd_download_res_item_icon).error(R.drawable.vd_download_res_item_icon)

            // Glide is given the application instance, so the request follows the application
            // lifecycle rather than an activity's.
            val requestBuilder: RequestBuilder<Drawable> = Glide.with(VideoApplication.instance).load(downLoaderModel.thumbnailUrl).apply(requestOptions)

            requestBuilder.into(itemView.findViewById<ImageView>(R.id.iv_video_thumb))

            itemView.findViewById<ImageView>(R.id.iv_video_thumb).setOnClickListener(ThumbClickListener(downLoaderModel, this@ViewHolder))

            itemView.findViewById<ImageView>(R.id.iv_cancel_now).setOnClickListener(CancelClickListener(downLoaderModel, this@ViewHolder))

            // A zero total size would divide by zero below, so progress is drawn as 0 instead.
            if (downLoaderModel.totalSize == 0L) {
                itemView.findViewById<SimpleProgress>(R.id.sp_downloading).updateProgress(0f, "0")

                itemView.findViewById<TextView>(R.id.tv_progress).text =
                        "0" + "%" + context.getString(R.string.download_progress_suffix)

                // Rows with status 4115 show the download_waiting text in place of the
                // downloaded/total sizes.
                itemView.findViewById<TextView>(R.id.tv_size_progress).text = (if (downLoaderModel.status == 4115) VideoApplication.instance.getString(R.string.download_waiting) else
                    FileUtils.formatSize(downLoaderModel.downloadedSize) + "/" + FileUtils.formatSize(downLoaderModel.totalSize))
            } else {
                // Percent as a float, e.g. 512 of 2048 gives 512/2048*100 = 25.0. The label below
                // truncates it with toInt, so 25.9 would read 25%.
                itemView.findViewById<SimpleProgress>(R.id.sp_downloading).updateProgress(
                        downLoaderModel.downloadedSize * 1f / downLoaderModel.totalSize * 100f, "0")

                itemView.findViewById<TextView>(R.id.tv_progress).text = (downLoaderModel.downloadedSize * 1f / downLoaderModel.totalSize * 100f).toInt().toString() + "%" + context.getString(R.string.download_progress_suffix)

                itemView.findViewById<TextView>(R.id.tv_size_progress).text = (if (downLoaderModel.status == 4115) VideoApplication.instance.getString(R.string.download_waiting) else
                    FileUtils.formatSize(downLoaderModel.downloadedSize) + "/" + FileUtils.formatSize(downLoaderModel.totalSize))

            }

            // Tapping the row outside the thumbnail and cancel icon tries to open the downloaded
            // file.
            itemView.setOnClickListener(OpenFileClickListener(downLoaderModel))

        }

        /**
         * An FbNativeAd shows the ll_facebook block and binds into ad_layout_root. Any other ad
         * shows ll_admob and binds into ad_layout_root_admob. Either way the ad is used as a
         * NativeAdRenderer.
         */
        fun bindAdSection() {
            if (currentAd is FbNativeAd) {
                itemView.findViewById<LinearLayout>(R.id.ll_facebook).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.ll_admob).visibility = View.GONE
                bindNativeAd(currentAd as NativeAdRenderer, true, itemView.findViewById<AdFrameLayout>(R.id.ad_layout_root))
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_facebook).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_admob).visibility = View.VISIBLE
                bindNativeAd(currentAd as NativeAdRenderer, false, itemView.findViewById<AdFrameLayout>(R.id.ad_layout_root_admob))
            }
            // The close button releases and clears the ad. The full refresh then drops the header
            // row, so every model moves back up one position.
            itemView.findViewById<ImageView>(R.id.img_ad_close).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (currentAd != null) {
                        currentAd?.release()
                        currentAd = null
                        notifyDataSetChanged()
                    }
                }
            })
        }

        /**
         * Assigns the ad to the frame first, then binds each view id inside it; registration is
         * called only after all the bind calls.
         */
        fun bindNativeAd(ad: NativeAdRenderer, isFacebook: Boolean, adFrameLayout: AdFrameLayout) {
            adFrameLayout.ad = ad
            if (!isFacebook) {
                Log.i("VideoApplication", "native admob show")
                adFrameLayout.bindHeadline(R.id.txt_headline)
                adFrameLayout.bindBody(R.id.txt_body)
                adFrameLayout.bindCallToAction(R.id.native_button_full_install)
                adFrameLayout.bindImage(R.id.img, 0)
                adFrameLayout.bindIcon(R.id.item_ap_icon, 0)
                adFrameLayout.bindAdContainer(R.id.item_native_card)
                adFrameLayout.registerView()
            } else {
                Log.i("VideoApplication", "native facebook show")

                adFrameLayout.bindHeadline(R.id.tv_name)
                adFrameLayout.bindBody(R.id.txtDes)
                adFrameLayout.bindCallToAction(R.id.native_button)
                adFrameLayout.bindImage(R.id.iv_video_thumb, R.id.poster_container)
                adFrameLayout.bindIcon(R.id.iv_video_thumb_native, R.id.icon)
                adFrameLayout.bindAdContainer(R.id.ll_fb)

                // Only the call-to-action button is passed as a clickable view in this branch.
                val mAdButton = adFrameLayout.findViewById<View>(R.id.native_button)
                val clickableViews = ArrayList<View>()
                clickableViews.add(mAdButton)

                adFrameLayout.registerViews(clickableViews)
            }
        }

        /**
         * Payload-only refresh that redraws the progress bar and two texts but not the status
         * icon. Unlike bindModel, a zero total shows 0/0 sizes and never the waiting text.
         */
        fun updateProgress(downLoaderModel: DownloadModel, position: Int) {
            if (downLoaderModel.totalSize == 0L) {
                itemView.findViewById<SimpleProgress>(R.id.sp_downloading).updateProgress(0f, "0")

                itemView.findViewById<TextView>(R.id.tv_progress).text = "0%" + context.getString(R.string.download_progress_suffix)

                itemView.findViewById<TextView>(R.id.tv_size_progress).text = FileUtils.formatSize(0) + "/" + FileUtils.formatSize(0)

            } else {
                itemView.findViewById<SimpleProgress>(R.id.sp_downloading).updateProgress(downLoaderModel.downloadedSize * 1f / downLoaderModel.totalSize * 100f, "0")

                itemView.findViewById<TextView>(R.id.tv_progress).text = (downLoaderModel.downloadedSize * 1f / downLoaderModel.totalSize * 100f).toInt().toString() + "%" + context.getString(R.string.download_progress_suffix)

                itemView.findViewById<TextView>(R.id.tv_size_progress).text = FileUtils.formatSize(downLoaderModel.downloadedSize) + "/" + FileUtils.formatSize(downLoaderModel.totalSize)

            }

        }

        inner class ThumbClickListener(var downloadModel: DownloadModel, var holder: ViewHolder) : View.OnClickListener {


            /**
             * Status 4099 passes the whole model and status 4097 only its name; any other status,
             * such as 4115, is ignored.
             */
            override fun onClick(v: View) {
                if (onItemClickListener != null) {
                    if (downloadModel.status == 4099) {
                        onItemClickListener?.onStoppedItemClick(downloadModel)
                    } else if (downloadModel.status == 4097) {
                        onItemClickListener?.onDownloadingItemClick(downloadModel.name!!)
                    }
                }
            }
        }

        inner class CancelClickListener(var downloadModel: DownloadModel, var holder: ViewHolder) : View.OnClickListener {

            /**
             * Reports the model's name whatever its status.
             */
            override fun onClick(v: View) {
                if (onItemClickListener != null) {
                    onItemClickListener?.onCancelItemClick(downloadModel.name!!)
                }

            }
        }

        private inner class OpenFileClickListener(var mCurrentModel: DownloadModel?) : View.OnClickListener {

            override fun onClick(view: View) {
                // Without a folder path there is nothing to open, so the tap is ignored.
                if (TextUtils.isEmpty(mCurrentModel?.filePath))
                    return

                // filePath holds the folder; the file in it carries the model's name.
                val path = File(mCurrentModel?.filePath?.trim(), mCurrentModel?.name).path
                // The extension is taken from the file's path. If the extension is unknown the
                // intent is typed as a video.
                val extension = MimeTypeMap.getFileExtensionFromUrl(path)
                // E.g. a file named clip.mp4 gives extension mp4 and type video/mp4.
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "video/*"
                val intent = Intent(Intent.ACTION_VIEW)
                // Needed because startActivity is later called on the application instance, which
                // is not an Activity context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.packageName + ".FileProvider", File(path)), mimeType)
                } else {
                    intent.setDataAndType(Uri.fromFile(File(path)), mimeType)
                }

                // Checking for a handler first avoids ActivityNotFoundException; with no handler,
                // a toast is shown instead.
                if (intent.resolveActivity(VideoApplication.instance.packageManager) != null) {
                    VideoApplication.instance.startActivity(intent)
                } else {
                    ToastUtils.show("You don't have an Application to open it!")
                }
            }
        }
    }
}
