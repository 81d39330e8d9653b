package app.common.ui.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * The status bar: a top bar padded below it, and dark or light icons.
 */
object StatusBarHelper {
    fun setupTopBar(activity: Activity, topBar: View?) {
        ImmersionBar.setTitleBar(activity, topBar)
    }

    fun setLightMode(activity: Activity, darkFont: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(darkFont).init()
    }
}
