/*
 * Checks which address WebActivity loads. Each test starts the screen through WebActivity.open
 * from a throwaway caller activity. It then builds the real screen from the intent that call
 * started and reads what its WebView last loaded. With type 0 the url argument is a key looked up
 * in LocalStore, and with type 1 it is loaded as given.
 */
package app.web.ui.activity

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.lxzj.photo.eczjzsc.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shared.common.core.util.LocalStore

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * The caller exists only to receive the start request. Building WebActivity from
     * nextStartedActivity gives the screen exactly the extras that open() put in the intent.
     */
    private fun open(url: String, title: String, type: Int): WebActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebActivity.open(caller, url, title, type)
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    @Test
    fun type0LoadsTheAgreementUrlStoredUnderTheKey() {
        // The key must be stored before the screen is created, because the lookup in LocalStore
        // happens while the screen starts up.
        LocalStore.put("user_agreement", "http://127.0.0.1:18765/protocol/user.html")
        val page = open("user_agreement", "用户协议", 0)
        assertEquals("http://127.0.0.1:18765/protocol/user.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("用户协议", page.findViewById<TextView>(R.id.tv_web_title).text.toString())
    }

    @Test
    fun type1LoadsTheGivenUrl() {
        val page = open("https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
