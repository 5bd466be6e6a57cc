/*
 * Shows stored history URLs in a RecyclerView, followed by one footer row, and reports taps to an
 * OnUrlActionListener. The list comes in through setHistoryUrls and shrinks through removeUrl or
 * clearUrls, and each of these redraws the whole list. getItemCount, getItemViewType and
 * onBindViewHolder all treat the position equal to the list size as the footer, so the three must
 * change together. The listener is lateinit and is read only inside click handlers, so it must be
 * set before any row is tapped.
 */
package com.alrilio.downloader.videodownloader.video.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alrilio.downloader.videodownloader.R
import unnamed.HistoryUrl

class HistoryUrlAdapter(private val context: Context) : RecyclerView.Adapter<HistoryUrlAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val itemViewType = 0
    private val footerViewType = 1
    private var historyUrls: MutableList<HistoryUrl> = mutableListOf()
    lateinit var listener: OnUrlActionListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = if (viewType == footerViewType)
            LayoutInflater.from(context).inflate(R.layout.item_his_url_footer, parent, false)
        else
            LayoutInflater.from(context).inflate(R.layout.item_his_url, parent, false)
        return ViewHolder(inflate)
    }



    override fun getItemCount(): Int {
        // one extra row for the footer when there are urls
        return if (historyUrls.isNotEmpty()) historyUrls.size + 1 else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With three URLs, positions 0 to 2 are URL rows and position 3 is the footer, whose tap
        // asks the listener to clear everything.
        if (position == historyUrls.size) {
            holder.itemView.setOnClickListener { listener.onClearClick() }
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_url).text = historyUrls[position].url
            holder.itemView.setOnClickListener { listener.onUrlClick(historyUrls[position].url) }
            holder.itemView.findViewById<ImageView>(R.id.tv_delete_url).setOnClickListener {
                listener.onDeleteUrl(historyUrls[position].id)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == historyUrls.size) footerViewType else itemViewType
    }

    fun setHistoryUrls(historyUrls: ArrayList<HistoryUrl>) {
        // The caller's list is kept, not copied, so removeUrl and clearUrls also change that list.
        this.historyUrls = historyUrls
        notifyDataSetChanged()
    }

    /**
     * Only the first entry with a matching id is removed; if none matches, nothing changes and no
     * redraw happens.
     */
    fun removeUrl(id: Int) {
        val size = historyUrls.size
        for (i in 0 until size) {
            if (historyUrls[i].id == id) {
                historyUrls.removeAt(i)
                notifyDataSetChanged()
                break
            }
        }
    }

    fun clearUrls() {
        historyUrls.clear()
        notifyDataSetChanged()
    }


    interface OnUrlActionListener {
        fun onUrlClick(url: String)

        fun onDeleteUrl(id: Int)

        fun onClearClick()
    }
}
