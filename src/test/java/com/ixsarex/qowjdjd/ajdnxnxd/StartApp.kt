/*
 * Walks through the app's start-up by hand rather than asserting anything. It starts
 * BackendServer, drives the splash screen through consent and its timer, then builds MainActivity
 * from the intent the splash started and clicks through the other tabs. Each screen goes to show,
 * which prints the visible text and passes the same root view to screenshot. screenshot writes a
 * numbered PNG only when drawing produced pixels that are not all zero. The steps depend on their
 * order: consent must come before the splash timer runs, and MainActivity needs the intent the
 * splash emitted. BackendServer.stop sits in finally so the port is released even when a step
 * throws.
 */
package com.ixsarex.qowjdjd.ajdnxnxd

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.ixsarex.qowjdjd.ajdnxnxd.splash.SplashActivity
import com.lxzj.photo.eczjzsc.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import shared.common.core.util.LocalStore
import stub.backend.BackendServer
import java.io.File
import java.time.Duration

/**
 * The start command, not part of the test suite (Surefire runs only *Test classes by default):
 *
 *     mvn -B test -Dtest=StartApp
 *
 * Starts the back end stand-in on 127.0.0.1:18765, launches SplashActivity under Robolectric, agrees to
 * the privacy dialog, waits out the splash, opens MainActivity and visits its four tabs, printing what
 * each screen shows and saving a PNG of each in target/start-app/ when this machine renders one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    /**
     * A path relative to the working directory; the folder is created only when the first picture
     * is saved.
     */
    private val shots = File("target/start-app")
    /**
     * Prefixes file names so pictures sort in the order the screens were shown; it advances only
     * when a picture is actually written.
     */
    private var count = 0

    @Test
    fun start() {
        // Returns the bound port; here it is only printed.
        val port = BackendServer.start(18765)
        println("\n== back end stand-in: http://127.0.0.1:$port/")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            show("SplashActivity", splash.window.decorView)
            // The splash shows its privacy dialog during setup, so the latest dialog is that one.
            val dialog = ShadowDialog.getLatestDialog()
            show("SplashActivity: privacy dialog", dialog.window!!.decorView)
            println("-- tap 同意")
            dialog.findViewById<View>(R.id.tv_privacy_agree).performClick()
            // Ten-second wall-clock deadline: the agreement URLs are stored off the main thread,
            // so the loop polls every 50 ms. A timeout does not fail the run; the lines printed
            // below then show empty values.
            val end = System.currentTimeMillis() + 10_000
            while (LocalStore.getString("user_agreement").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
            // Runs whatever agreeing posted to the main thread before the animation state is read.
            shadowOf(Looper.getMainLooper()).idle()
            val animation = splash.findViewById<LottieAnimationView>(R.id.ll_ani)
            println("   animation shown: ${animation.visibility == View.VISIBLE}, " +
                "composition: ${animation.composition?.let { "${it.duration.toLong()} ms" } ?: "loading"}")
            println("   agreement URLs from the back end: user=${LocalStore.getString("user_agreement")}, " +
                "privacy=${LocalStore.getString("privacy_agreement")}")
            show("SplashActivity: animation", splash.window.decorView)
            // Advances the looper clock three seconds so the splash's delayed start of the next
            // screen fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // Reading nextStartedActivity consumes the intent; the `!!` assumes the splash did
            // start one.
            val next = shadowOf(splash).nextStartedActivity
            println("-- 3 s later: ${next.component!!.shortClassName} started, splash finishing: ${splash.isFinishing}")

            // Building from the splash's own intent lets its extras and flags reach MainActivity.
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            show("MainActivity: first tab", main.window.decorView)
            for ((tab, name) in listOf(R.id.ll_two to "second", R.id.ll_three to "third", R.id.ll_four to "fourth")) {
                main.findViewById<View>(tab).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                show("MainActivity: $name tab", main.window.decorView)
            }
        } finally {
            BackendServer.stop()
        }
    }

    /** Prints the texts a screen shows, in layout order, and saves a picture of it where one renders. */
    private fun show(title: String, root: View) {
        println("\n== $title")
        val lines = mutableListOf<String>()
        fun walk(v: View) {
            // Any view that is not visible is skipped together with its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) {
                // An empty EditText falls back to its hint in brackets, and an empty EditText
                // without a hint prints "[]", which is not blank. Other empty TextViews give an
                // empty string and are skipped.
                val text = v.text?.toString().orEmpty().ifEmpty { if (v is EditText) "[${v.hint ?: ""}]" else "" }
                if (text.isNotBlank()) {
                    // Views without an id get no prefix; those with one are prefixed by their
                    // resource entry name, for example "tv_title: ".
                    val id = if (v.id != View.NO_ID) v.resources.getResourceEntryName(v.id) + ": " else ""
                    // Newlines become " / " so each view prints as one line.
                    lines += "   $id${text.replace("\n", " / ")}"
                }
            }
            // Depth-first in child order, which gives the layout order.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        lines.ifEmpty { listOf("   (no text)") }.forEach(::println)
        screenshot(title, root)
    }

    private fun screenshot(title: String, root: View) {
        // Returns early, using println's Unit result, when the view was never laid out;
        // createBitmap would reject a zero width or height.
        if (root.width == 0 || root.height == 0) return println("   (not laid out: no picture)")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        try {
            // Drawing can throw where native graphics are unavailable; catching Throwable also
            // covers errors, not just exceptions.
            root.draw(Canvas(bitmap))
        } catch (e: Throwable) {
            return println("   (this machine renders no picture: ${e.javaClass.simpleName})")
        }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // All-zero pixels are fully transparent black, which is treated as nothing having
        // rendered.
        if (pixels.all { it == 0 }) return println("   (this machine renders no picture)")
        shots.mkdirs()
        // ++count runs before formatting, so the first picture is 01. Runs of non-alphanumeric
        // characters become one hyphen and outer hyphens are trimmed, so picture 2 titled
        // "SplashActivity: privacy dialog" becomes 02-SplashActivity-privacy-dialog.png.
        val file = File(shots, "%02d-%s.png".format(++count, title.replace(Regex("[^A-Za-z0-9]+"), "-").trim('-')))
        // PNG is lossless, so the quality argument has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: ${file.path}")
    }
}
