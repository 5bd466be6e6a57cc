// Stand-in for the Kotlin Android extensions' synthetic view properties of layout layout_fragment_downloaded.
package kotlinx.android.synthetic.main.layout_fragment_downloaded

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alrilio.downloader.videodownloader.video.R
import kotlinx.android.synthetic.Views

val Fragment.rv_downloaded get() = Views.find<RecyclerView>(this, R.id.rv_downloaded)
val Fragment.fl_delete get() = Views.find<FrameLayout>(this, R.id.fl_delete)
val Fragment.fl_select get() = Views.find<FrameLayout>(this, R.id.fl_select)
val Fragment.iv_select get() = Views.find<ImageView>(this, R.id.iv_select)
val Fragment.tv_title get() = Views.find<TextView>(this, R.id.tv_title)
