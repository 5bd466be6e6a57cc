/*
 * Shows downloaded videos in a RecyclerView, with an optional cached native ad row at position 0.
 * When an ad is held, getItemCount, getItemViewType and bindItem all shift by one, so the model
 * index is the adapter position minus one. A SparseArray keyed by model index holds a checked flag
 * for each model. setDownloadedModels resets every flag to false, and rows in select mode toggle a
 * flag and then redraw. setItemMenuListener must be called before any menu icon is tapped, because
 * that lateinit field is read on the click.
 */
package com.alrilio.downloader.videodownloader.video.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alrilio.downloader.videodownloader.R
import com.alrilio.downloader.videodownloader.video.ad.AdFrameLayout
import unnamed.CachedAd
import unnamed.DownloadModel
import unnamed.FbNativeAd
import unnamed.FileUtils
import unnamed.NativeAdRenderer
import unnamed.ToastUtils
import java.io.File
import java.util.ArrayList

class DownloadedResAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setDownloadedModels gets a non-null list, and bindItem dereferences it with
     * !!. With no list and no ad, getItemCount returns 0, so nothing is bound.
     */
    private var downloadedModels: ArrayList<DownloadModel>? = null
    /**
     * When non-null, this ad takes adapter position 0 and pushes every model down by one row.
     */
    private var currentAd: CachedAd? = null
    /**
     * Stays 0, which differs from normalViewType (-1). createItemHolder compares against it to
     * choose the ad layout.
     */
    private var adViewType = 0

    private var selectMode: Boolean = false

    private val normalViewType = -1

    private lateinit var itemMenuListener: (View, String, String, String, String) -> Unit

    /**
     * Holds one checked flag for each model, keyed by model index rather than adapter position.
     */
    private val selection = SparseArray<Boolean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    /**
     * With an ad, only position 0 reports adViewType; without an ad, every row is a normal row.
     */
    override fun getItemViewType(position: Int): Int {
        currentAd?.let {
            return if (position == 0) return adViewType else normalViewType
        }
        return normalViewType
    }

    /**
     * For example, 5 models plus an ad gives 6 rows.
     */
    override fun getItemCount(): Int {
        var real = downloadedModels?.size ?: 0
        currentAd?.let {
            real += 1
        }
        return real
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        if (adViewType == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ad, parent, false)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_downloaded_res, parent, false)
        }
        return ViewHolder(view)
    }

    /**
     * For example, with an ad, i = 3 binds downloadedModels[2] and passes index 2 on for the
     * selection lookups.
     */
    fun bindItem(holder: ViewHolder, i: Int) {
        currentAd?.let {
            if (i == 0) {
                holder.bindAdView()
            } else {
                val model = downloadedModels!![i - 1]
                holder.bindModel(model, i - 1)
            }
        } ?: let {
            val model = downloadedModels!![i]
            holder.bindModel(model, i)
        }
    }

    /**
     * Redraws so that every row swaps its menu icon for the delete checkbox, or back again.
     */
    fun setSelectMode(mode: Boolean) {
        selectMode = mode
        notifyDataSetChanged()
    }

    /**
     * If any flag is false, all flags become true; otherwise all become false. For example, [true,
     * false] becomes [true, true], and the next call gives [false, false].
     */
    fun toggleSelectAll() {
        if (hasUnselectedItems()) {
            selectAll()
        } else {
            deselectAll()
        }
        notifyDataSetChanged()
    }

    /**
     * Returns false when the selection is empty, so toggleSelectAll then calls deselectAll on
     * nothing.
     */
    fun hasUnselectedItems(): Boolean {
        for (i in 0 until selection.size()) {
            if (!selection.valueAt(i)) {
                return true
            }
        }
        return false
    }

    /**
     * Writes keys 0 to size-1, the same keys that setDownloadedModels creates, so no new entries
     * appear.
     */
    private fun selectAll() {
        for (i in 0 until selection.size()) {
            selection.put(i, true)
        }
    }

    private fun deselectAll() {
        for (i in 0 until selection.size()) {
            selection.put(i, false)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Here position is the model index, not the adapter position.
         */
        fun bindModel(downLoaderModel: DownloadModel, position: Int) {

            itemView.findViewById<ImageView>(R.id.iv_item_menu).setOnClickListener(ItemMenuClickListener(downLoaderModel, this, position))

            if (selectMode) {
                itemView.findViewById<ImageView>(R.id.iv_item_menu).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_item_menu).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            }

            // valueAt reads by storage slot. Because the keys are 0..n-1 in ascending order, the
            // slot equals the key.
            if (selection.valueAt(position)) {
                itemView.findViewById<ImageView>(R.id.iv_delete).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vd_seleted_icon))
            } else {
                itemView.findViewById<ImageView>(R.id.iv_delete).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vd_unseleted_icon))
            }

            // Flips this model's flag, then redraws every row so the icon follows the new state.
            itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                if (selection.valueAt(position)) {
                    selection.put(position, false)
                } else {
                    selection.put(position, true)
                }
                notifyDataSetChanged()
            }

            itemView.findViewById<TextView>(R.id.tv_video_name).text = """${downLoaderModel.getFileName()}"""

            itemView.setOnClickListener(OpenVideoClickListener(downLoaderModel, this, position))

            val requestOptions = RequestOptions().placeholder(R.drawable.vd_download_res_item_icon).error(R.drawable.vd_download_res_item_icon)
            Glide.with(context).load(downLoaderModel.getThumbnail()).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.iv_video_thumb))

            itemView.findViewById<TextView>(R.id.tv_time_last).text = downLoaderModel.getDate()

            // A duration of zero is treated as an unknown length.
            if (downLoaderModel.getDuration() == 0) {
                itemView.findViewById<TextView>(R.id.tv_duration).text = "unknown"
            } else {
                // The duration is in seconds. For example, 125 shows as "02:05", 3725 shows as
                // "1:02:05", and a negative value shows as "00:00".
                val duration = downLoaderModel.getDuration()
                itemView.findViewById<TextView>(R.id.tv_duration).text = if (duration > 0) {
                    if (duration < 3600) {//xx:xx
                        String.format("%1\$02d:%2\$02d", duration / 60, duration % 60)
                    } else {
                        String.format("%1\$d:%2\$02d:%3\$02d", duration / 3600, duration % 3600 / 60, duration % 60)
                    }
                } else {
                    "00:00"
                }
            }

            itemView.findViewById<TextView>(R.id.tv_size_all).text = FileUtils.formatSize(downLoaderModel.getSize())
        }

        /**
         * Passes the path as directory/fileName. A null url, name or thumbnail is sent as an empty
         * string.
         */
        inner class ItemMenuClickListener(private val model: DownloadModel, private val holder: ViewHolder, private val position: Int) : View.OnClickListener {
            override fun onClick(v: View) {
                itemMenuListener?.invoke(v, "${model.getDirectory()}/${model.getFileName()}", model.getUrl()
                        ?: "", model.getFileName() ?: "", model.getThumbnail() ?: "")
            }
        }

        inner class OpenVideoClickListener(private val model: DownloadModel, private val holder: ViewHolder, private val position: Int) : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                val path = "${model.getDirectory()}/${model.getFileName()}"
                if (TextUtils.isEmpty(path)) {
                    return
                }
                intent.action = Intent.ACTION_VIEW
                val file = File(path)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val contentUri = FileProvider.getUriForFile(context, context.packageName + ".FileProvider", file)
                    intent.setDataAndType(contentUri, "video/*")
                } else {
                    val uri = Uri.fromFile(file)
                    // Below N, a plain file Uri is used, with NEW_TASK set on the intent.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setDataAndType(uri, "video/*")
                }
                // resolveActivity returns null when no app can handle the intent. Checking it
                // shows a toast instead of letting startActivity throw ActivityNotFoundException.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    ToastUtils.show("You don't have an Application to open it!")
                }
            }
        }

        /**
         * An FbNativeAd uses the Facebook layout; any other ad uses the AdMob layout. In both
         * cases the ad is cast to NativeAdRenderer.
         */
        fun bindAdView() {
            if (currentAd is FbNativeAd) {
                itemView.findViewById<LinearLayout>(R.id.ll_facebook).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.ll_admob).visibility = View.GONE
                showNativeAd(currentAd as NativeAdRenderer, true, itemView.findViewById(R.id.ad_layout_root))
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_facebook).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_admob).visibility = View.VISIBLE
                showNativeAd(currentAd as NativeAdRenderer, false, itemView.findViewById(R.id.ad_layout_root_admob))
            }
            // Releases the ad, clears the field and redraws. The count then drops by one and the
            // models move back to start at position 0.
            itemView.findViewById<ImageView>(R.id.img_ad_close).setOnClickListener {
                if (currentAd != null) {
                    currentAd?.release()
                    currentAd = null
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Points the ad frame at the view ids for each ad source. The AdMob path registers the
         * whole view through registerView, while the Facebook path registers only the
         * call-to-action button as clickable.
         */
        fun showNativeAd(ad: NativeAdRenderer, isFacebook: Boolean, adFrameLayout: AdFrameLayout) {
            adFrameLayout.ad = ad
            if (!isFacebook) {
                Log.i("VideoApplication", "native admob show")
                //admob class
                adFrameLayout.bindHeadline(R.id.ad_headline);
                adFrameLayout.bindBody(R.id.ad_body);
                adFrameLayout.bindCallToAction(R.id.ad_call_to_action);
                adFrameLayout.bindImage(R.id.ad_image, 0);
                adFrameLayout.bindIcon(R.id.ad_icon, 0);
                adFrameLayout.bindAdContainer(R.id.ad_container)
                adFrameLayout.registerView()
            } else {
                Log.i("VideoApplication", "native facebook show")
                //facebook class
                adFrameLayout.bindHeadline(R.id.tv_video_name);
                adFrameLayout.bindBody(R.id.ad_body_f);
                adFrameLayout.bindCallToAction(R.id.ad_call_to_action_f);
                adFrameLayout.bindImage(R.id.ad_image_f, R.id.ad_choices_f);
                adFrameLayout.bindIcon(R.id.ad_icon_f, com.facebook.ads.R.id.ad_icon_image_view)
                adFrameLayout.bindAdContainer(R.id.ad_container_f)
                val clickAbleView: View = adFrameLayout.findViewById(R.id.ad_call_to_action_f)
                val list = ArrayList<View>()
                list.add(clickAbleView)
                adFrameLayout.registerViews(list)
            }
        }

    }

    /**
     * A null argument is ignored, so the current list and selection stay as they are.
     */
    fun setDownloadedModels(models: ArrayList<DownloadModel>?) {
        models?.let {
            this.downloadedModels = it
            selection.clear()
            for (i in 0 until it.size) {
                selection.put(i, false)
            }
            notifyDataSetChanged()
        }
    }

    fun clear() {
        selection.clear()
        // This empties the same list object that was passed to setDownloadedModels, so the
        // caller's list is cleared as well.
        downloadedModels?.clear()
        notifyDataSetChanged()
    }

    /**
     * Walks the selection in storage order and takes the model at the same index. It returns an
     * empty list when nothing is checked.
     */
    fun getSelectedModels(): ArrayList<DownloadModel> {
        val models = ArrayList<DownloadModel>()
        for (i in 0 until selection.size()) {
            if (selection.get(selection.keyAt(i))) {
                models.add(downloadedModels!![i])
            }
        }
        return models
    }

    /**
     * Releases any ad already held before storing the new one, then redraws with the ad row at
     * position 0.
     */
    fun replaceAd(adCurrent: CachedAd) {
        currentAd?.let {
            currentAd?.release()
            currentAd = null
        }
        currentAd = adCurrent
        notifyDataSetChanged()
    }

    fun setItemMenuListener(listener: (View, String, String, String, String) -> Unit) {
        itemMenuListener = listener
    }

    fun getContext(): Context {
        return context
    }

    fun getAd(): CachedAd? {
        return currentAd
    }
}
