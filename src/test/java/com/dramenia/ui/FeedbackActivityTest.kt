/*
 * Tests the feedback screen against a stub back end that listens on port 18765 and is started
 * before and stopped after each test. submit() fills the form, taps commit and then polls the main
 * looper until a toast appears, because the request goes over a real local socket. Tests then read
 * what the stub kept in BackendServer.feedbacks, or check it stayed empty when the screen refused
 * the input itself.
 */
package com.dramenia.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.lxzj.photo.eczjzsc.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @Before
    fun setUp() {
        BackendServer.start(18765)
    }

    @After
    fun tearDown() {
        BackendServer.stop()
    }

    private fun open(intent: Intent? = null) =
        Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

    /** Fills the form, taps commit and waits for the answer's toast (or returns at once after a local check). */
    private fun submit(screen: FeedbackActivity, content: String, phone: String, type: Int? = null): String? {
        // Clearing old toasts makes the loop below wait for the toast of this submit, not one left
        // over from an earlier call.
        ShadowToast.reset()
        type?.let { screen.findViewById<RadioButton>(it).performClick() }
        screen.findViewById<EditText>(R.id.et_idea).setText(content)
        screen.findViewById<EditText>(R.id.et_phone).setText(phone)
        screen.findViewById<View>(R.id.tv_commit).performClick()
        // Gives up after ten seconds of wall time, and the method then returns null if no toast
        // came.
        val end = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun eachTypeReachesTheBackEnd() {
        // Each radio button is paired with the feedbackType code the back end must receive; the
        // last one sends 99.
        val types = listOf(R.id.rb_jy to 1, R.id.rb_ts to 2, R.id.rb_gz to 3, R.id.rb_qt to 99)
        types.forEachIndexed { i, (button, code) ->
            val screen = open()
            assertEquals("意见反馈", screen.findViewById<TextView>(R.id.tv_title).text.toString())
            // The content arrives trimmed of its surrounding spaces, and the success toast carries
            // the stub's running count, i + 1 for the i-th screen.
            assertEquals("提交成功，已收到第${i + 1}条反馈", submit(screen, " 第$i 条 ", "13800138000", button))
            assertTrue(screen.isFinishing)
            val kept = BackendServer.feedbacks[i]
            assertEquals(code, kept["feedbackType"])
            assertEquals("第$i 条", kept["content"])
            assertEquals("13800138000", kept["contactInformation"])
            assertEquals("eczjzsc", kept["appSource"])
            assertEquals("1.0.0", kept["appVersion"])
        }
    }

    @Test
    fun reportOpensAsComplaint() {
        // With jubao_type set to 11 the screen opens under another title with rb_ts already
        // checked. The submit below therefore taps no type and still sends code 2.
        val screen = open(Intent().putExtra("jubao_type", 11))
        assertEquals("投诉举报", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(screen.findViewById<RadioButton>(R.id.rb_ts).isChecked)
        submit(screen, "举报内容", "13900139000")
        assertEquals(2, BackendServer.feedbacks.single()["feedbackType"])
    }

    @Test
    fun badPhoneOrEmptyContentIsRefusedOnScreen() {
        val screen = open()
        // The cases are an empty phone, ten digits, eleven digits starting with 12, and a trailing
        // letter. Each is refused with a toast before any request is sent.
        for (phone in listOf("", "1380013800", "12800138000", "1380013800a")) {
            assertEquals(phone, "请输入正确的手机号码", submit(screen, "内容", phone))
        }
        // Whitespace-only content is refused on screen, and after all these refusals the screen is
        // still open.
        assertEquals("反馈内容或者联系人不能为空", submit(screen, "  ", "13800138000"))
        assertFalse(screen.isFinishing)
        assertTrue(BackendServer.feedbacks.isEmpty())
    }

    @Test
    fun errorAnswerOrNoServerIsToldAndCloses() {
        // Ideographic spaces pass the screen's ASCII trim; the back end finds the content blank.
        val refused = open()
        assertEquals("Failed to get feedback反馈内容不能为空", submit(refused, "\u3000\u3000", "13800138000"))
        assertTrue(refused.isFinishing)
        assertTrue(BackendServer.feedbacks.isEmpty())

        // With the server stopped the request cannot connect. The toast shows the error text,
        // which names the server's host, and the screen still closes.
        BackendServer.stop()
        val offline = open()
        val message = submit(offline, "内容", "13800138000")!!
        assertTrue(message, message.contains("127.0.0.1"))
        assertTrue(offline.isFinishing)
    }

    @Test
    fun customerServiceCopiesTheNumber() {
        val screen = open()
        screen.findViewById<View>(R.id.tv_lxkf).performClick()
        // The copy button sits in the customer-service dialog, so the test copies from the latest
        // dialog and then reads the system clipboard.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCopy).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("100000001", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
