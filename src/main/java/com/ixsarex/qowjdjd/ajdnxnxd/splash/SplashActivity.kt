/*
 * Runs the app's launch screen. On each launch it first stores agreement URLs. If the agreement
 * was already accepted, it plays the splash animation at once; otherwise it shows a privacy dialog
 * first. Accepting saves consent, initialises the SDK and plays the animation, while rejecting
 * closes the screen. Playing the animation also requests account keys and posts a delayed move to
 * MainActivity on the shared handler, and onDestroy clears that handler so nothing pending runs
 * after the screen is destroyed.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixsarex.qowjdjd.ajdnxnxd.MainActivity
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.core.sdk.application.MainApplication
import com.data.model.protocol.ProtocolInfo
import com.lxzj.photo.eczjzsc.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import shared.common.core.util.ChannelUtil
import shared.common.core.util.LocalStore
import shared.config.core.prefs.AgreementStore
import app.core.data.repository.ApiClient
import shared.widget.core.view.dialog.PrivacyDialog

/**
 * 应用启动页。
 * 职责：
 * 1. 首次启动弹隐私协议 → 同意后播放动画 → 跳主页
 * 2. 非首次启动直接播放动画 → 跳主页
 * 3. 加载所有协议 URL（百度渠道用固定地址，其他渠道从服务端拉取）
 */
class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView() { }

    var requestCode = 0
    val handler = Handler()
    /**
     * Posted by playSplashAnimation and run three seconds later on the main thread.
     */
    val navigateRunnable = Runnable { startMainActivity(requestCode) }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    /** 屏蔽返回键，防止用户在启动页退出应用 */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is consumed, so the splash cannot be left with it; all other keys get
        // the default handling.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 加载协议 URL
        loadAgreements()

        if (AgreementStore.isAgreed()) {
            // 非首次启动：直接播放动画
            playSplashAnimation()
        } else {
            // 首次启动：弹隐私协议
            PrivacyDialog.show(this, object : PrivacyDialog.PrivacyCallback {
                override fun onAgree() {
                    // Consent is saved before the SDK starts, so later launches take the isAgreed
                    // branch and never show the dialog again.
                    AgreementStore.setAgreed(true)
                    // 同意隐私协议后初始化 SDK
                    (MainApplication.getInstance() as MainApplication).initSdk()
                    playSplashAnimation()
                }

                override fun onReject() {
                    finish()
                }
            })
        }
    }

    /**
     * 播放启动动画并准备跳转主页。
     */
    fun playSplashAnimation() {
        findViewById<LottieAnimationView>(R.id.ll_ani).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.ll_ani).playAnimation()
        fetchAccountInfo()
        // The fixed 3000 ms delay does not wait for the animation or the account callback, so
        // navigation happens whether or not the keys have arrived.
        handler.postDelayed(navigateRunnable, 3000)
    }

    /**
     * 跳转主页。
     */
    fun startMainActivity(code: Int) {
        val intent = Intent(this, MainActivity::class.java)
        // Together with finish() below, this leaves the splash out of the back stack once the main
        // screen opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    fun fetchAccountInfo() {
        // The callback stores the two returned values in LocalStore under hs_ak and hs_sk.
        KeyInfro.getAcccount("sampleapp", false, "samplecorp", object : AccountCallBack() {
            override fun zijieInfro(ak: String?, sk: String?) {
                LocalStore.put("hs_ak", ak)
                LocalStore.put("hs_sk", sk)
            }
        })
    }

    /**
     * 加载所有协议 URL 到 LocalStore。
     * - 百度渠道：直接写入固定 URL，跳过网络请求
     * - 其他渠道：从服务端拉取协议列表，按类型写入 LocalStore
     */
    fun loadAgreements() {
        val channel = ChannelUtil.getChannel(this)
        // This is a substring test, so any channel name containing "baidu" writes fixed URLs and
        // makes no network call.
        if (channel.contains("baidu")) {
            LocalStore.put("privacy_agreement", "https://h5.samplecorp.example/protocol-config/sampleapp/6e828c557d1f4b2080c682add1863fe7.html")
            LocalStore.put("user_agreement", "https://h5.samplecorp.example/protocol-config/sampleapp/f0b1994d33e541cfbccaac170465e3fd.html")
            LocalStore.put("sdk_list_agreement", "https://h5.samplecorp.example/protocol-config/sampleapp/422d7ea39afe448898c771c2d5652ef5.html")
            LocalStore.put("detailed_list_agreement", "https://h5.samplecorp.example/protocol-config/sampleapp/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            // This scope is not tied to the activity, so the request keeps running after the
            // splash finishes.
            CoroutineScope(Dispatchers.IO).launch {
                // Any exception, including a failed request, is swallowed, and whatever was
                // already written stays in place.
                try {
                    val response = ApiClient(1).create().fetchList()
                    if (response.code == 200 && response.data != null) {
                        // Types 1, 2, 7 and 8 map to the privacy, user, SDK-list and detailed-list
                        // keys, and other types are ignored. If a type repeats, the later item's
                        // URL overwrites the earlier one.
                        for (item in response.data as List<ProtocolInfo?>) {
                            if (item == null) continue
                            val type = item.protocolType
                            if (type == 1) LocalStore.put("privacy_agreement", item.protocolUrl)
                            if (type == 2) LocalStore.put("user_agreement", item.protocolUrl)
                            if (type == 7) LocalStore.put("sdk_list_agreement", item.protocolUrl)
                            if (type == 8) LocalStore.put("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                } catch (ignored: Exception) { }
            }
        }
    }
}
