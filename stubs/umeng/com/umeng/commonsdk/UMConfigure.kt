// Stand-in for the Umeng analytics SDK's UMConfigure (not served by any registry reached here):
// it only records whether analytics was started; nothing is sent anywhere.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    /** Set by init(); events before it are dropped, as the privacy rules require. */
    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
        Log.i("UMConfigure", "preInit $appKey/$channel")
    }

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        initialized = true
        Log.i("UMConfigure", "init $appKey/$channel")
    }
}
