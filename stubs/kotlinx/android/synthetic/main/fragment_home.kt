// Stand-in for the Kotlin Android extensions' synthetic view properties of layout fragment_home.
package kotlinx.android.synthetic.main.fragment_home

import android.support.v4.app.Fragment
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.alrilio.downloader.videodownloader.video.R
import com.alrilio.downloader.videodownloader.videofinder.web.TWebView
import com.belrenex.views.refresh.BounceLayout
import kotlinx.android.synthetic.Views

val Fragment.wv_home get() = Views.find<TWebView>(this, R.id.wv_home)
val Fragment.bl get() = Views.find<BounceLayout>(this, R.id.bl)
val Fragment.fl_root get() = Views.find<FrameLayout>(this, R.id.fl_root)
val Fragment.pb_loading get() = Views.find<ProgressBar>(this, R.id.pb_loading)
val Fragment.iv_download get() = Views.find<ImageView>(this, R.id.iv_download)
val Fragment.iv_search get() = Views.find<ImageView>(this, R.id.iv_search)
val Fragment.iv_back get() = Views.find<ImageView>(this, R.id.iv_back)
val Fragment.iv_logo get() = Views.find<ImageView>(this, R.id.iv_logo)
val Fragment.layout_ad get() = Views.find<FrameLayout>(this, R.id.layout_ad)
val Fragment.banner_container get() = Views.find<FrameLayout>(this, R.id.banner_container)
val Fragment.img_ad_close get() = Views.find<ImageView>(this, R.id.img_ad_close)
