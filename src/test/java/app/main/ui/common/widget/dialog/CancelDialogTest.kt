/*
 * Checks under Robolectric that a CancelDialog shown over a FragmentActivity puts a view tagged
 * "banner_1" first in fl_container, and that clicking bt_cancle dismisses the dialog.
 */
package app.main.ui.common.widget.dialog

import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lxzj.photo.eczjzsc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CancelDialogTest {

    @Test
    fun showsTheBannerAndItsButtonCloses() {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = CancelDialog(activity)
        dialog.show()
        assertEquals("banner_1", dialog.findViewById<FrameLayout>(R.id.fl_container).getChildAt(0).tag)
        dialog.findViewById<TextView>(R.id.bt_cancle).performClick()
        assertFalse(dialog.isShowing)
    }
}
