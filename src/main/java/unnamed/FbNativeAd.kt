/*
 * Adapts a Facebook NativeAd to the NativeAdRenderer contract. Render calls copy the headline,
 * body and call-to-action text into the given views and place an AdChoicesView. renderImage,
 * setMediaView and setIconView only store views; the media and icon views are passed to
 * registerViewForInteraction when a view is registered. setNativeAd should therefore run first,
 * and the media and icon views should be set before registering.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

class FbNativeAd : NativeAdRenderer() {

    private var nativeAd: NativeAd? = null
    private var imageView: ImageView? = null
    private var mediaView: MediaView? = null
    private var iconView: AdIconView? = null

    fun setNativeAd(nativeAd: NativeAd?) {
        this.nativeAd = nativeAd
    }

    override fun renderHeadline(textView: TextView) {
        nativeAd?.let {
            textView.text = it.adHeadline
        }
    }

    override fun renderBody(textView: TextView) {
        nativeAd?.let {
            textView.text = it.adBodyText
        }
    }

    override fun renderImage(imageView: ImageView) {
        // Without a loaded ad nothing is stored, and nothing is ever drawn into imageView.
        nativeAd ?: return
        this.imageView = imageView
    }

    fun setMediaView(mediaView: MediaView) {
        nativeAd ?: return
        this.mediaView = mediaView
    }

    fun setIconView(iconView: AdIconView) {
        this.iconView = iconView
    }

    /**
     * Only views that are TextViews get text; any other view is left as it is.
     */
    override fun renderCallToAction(view: View) {
        nativeAd ?: return

        if (view is TextView) {
            view.text = nativeAd!!.adCallToAction
        } else if (view is Button) {
            view.text = nativeAd!!.adCallToAction
        }
    }

    override fun renderAdChoices(context: Context, adChoicesViewContainer: FrameLayout) {
        nativeAd ?: return
        // Clearing first keeps repeated calls from stacking several AdChoices views in the
        // container.
        adChoicesViewContainer.removeAllViews()
        adChoicesViewContainer.addView(AdChoicesView(context, nativeAd, true))
    }


    override fun registerView(view: View) {
        // Any exception from the SDK is swallowed, so a failed registration leaves the view
        // unregistered without notice.
        try {
            nativeAd?.registerViewForInteraction(view, mediaView, iconView)
        } catch (ignore: Exception) {
        }

    }

    override fun registerInteractiveViews(view: View?, viewList: List<View>) {
        try {
            // Registration happens only with a main view, at least one clickable view and a loaded
            // ad; otherwise the call does nothing.
            if (view != null && !viewList.isEmpty() && nativeAd != null) {
                nativeAd!!.registerViewForInteraction(view, mediaView, iconView, viewList)
            }
        } catch (ignore: Exception) {
        }

    }

    /**
     * Only the click and the impression are forwarded to adListener; the other callbacks are
     * ignored.
     */
    override fun bindListener(adListener: AdListenerAdapter) {
        nativeAd?.setAdListener(object : NativeAdListener {

            override fun onAdLoaded(ad: Ad?) {

            }

            override fun onError(ad: Ad?, error: AdError?) {

            }

            override fun onAdClicked(ad: Ad?) {
                adListener.onAdShown(this@FbNativeAd)
            }

            override fun onLoggingImpression(ad: Ad?) {
                adListener.onAdFinished()
            }

            override fun onMediaDownloaded(ad: Ad?) {

            }

        })
    }

    /**
     * Destroys the SDK ad after the base release; the fields still keep their references.
     */
    override fun release() {
        super.release()
        nativeAd?.destroy()
    }
}
