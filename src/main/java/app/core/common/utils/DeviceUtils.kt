package app.core.common.utils

import android.provider.Settings
import com.app.core.base.AppHolder

/**
 * Facts about the device.
 */
object DeviceUtils {
    /** The device's ANDROID_ID, or "" when it has none. */
    fun getDeviceId(): String {
        val resolver = AppHolder.instance.context().contentResolver
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
