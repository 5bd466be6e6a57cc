/*
 * Base type for loaders that place a banner ad, optionally into a given container.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import unnamed.AdConfigDatabase.AdConfigItem

abstract class BannerAdLoader {

    abstract fun loadBannerAd(context: Context, adConfigItem: AdConfigItem, adListener: AdListenerAdapter, group: ViewGroup? = null)

}
