/*
 * Common contract for native ad wrappers. The render methods fill caller-supplied views from the
 * ad, and the register methods attach the main view for clicks, either whole or limited to a list
 * of views.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

abstract class NativeAdRenderer : CachedAd() {

    abstract fun renderHeadline(textView: TextView)
    abstract fun renderBody(textView: TextView)
    abstract fun renderImage(imageView: ImageView)
    abstract fun renderCallToAction(view: View)
    abstract fun renderAdChoices(context: Context, adChoicesViewContainer: FrameLayout)
    //for auto click
    abstract fun registerView(view: View)
    //for custom click
    abstract fun registerInteractiveViews(view: View?, viewList: List<View>)
}
