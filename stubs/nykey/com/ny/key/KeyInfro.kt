// Stand-in for the com.ny.key account SDK's KeyInfro (the SDK is not served by any registry reached
// here): it asks no server; it makes an access key and a secret key from the app and company names
// and answers through the callback on the main thread, as the SDK answers later.
package com.ny.key

import android.os.Handler
import android.os.Looper
import java.util.UUID

object KeyInfro {
    @JvmStatic
    fun getAcccount(appName: String, debug: Boolean, company: String, callBack: AccountCallBack) {
        val ak = "AK" + key("ak:$company/$appName")
        val sk = key("sk:$company/$appName") + key("sk2:$company/$appName")
        Handler(Looper.getMainLooper()).post { callBack.zijieInfro(ak, sk) }
    }

    private fun key(seed: String): String =
        UUID.nameUUIDFromBytes(seed.toByteArray(Charsets.UTF_8)).toString().replace("-", "").uppercase()
}
