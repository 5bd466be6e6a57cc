// Stand-in for the Kotlin Android extensions' synthetic view properties of layout item_bottom_tab.
package kotlinx.android.synthetic.main.item_bottom_tab.view

import android.view.View
import android.widget.ImageView
import com.alrilio.downloader.videodownloader.video.R
import kotlinx.android.synthetic.Views

val View.iv_icon get() = Views.find<ImageView>(this, R.id.iv_icon)
