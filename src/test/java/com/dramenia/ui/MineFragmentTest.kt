/*
 * Tests the MineFragment tab hosted in a bare FragmentActivity: its menu rows, the screens they
 * start, the update check against a stub back end, and two exit flows that clear the login. Rows
 * are found by title in rv_service and clicked, and started intents are read back from the host's
 * shadow. The stub serves the settings file that serve() rewrites, so each update check sees
 * whatever the latest serve() wrote. The exit tests check that three seconds after the toast the
 * stored login, the cookies and the open screens are all cleared.
 */
package com.dramenia.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.base.core.application.App
import app.permission.ui.util.CookieHolder
import app.web.ui.activity.WebActivity
import com.lxzj.photo.eczjzsc.R
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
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
import org.robolectric.shadows.ShadowToast
import shared.common.core.util.LocalStore
import stub.backend.BackendServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    /**
     * A new temp file per test instance, handed to BackendServer as the settings it serves and
     * deleted in tearDown.
     */
    private val settings = File.createTempFile("settings", ".json")

    @After
    fun tearDown() {
        BackendServer.stop()
        settings.delete()
    }

    private fun openTab(): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, and idle() runs its posted work so the menu
        // rows exist before they are read.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }

    private fun titles(host: Activity): List<String> {
        val rv = host.findViewById<RecyclerView>(R.id.rv_service)
        // Reads the titles of the rows currently attached as children, in list order.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    private fun tapRow(host: Activity, title: String) {
        val rv = host.findViewById<RecyclerView>(R.id.rv_service)
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title).text == title }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to ten seconds of wall time, because the answer comes over a
        // real socket. On timeout it returns silently and leaves the caller's assertion to fail.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun menuOpensAgreementsAboutFeedbackAndBeian() {
        LocalStore.put("user_agreement", "http://127.0.0.1:18765/protocol/user.html")
        val host = openTab()
        assertEquals(listOf("用户协议", "隐私协议", "关于我们", "意见反馈", "第三方SDK", "个人信息", "检测更新", "撤销协议", "注销账号"), titles(host))
        assertEquals("banner_1", (host.findViewById<FrameLayout>(R.id.fl_container)).getChildAt(0).tag)

        // These four rows all open WebActivity with type 0, and the url extra holds a LocalStore
        // key, not an address. Only user_agreement is stored above, so only the first intent is
        // built and loaded.
        val keys = mapOf("用户协议" to "user_agreement", "隐私协议" to "privacy_agreement",
            "第三方SDK" to "sdk_list_agreement", "个人信息" to "detailed_list_agreement")
        val started = keys.map { (title, key) ->
            tapRow(host, title)
            val intent = shadowOf(host).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals(key, intent.getStringExtra("url"))
            assertEquals(0, intent.getIntExtra("type", -1))
            intent
        }
        val web = Robolectric.buildActivity(WebActivity::class.java, started[0]).setup().get()
        assertEquals("http://127.0.0.1:18765/protocol/user.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        tapRow(host, "关于我们")
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("证件照工具", about.findViewById<TextView>(R.id.tv_about_name).text.toString())
        assertEquals("版本号 V1.0.0", about.findViewById<TextView>(R.id.tv_about_version).text.toString())

        tapRow(host, "意见反馈")
        assertEquals(FeedbackActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        // The record link below the menu opens WebActivity with type 1, so its url extra is loaded
        // as given.
        host.findViewById<View>(R.id.ll_beian).performClick()
        val beian = shadowOf(host).nextStartedActivity
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", beian.getStringExtra("url"))
        assertEquals(1, beian.getIntExtra("type", -1))
    }

    @Test
    fun vivoChannelHasNoCancelAccount() {
        val app = RuntimeEnvironment.getApplication()
        // Sets the CHANNEL meta-data before the tab is created; with this value the cancel-account
        // row is left out of the menu.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("CHANNEL", "vivo_store")
        assertFalse(titles(openTab()).contains("注销账号"))
    }

    @Test
    fun personalSwitchSurvivesRestart() {
        // Each openTab builds a new host and fragment, so the checked state must come from
        // storage, not from the old view.
        openTab().findViewById<CheckBox>(R.id.cb_switch).performClick()
        assertTrue(openTab().findViewById<CheckBox>(R.id.cb_switch).isChecked)
        openTab().findViewById<CheckBox>(R.id.cb_switch).performClick()
        assertFalse(openTab().findViewById<CheckBox>(R.id.cb_switch).isChecked)
    }

    private fun serve(status: Int, versionId: String, mustUpdate: Boolean = false) {
        // {port} is written literally into the JSON, and the download address the test expects
        // carries 18765, so the stub fills in its own port.
        settings.writeText("""{"configStatus": $status, "configs": {"version_message_info": {"versionId": "$versionId",
            "versionBody": "修复问题", "downloadUrl": "http://127.0.0.1:{port}/app.apk", "mustUpdate": $mustUpdate}}}""")
    }

    private fun checkUpdate(host: FragmentActivity): String? {
        ShadowToast.reset()
        // Counting the shown dialogs first lets the wait end on a new dialog as well as on a
        // toast. A null result then means a dialog appeared and no toast did.
        val dialogs = ShadowDialog.getShownDialogs().size
        tapRow(host, "检测更新")
        waitFor { ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getShownDialogs().size > dialogs }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun newerVersionShowsUpdateDialog() {
        BackendServer.start(18765, settings)
        val host = openTab()
        serve(1, "1.0.10")
        // Version 1.0.10 against the app's 1.0.0 counts as newer, so the check shows a dialog
        // instead of a toast.
        assertNull(checkUpdate(host))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 V1.0.10", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("修复问题", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Confirming opens the download address with an ACTION_VIEW intent and dismisses the
        // dialog.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        val open = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("http://127.0.0.1:18765/app.apk", open.dataString)
        assertFalse(dialog.isShowing)

        serve(1, "2.0", mustUpdate = true)
        assertNull(checkUpdate(host))
        val forced = ShadowDialog.getLatestDialog()
        // With mustUpdate the cancel button is hidden and the dialog cannot be cancelled, and
        // confirming starts the download yet leaves it showing.
        assertEquals(View.GONE, forced.findViewById<View>(R.id.tv_cancel).visibility)
        forced.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(shadowOf(forced).isCancelable.not() && forced.isShowing)
    }

    @Test
    fun noUpdateWhenOlderEqualInactiveOrServerDown() {
        BackendServer.start(18765, settings)
        val host = openTab()
        // An older version, an equal version, and a higher one with configStatus 0 each count as
        // no update.
        for ((status, version) in listOf(1 to "0.9.9", 1 to "1.0.0", 0 to "9.0")) {
            serve(status, version)
            assertEquals("$status $version", "您已是最新版本", checkUpdate(host))
        }
        BackendServer.stop()
        // With the server down the check reports failure, and no dialog has been shown at any
        // point in this test.
        assertEquals("检测更新失败", checkUpdate(host))
        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }

    private fun loggedIn(): List<Activity> {
        // Seeds every value the exit flows must clear: login flag, token, phone, the person_p
        // switch, permission, App's login state and a session cookie.
        listOf("is_login" to true, "login_token" to "t", "login_phone" to "13800000000", "person_p" to true, "permission" to 5L)
            .forEach { (k, v) -> LocalStore.put(k, v) }
        App.setLoginState(true)
        val url = "http://127.0.0.1:18765/".toHttpUrl()
        CookieHolder.cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "SESSION=abc; Max-Age=3600")!!))
        // An AboutActivity is opened besides the tab's host, so the exit is seen finishing more
        // than one screen.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        return listOf(about, openTab())
    }

    private fun assertExitedAfterThreeSeconds(toast: String, open: List<Activity>) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // At 2.9 s after the toast the login is still stored, and by 3.1 s it is cleared, so the
        // exit runs about three seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertTrue(LocalStore.getBoolean("is_login"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(LocalStore.getBoolean("is_login"))
        assertFalse(LocalStore.getBoolean("person_p"))
        assertEquals("", LocalStore.getString("login_token"))
        assertEquals("", LocalStore.getString("login_phone"))
        // permission is read straight from the local_store preferences with -1 as default, so 0
        // shows it was reset to zero rather than removed.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("local_store", 0)
        assertEquals(0L, prefs.getLong("permission", -1))
        assertFalse(App.isLogin)
        assertTrue(CookieHolder.cookieJar.loadForRequest("http://127.0.0.1:18765/".toHttpUrl()).isEmpty())
        open.forEach { assertTrue(it.javaClass.simpleName, it.isFinishing) }
    }

    @Test
    fun cancelAccountTakesTwoConfirmationsThenExits() {
        val open = loggedIn()
        tapRow(open[1], "注销账号")
        // The first confirm only opens a second dialog; no toast or exit happens until that one is
        // confirmed too.
        assertEquals("注销账号", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        confirmLatestDialog()
        assertEquals("再次确认", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        assertNull(ShadowToast.getTextOfLatestToast())
        confirmLatestDialog()
        assertExitedAfterThreeSeconds("已注销，3s后将自动退出应用", open)
    }

    @Test
    fun revokeAgreementExits() {
        val open = loggedIn()
        // Revoking needs a single confirmation before the same delayed exit.
        tapRow(open[1], "撤销协议")
        confirmLatestDialog()
        assertExitedAfterThreeSeconds("已撤销协议，3s后将自动退出应用", open)
    }
}
