// Stand-in for the Kotlin Android extensions' synthetic view properties of layout fragment_downloading.
package kotlinx.android.synthetic.main.fragment_downloading

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import com.alrilio.downloader.videodownloader.video.R
import kotlinx.android.synthetic.Views

val Fragment.rv_downloading get() = Views.find<RecyclerView>(this, R.id.rv_downloading)
val Fragment.fl_menu get() = Views.find<FrameLayout>(this, R.id.fl_menu)
