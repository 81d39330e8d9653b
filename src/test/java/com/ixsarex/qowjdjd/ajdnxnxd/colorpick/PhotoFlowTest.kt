/*
 * Exercises the photo flow end to end: the size picker fragment and its colour dialog, the photo
 * picker grid, processing through BackendServer, and the recolouring screen that saves to the
 * gallery. TestMediaProvider is registered under the media authority, so the app's gallery query
 * returns the test's rows and its inserts land in cache files the test can decode. writePhoto
 * draws a known subject block on a chosen background, which lets the tests sample a background
 * pixel and the centre pixel of the saved image with a per-channel tolerance. Tests that need the
 * network bind port 18765 through onPort, and tearDown stops the server after every test.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.colorpick

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ui.util.RationaleDialog
import app.main.ui.common.widget.dialog.ColorPickDialog
import app.main.ui.common.widget.dialog.KnownTipDialog
import app.main.ui.common.widget.dialog.SaveTipDialog
import app.ui.bill.dialog.loading.LoadingDialog
import app.web.ui.activity.WebActivity
import com.ixsarex.qowjdjd.ajdnxnxd.colorpick.cmsmdke.PhotoItem
import com.ixsarex.qowjdjd.ajdnxnxd.colorpick.cmsmdke.PhotoPickerActivity
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe.ColorBean
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe.SizeBean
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.BackendServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket

/** MediaStore's images for the test: query lists [rows]; insert/openFile keep what the app saves in [saved]. */
class TestMediaProvider : ContentProvider() {
    /**
     * Paths handed out by query in list order; each row's _id is its index in this list.
     */
    val rows = mutableListOf<String>()
    /**
     * One file per insert, so last() is always the most recent save.
     */
    val saved = mutableListOf<File>()
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_id", "_data")).apply { rows.forEachIndexed { i, path -> addRow(arrayOf<Any>(i, path)) } }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The name uses the count before adding, so the first save is gallery_0.jpg.
        saved.add(File(context!!.cacheDir, "gallery_${saved.size}.jpg"))
        val file = saved.last()
        // The returned URI ends with the new file's index. Registering an output-stream supplier
        // for it on the shadow resolver makes the app's openOutputStream on that URI write into
        // the file.
        return ContentUris.withAppendedId(uri, saved.size - 1L).also { shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { file.outputStream() } }
    }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var media: TestMediaProvider
    /**
     * Colour of the block drawn into every test photo; tests later expect it at the centre of the
     * saved image.
     */
    private val subject = Color.rgb(32, 48, 64)
    /**
     * Its 260 and 378 are the pixel dimensions every saved image is expected to have.
     */
    private val smallOneInch = SizeBean(260, 378, "小一寸", "22*32mm", "260*378px", true)

    @Before
    fun setUp() {
        // Registers the provider under the authority that MediaStore URIs use, so the app's
        // gallery calls resolve here.
        media = Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
    }

    /** Binds the back end's port 18765; a test run elsewhere on this machine may hold it for a moment. */
    private fun <T> onPort(bind: () -> T): T {
        // Retries only BindException, every 100 ms for up to 60 s, then rethrows it; any other
        // exception propagates at once.
        val end = System.currentTimeMillis() + 60000
        while (true) try { return bind() } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > end) throw e else Thread.sleep(100)
        }
    }

    @After
    fun tearDown() = BackendServer.stop()

    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 15 s and idles the main looper between checks, so callbacks
     * posted by background work can run. The failure message names the latest dialog to show what
     * was on screen when time ran out.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertTrue("waited for: " + ShadowDialog.getLatestDialog(), done())
    }

    /** A w*h photo: plain background, a subject-coloured block in the middle half. */
    private fun writePhoto(name: String, w: Int, h: Int, bg: Int = Color.WHITE): String {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(bg) }
        // For 520×756 the block spans (130,189) to (390,567), so the centre (260,378) lies inside
        // it.
        Canvas(bmp).drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, android.graphics.Paint().apply { color = subject })
        val file = File(app.filesDir, name)
        // A .png name keeps alpha, which the transparent backgrounds in the crop test need; any
        // other name is saved as JPEG at quality 95.
        file.outputStream().use { bmp.compress(if (name.endsWith("png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 95, it) }
        return file.path
    }

    private fun assertColor(expected: Int, actual: Int) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16), ignores alpha, and allows
        // each to differ by up to 12 to absorb JPEG and scaling error.
        for (shift in intArrayOf(0, 8, 16)) assertEquals(expected shr shift and 0xFF, actual shr shift and 0xFF, 12)
    }

    /**
     * A local overload with a delta; calls with three Int arguments resolve to it instead of
     * JUnit's.
     */
    private fun assertEquals(expected: Int, actual: Int, delta: Int) =
        assertTrue("$expected vs $actual", Math.abs(expected - actual) <= delta)

    /**
     * Works only for positions already bound on screen; the `!!` fails otherwise.
     */
    private fun row(rv: RecyclerView, position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView

    private fun <T : Activity> start(cls: Class<T>, intent: Intent) = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Hosts the fragment in a plain FragmentActivity, apart from MainActivity; commitNow adds it
     * synchronously before idling.
     */
    private fun hostSizePicker(): SizePickerFragment {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SizePickerFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun pickerIntent() = Intent(app, PhotoPickerActivity::class.java)
        .putExtra("colorBean", ColorBean("#E23838", "红", true)).putExtra("size", smallOneInch)

    private fun photoColor(path: String, size: SizeBean = smallOneInch) = start(PhotoColorActivity::class.java,
        Intent(app, PhotoColorActivity::class.java).putExtra("path", path).putExtra("size", size)
            .putExtra("colorBean", ColorBean("#DDE1E7", "灰白", true)))

    /** Taps 确定 on the colour screen and returns the image saved to the gallery. */
    private fun saveToGallery(screen: PhotoColorActivity): Bitmap {
        screen.findViewById<View>(R.id.tv_sure).performClick()
        idle()
        // Decodes the file behind the provider's latest insert.
        return BitmapFactory.decodeFile(media.saved.last().path)
    }

    @Test
    fun sizeTapSelectsOnlyThatRow() {
        val view = hostSizePicker().requireView()
        val rv = view.findViewById<RecyclerView>(R.id.ry_size)
        assertEquals(9, rv.adapter!!.itemCount)
        // Before any tap, row 1 is the only selected size.
        assertEquals(listOf(1), (0 until 9).filter { row(rv, it).isSelected })
        row(rv, 3).performClick()
        idle()
        assertEquals(listOf(3), (0 until 9).filter { row(rv, it).isSelected })
        assertEquals("二寸(35*49mm)", view.findViewById<TextView>(R.id.tv_current_size).text.toString())
    }

    @Test
    fun pickedColourPaintsCircleAndGoesToThePicker() {
        val fragment = hostSizePicker()
        val circle = fragment.requireView().findViewById<View>(R.id.iv_current_bg)
        circle.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ColorPickDialog
        val colours = dialog.findViewById<RecyclerView>(R.id.ry_colour_bg)
        // Idles after fetching the dialog so its RecyclerView lays out rows before they are read.
        idle()
        assertEquals(6, colours.adapter!!.itemCount)
        // Initially only row 4 shows the check mark.
        assertEquals(listOf(4), (0 until 6).filter { row(colours, it).findViewById<View>(R.id.iv_color_check).visibility == View.VISIBLE })
        row(colours, 2).performClick()
        // Tapping a colour both applies it and dismisses the dialog.
        assertFalse(dialog.isShowing)
        val drawn = Bitmap.createBitmap(circle.width, circle.height, Bitmap.Config.ARGB_8888)
        circle.draw(Canvas(drawn))
        // The circle's centre must be exactly the picked colour, with no tolerance.
        assertEquals(Color.parseColor("#E23838"), drawn.getPixel(circle.width / 2, circle.height / 2))

        fragment.requireView().findViewById<View>(R.id.tv_start_take).performClick()
        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(PhotoPickerActivity::class.java.name, started.component!!.className)
        assertEquals("#E23838", started.getParcelableExtra<ColorBean>("colorBean")!!.color)
        // The size row was never changed, so the default size still travels to the picker.
        assertEquals("小一寸", started.getParcelableExtra<SizeBean>("size")!!.title)
    }

    @Test
    fun beianOpensTheRecordPage() {
        val fragment = hostSizePicker()
        fragment.requireView().findViewById<View>(R.id.tv_ba).performClick()
        val web = start(WebActivity::class.java, shadowOf(fragment.requireActivity()).nextStartedActivity)
        // The WebView shadow records the last URL loaded.
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun pickUploadRecolourAndSave() {
        grantStorage()
        // Processing the chosen photo goes through the back end, which listens on this port.
        onPort { BackendServer.start(18765) }
        val old = writePhoto("old.jpg", 520, 756)
        val new = writePhoto("new.png", 520, 756)
        // Four rows: two real photos, an 8×8 gif and a path that was never written. The grid shows
        // only the two real photos, with row 2 ahead of row 0.
        media.rows.addAll(listOf(old, writePhoto("anim.gif", 8, 8), new, File(app.filesDir, "gone.jpg").path))
        val picker = start(PhotoPickerActivity::class.java, pickerIntent())
        val grid = picker.findViewById<RecyclerView>(R.id.rv)
        idle()
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(new, old), (grid.adapter as com.chad.library.adapter.base.BaseQuickAdapter<PhotoItem, *>).data.map { it.url })
        row(grid, 1).findViewById<View>(R.id.ll_select).performClick()
        idle()
        row(grid, 0).findViewById<View>(R.id.ll_select).performClick()
        idle()
        // After tapping grid row 1 and then row 0, only row 0 stays selected.
        assertEquals(listOf(true, false), (0..1).map { row(grid, it).findViewById<View>(R.id.iv_select).isSelected })

        picker.findViewById<View>(R.id.tv_sure).performClick()
        // Confirming shows the loading dialog at once; the work then continues off the main
        // thread.
        val progress = ShadowDialog.getLatestDialog() as LoadingDialog
        waitFor { shadowOf(picker).peekNextStartedActivity() != null }
        assertFalse(progress.isShowing)
        assertTrue(picker.isFinishing)
        val next = shadowOf(picker).nextStartedActivity
        val cutOut = BitmapFactory.decodeFile(next.getStringExtra("path"))
        // A transparent corner shows the background was removed in the processed image.
        assertEquals(0, Color.alpha(cutOut.getPixel(5, 5)))

        val screen = start(PhotoColorActivity::class.java, next)
        assertEquals("小一寸(22*32mm)", screen.findViewById<TextView>(R.id.tv_size).text.toString())
        // Picks the first colour row; the corner pixel is then expected to be #4F98FF.
        row(screen.findViewById(R.id.ry_color), 0).performClick()
        val saved = saveToGallery(screen)
        // The 520×756 input comes out at the size's 260×378, and its centre (130,189) still shows
        // the subject.
        assertEquals(260 to 378, saved.width to saved.height)
        assertColor(Color.parseColor("#4F98FF"), saved.getPixel(5, 5))
        assertColor(subject, saved.getPixel(130, 189))

        val tip = ShadowDialog.getLatestDialog() as SaveTipDialog
        assertEquals("保存成功", tip.findViewById<TextView>(R.id.tv_title).text.toString())
        tip.findViewById<View>(R.id.tv_rxrh_tip_sure).performClick()
        // Confirming the success tip closes the colour screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun confirmWithoutSelectionToasts() {
        grantStorage()
        val picker = start(PhotoPickerActivity::class.java, pickerIntent())
        picker.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        // Without a selection, confirming starts no activity.
        assertEquals(null, shadowOf(picker).nextStartedActivity)
    }

    @Test
    fun refusedStoragePermissionShowsRationale() {
        // Storage is not granted here, so the picker has to request it.
        media.rows.add(writePhoto("a.jpg", 40, 40))
        val picker = start(PhotoPickerActivity::class.java, pickerIntent())
        // A different LoadingDialog class from the one shown during processing.
        assertTrue(ShadowDialog.getLatestDialog() is app.dialog.ui.util.LoadingDialog)
        val request = shadowOf(picker).lastRequestedPermission
        // Calls the result callback directly and reports every requested permission as denied.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is RationaleDialog)
        // After the denial the grid stays empty, even though the provider has a row.
        assertEquals(0, picker.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
    }

    @Test
    fun failedCompressionOrUploadShowsTheNotice() {
        grantStorage()
        // Text saved under a .jpg name, so the compression step cannot decode it.
        val broken = File(app.filesDir, "broken.jpg").apply { writeText("not an image") }.path
        // the back end's port drops every connection
        onPort { ServerSocket(18765, 50, InetAddress.getByName("127.0.0.1")) }.use { dead ->
            Thread { try { while (true) dead.accept().close() } catch (e: IOException) { } }.start()
            // The broken file fails at compression and the fine photo fails at the upload; both
            // must end in KnownTipDialog.
            for (photo in listOf(broken, writePhoto("fine.jpg", 60, 80))) {
                media.rows.clear()
                media.rows.add(photo)
                val picker = start(PhotoPickerActivity::class.java, pickerIntent())
                idle()
                row(picker.findViewById(R.id.rv), 0).findViewById<View>(R.id.ll_select).performClick()
                picker.findViewById<View>(R.id.tv_sure).performClick()
                // Captured before waiting so the test can check that this progress dialog was
                // dismissed.
                val progress = ShadowDialog.getLatestDialog()
                waitFor { ShadowDialog.getLatestDialog() is KnownTipDialog }
                assertFalse(progress.isShowing)
                assertTrue(ShadowDialog.getLatestDialog().isShowing)
                // The picker stays open after either failure.
                assertFalse(picker.isFinishing)
            }
        }
    }

    @Test
    fun cropFitsSmallerAndLargerPhotosToTheSize() {
        grantStorage()
        // 130×189 is half the target and 600×600 is larger and square; both must come out at
        // 260×378.
        for ((w, h) in listOf(130 to 189, 600 to 600)) {
            // Opens the colour screen directly with a transparent PNG; its transparent area must
            // be filled with the screen's colour, #DDE1E7.
            val saved = saveToGallery(photoColor(writePhoto("p$w.png", w, h, Color.TRANSPARENT)))
            assertEquals(260 to 378, saved.width to saved.height)
            assertColor(Color.parseColor("#DDE1E7"), saved.getPixel(3, 3))
            assertColor(subject, saved.getPixel(130, 189))
        }
    }
}
