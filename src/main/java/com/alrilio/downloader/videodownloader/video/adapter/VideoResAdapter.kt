/*
 * Lists the available qualities of a found video, each with its size, and lets the user pick one
 * by tapping. The chosen row is held in selectedIndex, which starts at 0 and is read back through
 * getSelectedIndex. A tap updates it and redraws every row, so only that row shows the selected
 * icon. Sizes can arrive later through updateVideoSize, which writes into the bean and asks for a
 * partial rebind that refreshes only the size text.
 */
package com.alrilio.downloader.videodownloader.video.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alrilio.downloader.videodownloader.R
import com.alrilio.downloader.videodownloader.videofinder.VideoBean
import unnamed.FileUtils

class VideoResAdapter(private val context: Context) : RecyclerView.Adapter<VideoResAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(v: VideoBean, position: Int) {
            // An empty quality shows "unknown", and a size of zero or less shows "--".
            itemView.findViewById<TextView>(R.id.tv_quality).text = if (TextUtils.isEmpty(v.quality)) "unknown" else v.quality
            itemView.findViewById<TextView>(R.id.tv_size).text = if (v.videoSize <= 0) "--" else FileUtils.formatSize(v.videoSize)
            itemView.setOnClickListener {
                // Tapping moves the selection here and redraws every row, so the previous row
                // loses its selected icon.
                selectedIndex = position
                notifyDataSetChanged()
            }
            if (position == selectedIndex) {
                itemView.findViewById<ImageView>(R.id.iv_choose).setBackgroundResource(R.drawable.ic_select)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_choose).setBackgroundResource(R.drawable.ic_unselect)
            }
        }
    }

    private var videoBeans: List<VideoBean> = mutableListOf()
    private var selectedIndex: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_res, parent, false))
    }

    override fun getItemCount(): Int {
        return videoBeans.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // a payload means only the size changed
        if (payloads.isNotEmpty()) {
            // The quality, selection icon and click handler keep whatever the last full bind set.
            holder.itemView.findViewById<TextView>(R.id.tv_size).text = FileUtils.formatSize(videoBeans[position].videoSize)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(videoBeans[position], position)
    }

    fun setVideoBeans(videoBeans: List<VideoBean>) {
        this.videoBeans = videoBeans
        notifyDataSetChanged()
    }

    fun updateVideoSize(size: Long, position: Int) {
        // Positions past the end are ignored; for example, position 3 with three beans does
        // nothing.
        if (videoBeans.size > position) {
            videoBeans[position].videoSize = size
            // Only the presence of the payload matters, not its value. Its presence sends this row
            // to the size-only bind.
            notifyItemChanged(position, 1)
        }

    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }
}
