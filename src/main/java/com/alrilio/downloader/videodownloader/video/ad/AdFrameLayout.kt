/*
 * Lays out native ads from several networks inside one frame and connects the ad to its child
 * views. Setting `ad` first rearranges the children: a NativeAdBinder gets a Google install or
 * content ad view at index 0 that holds all the other children, and any other renderer unwraps
 * such a view again. Callers then call the bind methods with view ids, which render content, show
 * views and record them on the Google wrapper. They finish with registerView or registerViews.
 */
package com.alrilio.downloader.videodownloader.video.ad

import android.content.Context
import android.os.Build
import android.support.annotation.IdRes
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAdView

import unnamed.NativeAdBinder
import unnamed.FbNativeAd
import unnamed.NativeAdRenderer

class AdFrameLayout : FrameLayout {

    /**
     * Target width in pixels for ad images; 0 or less makes fitViewToWidth use the view's own
     * width.
     */
    private var imageWidth: Int = 0

    /**
     * Setting null only stores the value and leaves the children as they were; a non-null value
     * restructures them at once.
     */
    var ad: NativeAdRenderer? = null
        set(ad) {
            field = ad
            ad?.let { bindAd(it) }
        }
    /**
     * Set by createNativeContainer after bindAd clears both; the bind methods record views on
     * whichever one is non-null.
     */
    private var installAdView: NativeAppInstallAdView? = null
    private var contentAdView: NativeContentAdView? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs,
            defStyleAttr) {
    }

    fun setImageWidth(width: Int) {
        imageWidth = width
    }

    private fun bindAd(ad: NativeAdRenderer) {
        if (ad is NativeAdBinder) {
            installAdView = null
            contentAdView = null
            // Null means no new wrapper was added, either because the existing one fits or because
            // the ad has neither an install nor a content ad.
            val container = createNativeContainer(ad)
            if (container != null) {
                val childCount = childCount
                if (childCount > 1) {
                    // Children after the wrapper move into it, so the ad layout ends up inside the
                    // Google view; with four children, indexes 1 to 3 move.
                    moveChildren(this, container, 1, childCount - 1)
                }
            }
        } else {
            val child0 = getChildAt(0)
            // Removes a wrapper left by an earlier NativeAdBinder so that other renderers see the
            // plain children directly.
            if (child0 is NativeAppInstallAdView || child0 is NativeContentAdView) {
                val container = child0 as ViewGroup
                moveChildren(container, this, 0, container.childCount)
                removeView(container)
            }
        }
    }

    fun bindHeadline(@IdRes headlineResId: Int) {
        val ad = ad ?: return

        // findViewById searches all descendants, so the id is found whether or not the children
        // sit inside a wrapper.
        val headline = findViewById<TextView>(headlineResId)
        ad.renderHeadline(headline)
        headline.visibility = View.VISIBLE

        if (installAdView != null) {
            installAdView!!.headlineView = headline
        } else if (contentAdView != null) {
            contentAdView!!.headlineView = headline
        }
    }

    fun bindBody(@IdRes bodyResId: Int) {
        val ad = ad ?: return

        val body = findViewById<TextView>(bodyResId)
        ad.renderBody(body)
        body.visibility = View.VISIBLE

        if (installAdView != null) {
            installAdView!!.bodyView = body
        } else if (contentAdView != null) {
            contentAdView!!.bodyView = body
        }
    }

    fun bindImage(@IdRes imageResId: Int, mediaResId: Int) {
        val ad = ad ?: return

        val image = findViewById<View>(imageResId) as ImageView
        // A mediaResId of 0 or less means the layout has no MediaView.
        val mediaView = if (mediaResId > 0) findViewById<View>(mediaResId) as MediaView else null

        // A FbNativeAd uses the MediaView when one exists and hides the ImageView; any other ad
        // fills the ImageView and hides the MediaView.
        if (ad is FbNativeAd) {
            if (mediaView == null) {
                fitViewToWidth(image)
                image.visibility = View.VISIBLE
                ad.renderImage(image)
            } else {
                fitViewToWidth(mediaView)
                mediaView.visibility = View.VISIBLE
                image.visibility = View.GONE
                ad.setMediaView(mediaView)
            }
        } else {
            fitViewToWidth(image)
            image.visibility = View.VISIBLE
            ad.renderImage(image)
            mediaView?.visibility = View.GONE
            if (installAdView != null) {
                installAdView!!.imageView = image
            } else if (contentAdView != null) {
                contentAdView!!.imageView = image
            }
        }
    }

    fun bindIcon(@IdRes iconResId: Int, @IdRes adIconResId: Int) {
        val ad = ad ?: return

        // The AdIconView path needs both a FbNativeAd and a nonzero id; otherwise the ImageView is
        // shown and only an install wrapper records it.
        if (ad is FbNativeAd && adIconResId != 0) {
            val fbAdIcon = findViewById<View>(adIconResId) as AdIconView
            ad.setIconView(fbAdIcon)
        } else {
            val icon = findViewById<ImageView>(iconResId)
            icon.visibility = View.VISIBLE
            if (installAdView != null) {
                installAdView!!.iconView = icon
            }
        }
    }

    fun bindCallToAction(@IdRes ctaResId: Int) {
        val ad = ad ?: return

        val cta = findViewById<View>(ctaResId)
        ad.renderCallToAction(cta)
        cta.visibility = View.VISIBLE

        if (installAdView != null) {
            installAdView!!.callToActionView = cta
        } else if (contentAdView != null) {
            contentAdView!!.callToActionView = cta
        }
    }

    fun bindAdContainer(@IdRes adContainerResId: Int) {
        val ad = ad ?: return

        val context = context
        val adContainer = findViewById<View>(adContainerResId) as FrameLayout
        ad.renderAdChoices(context, adContainer)
    }

    /**
     * Call this after the bind methods; binder ads register their wrapper at index 0, and other
     * ads register this frame.
     */
    fun registerView() {
        val ad = ad ?: return

        if (ad is NativeAdBinder) {
            ad.registerView(getChildAt(0))
        } else {
            ad.registerView(this)
        }
    }

    fun registerViews(viewList: List<View>) {
        val ad = ad ?: return

        if (ad is NativeAdBinder) {
            ad.registerInteractiveViews(getChildAt(0), viewList)
        } else {
            ad.registerInteractiveViews(this, viewList)
        }
    }

    // Sizes the view to a 1.91:1 ratio; waits for layout when no width is known yet.
    private fun <T : View> fitViewToWidth(view: T): T {
        var width = imageWidth
        if (width <= 0) {
            width = view.width
        }
        if (width > 0) {
            val params = view.layoutParams
            if (params != null) {
                params.width = width
                // Height is the width divided by 1.91 and truncated; a width of 382 gives 200.
                params.height = (width / 1.91f).toInt()
                view.requestLayout()
            }
        } else {
            // With no width yet, the view is retried after the next layout pass; the listener
            // removes itself first, so it fires once, and the retry registers a new one if the
            // width is still 0.
            val observer = view.viewTreeObserver
            observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        view.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                    fitViewToWidth(view)
                    this@AdFrameLayout.requestLayout()
                }
            })
        }
        return view
    }

    // Moves count children starting at index from src to dst, keeping their order.
    private fun moveChildren(src: ViewGroup, dst: ViewGroup,
                             index: Int, count: Int) {
        val children = ArrayList<View>()
        // Removing from the highest index down keeps the lower indexes valid while views are taken
        // out.
        for (i in index + count - 1 downTo index) {
            children.add(src.getChildAt(i))
            src.removeViewAt(i)
        }
        // The list holds the views in reverse, so reading it backwards appends them to dst in
        // their original order; index 1 with count 3 collects 3, 2, 1 and adds 1, 2, 3.
        for (i in children.size - 1 downTo 0) {
            dst.addView(children[i])
        }
    }

    private fun createNativeContainer(ad: NativeAdBinder): ViewGroup? {
        val container: ViewGroup
        val child0 = getChildAt(0)
        // Install ads are checked before content ads, so an ad reporting both gets an install
        // wrapper.
        if (ad.hasAppInstallAd()) {
            if (child0 is NativeAppInstallAdView) {
                installAdView = child0
                // The matching wrapper is already at index 0; it is reused, and bindAd moves
                // nothing.
                return null
            } else {
                container = NativeAppInstallAdView(context)
                installAdView = container
            }
        } else if (ad.hasContentAd()) {
            if (child0 is NativeContentAdView) {
                contentAdView = child0
                return null
            } else {
                container = NativeContentAdView(context)
                contentAdView = container
            }
        } else {
            return null
        }

        // A wrapper of the other type is unwrapped first so that the new wrapper does not nest
        // inside it.
        if (child0 is NativeAppInstallAdView || child0 is NativeContentAdView) {
            moveChildren(child0 as ViewGroup, this, 0, child0.childCount)
            removeView(child0)
        }
        // The wrapper goes to index 0 and fills the frame; bindAd, registerView and registerViews
        // look for it there.
        addView(container, 0, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))

        return container
    }
}
