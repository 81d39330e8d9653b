package app.core.common.utils

import com.app.core.base.AppHolder

/**
 * Facts about the installed app.
 */
object AppUtils {
    /** The manifest's versionName, e.g. "1.0.0". */
    fun getVersionName(): String {
        val context = AppHolder.instance.context()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
