/*
 * Adapts an AdMob app-install or content native ad to NativeAdRenderer. When both are set, the
 * app-install ad wins in every render method. Each renderer fills a view and makes it visible, but
 * never hides a view when there is nothing to show. Registration attaches the ad to the matching
 * AdMob ad view. For custom clicks it also strips click listeners from descendants outside the
 * given clickable list. AdChoices rendering only empties its container.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAd
import com.google.android.gms.ads.formats.NativeContentAdView

class NativeAdBinder : NativeAdRenderer() {

    fun hasAppInstallAd(): Boolean {
        return appInstallAd != null
    }

    fun hasContentAd(): Boolean {
        return contentAd != null
    }

    private var appInstallAd: NativeAppInstallAd? = null
    private var contentAd: NativeContentAd? = null

    fun setAppInstallAd(appInstallAd: NativeAppInstallAd?) {
        this.appInstallAd = appInstallAd
    }

    fun setContentAd(contentAd: NativeContentAd?) {
        this.contentAd = contentAd
    }

    override fun renderHeadline(textView: TextView) {
        // With neither ad set, the text view is left unchanged.
        if (appInstallAd != null) {
            textView.text = appInstallAd!!.headline
            textView.visibility = View.VISIBLE
        } else {
            if (contentAd != null) {
                textView.text = contentAd!!.headline
                textView.visibility = View.VISIBLE
            }
        }
    }

    override fun renderBody(textView: TextView) {
        if (appInstallAd != null) {
            textView.text = appInstallAd!!.body
            textView.visibility = View.VISIBLE
        } else {
            if (contentAd != null) {
                textView.text = contentAd!!.body
                textView.visibility = View.VISIBLE
            }
        }
    }

    override fun renderImage(imageView: ImageView) {
        var image: List<NativeAd.Image>? = null
        if (appInstallAd != null) {
            image = appInstallAd!!.images
        } else {
            if (contentAd != null) {
                image = contentAd!!.images
            }
        }
        // Only the first image is shown. With no image list, or an empty one, the drawable is
        // cleared but visibility is left as it was.
        if (image != null && !image.isEmpty()) {
            imageView.setImageDrawable(image[0].drawable)
            imageView.visibility = View.VISIBLE
        } else {
            imageView.setImageDrawable(null)
        }
    }

    override fun renderCallToAction(view: View) {
        var callToAction: CharSequence? = null
        if (appInstallAd != null) {
            callToAction = appInstallAd!!.callToAction
        } else {
            if (contentAd != null) {
                callToAction = contentAd!!.callToAction
            }
        }

        // The text is set even when callToAction is null, which blanks the view, yet visibility
        // changes only for non-null text.
        if (view is TextView) {
            view.text = callToAction
        } else if (view is Button) {
            view.text = callToAction
        }
        if (callToAction != null) {
            view.visibility = View.VISIBLE
        }
    }

    override fun renderAdChoices(context: Context, adChoicesViewContainer: FrameLayout) {
        adChoicesViewContainer.removeAllViews()
    }


    override fun registerView(view: View) {
        // A view whose type does not match the ad held gets no ad; for example, a
        // NativeContentAdView when only an app-install ad is set.
        if (view is NativeAppInstallAdView) {
            if (appInstallAd != null) {
                view.setNativeAd(appInstallAd)
            }
        } else if (view is NativeContentAdView && contentAd != null) {
            view.setNativeAd(contentAd)
        }
    }

    /**
     * Recursive walk that clears click listeners on views not in clickableViews. The whole subtree
     * rooted at maxParentView is skipped, and each view is handled before its children.
     */
    private fun clearClickListeners(view: View, clickableViews: List<View>, maxParentView: View) {

        // Leave the AdChoices view untouched.
        if (view === maxParentView) {
            return
        }
        if (!clickableViews.contains(view)) {
            // If this view isn't part of the set of things we should be making
            // clickable, make sure that it cannot be clicked.
            view.setOnClickListener(null)
        }
        // Walk the children as well, in case the main view of the ad is a ViewGroup.
        if (view is ViewGroup) {
            val viewGroup = view
            val childCount = viewGroup.childCount
            for (i in 0 until childCount) {
                val child = viewGroup.getChildAt(i)
                clearClickListeners(child, clickableViews, maxParentView)
            }
        }

    }

    /**
     * @param view     the ads main view of the ads , usually a ViewGroup
     * @param viewList clickable view of the ads in the containers
     */
    override fun registerInteractiveViews(view: View?, viewList: List<View>) {
        if (view is NativeAppInstallAdView) {
            if (appInstallAd != null) {
                view.setNativeAd(appInstallAd)
            }
        } else if (view is NativeContentAdView && contentAd != null) {
            view.setNativeAd(contentAd)
        }
        if (!viewList.isEmpty()) {
            // Precondition: view must be a ViewGroup with at least one child. Its last child is
            // treated as the AdChoices view and left out of the clearing walk.
            val adChoicesView = (view as ViewGroup).getChildAt(view.getChildCount() - 1)
            clearClickListeners(view!!, viewList, adChoicesView)
        }
    }

    /**
     * No callbacks are forwarded, so adListener never hears clicks or impressions from this
     * wrapper.
     */
    override fun bindListener(adListener: AdListenerAdapter) {
        //do nothing
    }
}
