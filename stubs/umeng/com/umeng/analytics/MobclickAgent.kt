// Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry reached here):
// events are logged locally once analytics is started; nothing is sent anywhere.
package com.umeng.analytics

import android.content.Context
import android.util.Log
import com.umeng.commonsdk.UMConfigure

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        if (UMConfigure.initialized) Log.i("MobclickAgent", eventId)
    }
}
