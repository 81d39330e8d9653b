/*
 * Checks SplashActivity's consent dialog on first launch, the path taken on later launches, and
 * where the agreement URLs come from for each CHANNEL value in the manifest. The splash timer runs
 * on the main looper clock, moved forward by idleFor. The URL fetch runs on an IO thread and
 * writes to LocalStore, so that part is polled in real time with waitFor. AgreementStore and
 * LocalStore carry consent and URLs from one launch to the next. BackendServer serves the URLs for
 * other channels and is stopped after each test.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.splash

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.web.ui.activity.WebActivity
import com.airbnb.lottie.LottieAnimationView
import com.ixsarex.qowjdjd.ajdnxnxd.MainActivity
import com.lxzj.photo.eczjzsc.R
import com.umeng.commonsdk.UMConfigure
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shared.common.core.util.LocalStore
import shared.config.core.prefs.AgreementStore
import shared.widget.core.view.dialog.PrivacyDialog
import stub.backend.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * The LocalStore keys that receive agreement URLs, in the same order as the names listed in
     * the server test.
     */
    private val keys = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    @After
    fun stopServer() = BackendServer.stop()

    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Null when the latest dialog is not a PrivacyDialog or is no longer showing.
     */
    private fun privacyDialog(): PrivacyDialog? = (ShadowDialog.getLatestDialog() as? PrivacyDialog)?.takeIf { it.isShowing }

    private fun idle(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun setChannel(channel: String) {
        val app = RuntimeEnvironment.getApplication()
        // Writes CHANNEL into the package's metadata; it has to be set before launch to affect the
        // splash.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("CHANNEL", channel)
    }

    /** Waits (the fetch runs on an IO thread) until the condition holds or the time is up. */
    private fun waitFor(ms: Long, done: () -> Boolean): Boolean {
        // Uses a nanoTime deadline and checks done() once more at the end, so a condition met at
        // the last moment still counts. It returns the result rather than asserting, so callers
        // can also assert that something never happened.
        val end = System.nanoTime() + ms * 1_000_000
        while (!done() && System.nanoTime() < end) Thread.sleep(50)
        return done()
    }

    @Test
    fun agreeStoresConsentStartsSdkPlaysAnimationAndOpensMainAfter3s() {
        // Resets Umeng's private static flag through reflection, because an earlier test in the
        // same JVM may have set it; the check after agreeing then proves this launch initialised
        // the SDK.
        UMConfigure::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        val splash = launch()
        val animation = splash.findViewById<LottieAnimationView>(R.id.ll_ani)
        // The animation stays invisible until consent is given.
        assertEquals(View.INVISIBLE, animation.visibility)
        privacyDialog()!!.findViewById<TextView>(R.id.tv_privacy_agree).performClick()

        assertNull(privacyDialog())
        assertTrue(AgreementStore.isAgreed())
        assertTrue(UMConfigure.initialized)
        assertEquals(View.VISIBLE, animation.visibility)
        // The composition loads asynchronously; each poll idles with zero duration to run its
        // posted result.
        assertTrue(waitFor(5000) { idle(Duration.ZERO); animation.composition != null })
        idle(Duration.ofMillis(2500))
        // At 2500 ms of looper time nothing has started; the next 500 ms brings the total to 3 s
        // and starts MainActivity.
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(Duration.ofMillis(500))
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // Robolectric keeps activity windows hidden, so Lottie holds the play request until its drawable is
        // shown: show it as a visible window would; only a requested play starts then.
        animation.drawable.setVisible(true, false)
        assertTrue(animation.isAnimating)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun dialogLinksOpenTheAgreementPages() {
        val splash = launch()
        val content = privacyDialog()!!.findViewById<TextView>(R.id.tv_privacy_content)
        val text = content.text as Spanned
        // Clicks every clickable span in order. Each must open WebActivity with type 0, and its
        // url extra carries the LocalStore key name rather than a URL.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            span.onClick(content)
            val page = shadowOf(splash).nextStartedActivity
            assertEquals(WebActivity::class.java.name, page.component!!.className)
            assertEquals(0, page.getIntExtra("type", -1))
            text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString() to page.getStringExtra("url")
        }
        assertEquals(listOf("《用户协议》" to "user_agreement", "《隐私协议》" to "privacy_agreement"), opened)
        // Opening the links leaves the dialog showing.
        assertTrue(privacyDialog() != null)
    }

    @Test
    fun rejectClosesTheAppAndTheDialogComesBackNextLaunch() {
        val splash = launch()
        privacyDialog()!!.findViewById<TextView>(R.id.tv_privacy_reject).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementStore.isAgreed())
        // Five seconds of looper time must start nothing after a rejection.
        idle(Duration.ofSeconds(5))
        assertNull(shadowOf(splash).nextStartedActivity)

        // No consent was stored, so the next launch shows the dialog again.
        launch()
        assertTrue(privacyDialog() != null)
    }

    @Test
    fun laterLaunchSkipsTheDialogIgnoresBackAndStoresAccountKeys() {
        AgreementStore.setAgreed(true)
        val splash = launch()
        assertNull(privacyDialog())
        assertEquals(View.VISIBLE, splash.findViewById<LottieAnimationView>(R.id.ll_ani).visibility)
        // Back is consumed (true) and the splash keeps running.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)

        idle(Duration.ZERO)
        // Both keys are stored after a single idle pass.
        assertTrue(LocalStore.getString("hs_ak").isNotEmpty())
        assertTrue(LocalStore.getString("hs_sk").isNotEmpty())
        idle(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun baiduChannelStoresTheFixedUrls() {
        setChannel("xx_baidu_2")
        BackendServer.start(18765)
        launch()
        // Every key gets the fixed prefix synchronously during launch.
        for (key in keys) assertTrue(key, LocalStore.getString(key).startsWith("https://h5.samplecorp.example/protocol-config/"))
        // For a full second, no key is replaced by one of the running server's URLs.
        assertFalse(waitFor(1000) { keys.any { LocalStore.getString(it).contains("127.0.0.1") } })
    }

    @Test
    fun otherChannelStoresTheServersUrlsAndAFailedFetchKeepsThem() {
        val port = BackendServer.start(18765)
        launch()
        // Allows up to 10 s for the IO fetch to fill all four keys.
        assertTrue(waitFor(10000) { keys.all { LocalStore.getString(it).isNotEmpty() } })
        val names = listOf("privacy", "user", "sdk_list", "detailed_list")
        assertEquals(names.map { "http://127.0.0.1:$port/protocol/$it.html" }, keys.map { LocalStore.getString(it) })

        // With the server stopped and a marker value put in user_agreement, the relaunch's fetch
        // fails; the marker and the earlier privacy URL must both survive.
        BackendServer.stop()
        LocalStore.put("user_agreement", "http://127.0.0.1/earlier.html")
        launch()
        assertFalse(waitFor(1500) { LocalStore.getString("user_agreement") != "http://127.0.0.1/earlier.html" })
        assertEquals("http://127.0.0.1:$port/protocol/privacy.html", LocalStore.getString("privacy_agreement"))
    }
}
