// Stand-in for the Kotlin Android extensions' synthetic view properties of layout activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.TabLayout
import com.alrilio.downloader.videodownloader.video.R
import com.alrilio.downloader.videodownloader.video.widget.CustomViewPager
import kotlinx.android.synthetic.Views

val Activity.vp_fragments get() = Views.find<CustomViewPager>(this, R.id.vp_fragments)
val Activity.tb_home get() = Views.find<TabLayout>(this, R.id.tb_home)
