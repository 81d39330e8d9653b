package com.core.sdk.application

import android.app.Application
import com.app.core.base.AppHolder
import com.umeng.commonsdk.UMConfigure
import shared.common.core.util.ChannelUtil

/**
 * The app's Application: hands its context to AppHolder; the analytics SDK starts only after the
 * user agrees to the privacy policy (initSdk).
 */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppHolder.instance.init(this)
        registerActivityLifecycleCallbacks(app.permission.ui.util.AppManager.getInstance())
        UMConfigure.preInit(this, APP_KEY, ChannelUtil.getChannel(this))
    }

    fun initSdk() {
        UMConfigure.init(this, APP_KEY, ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    companion object {
        private const val APP_KEY = "eczjzsc"
        private var instance: MainApplication? = null

        @JvmStatic
        fun getInstance(): Application? = instance
    }
}
