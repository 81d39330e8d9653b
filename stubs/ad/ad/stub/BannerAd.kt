// Stand-in for the ad SDK behind BannerHelper (an ad service is not rebuilt here): it fills the
// container with a plain placeholder banner and fetches nothing.
package ad.stub

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

object BannerAd {
    fun load(activity: Activity, container: ViewGroup, type: Int) {
        val banner = TextView(activity)
        banner.text = "广告"
        banner.gravity = Gravity.CENTER
        banner.setTextColor(Color.WHITE)
        banner.setBackgroundColor(Color.parseColor("#9AA5B8"))
        banner.tag = "banner_$type"
        container.removeAllViews()
        container.addView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (50 * activity.resources.displayMetrics.density).toInt()))
    }
}
