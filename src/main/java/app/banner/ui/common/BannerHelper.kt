package app.banner.ui.common

import ad.stub.BannerAd
import android.app.Activity
import android.widget.FrameLayout

/**
 * Puts a banner ad of the given type into a screen's container.
 */
object BannerHelper {
    fun showBanner(activity: Activity, container: FrameLayout?, type: Int) {
        if (container == null || activity.isFinishing) return
        BannerAd.load(activity, container, type)
    }
}
