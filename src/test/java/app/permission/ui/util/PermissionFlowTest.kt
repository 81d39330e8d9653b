/*
 * Drives the permission helpers under Robolectric on one resumed FragmentActivity. checkPermission
 * is called with storagePermissions and a mode number, and the system's answer is faked through
 * onRequestPermissionsResult. Each test then reads which dialogs were shown and how often the
 * action bumped ran. The all-files-access request, the two-argument callback form and
 * isPhoneNumber are covered too.
 */
package app.permission.ui.util

import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.dialog.ui.util.LoadingDialog
import app.dialog.ui.util.ManageFilesDialog
import app.dialog.ui.util.RationaleDialog
import com.lxzj.photo.eczjzsc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh activity and a ran of
     * 0.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var ran = 0

    private fun answer(result: Int) {
        // Replays the last request with the same result for every permission, then idles the main
        // looper so posted work runs before the asserts.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single() fails unless exactly one shown dialog is of type T. Dismissed dialogs stay in the
     * list, which is why isShowing is checked separately.
     */
    private inline fun <reified T> shown() = ShadowDialog.getShownDialogs().filterIsInstance<T>().single()

    @Test
    fun grantedStorageRunsTheActionAtOnce() {
        // Granted beforehand, so no request is made and no dialog should ever appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storagePermissions)
        activity.checkPermission(storagePermissions, 2) { ran++ }
        assertEquals(1, ran)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun grantAfterAskingClosesTheNoticeAndRunsTheAction() {
        activity.checkPermission(storagePermissions, 2) { ran++ }
        // While the request is pending, a LoadingDialog shows and the action has not run.
        assertTrue(shown<LoadingDialog>().isShowing)
        assertEquals(0, ran)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storagePermissions)
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(1, ran)
        assertFalse(shown<LoadingDialog>().isShowing)
    }

    @Test
    fun refusalShowsTheRationaleAndRunsNothing() {
        activity.checkPermission(storagePermissions, 2) { ran++ }
        // A denial opens RationaleDialog. Its cancel closes it and leaves the loading notice
        // closed, and the action never runs.
        answer(PackageManager.PERMISSION_DENIED)
        val rationale = shown<RationaleDialog>()
        assertTrue(rationale.isShowing)
        rationale.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertFalse(rationale.isShowing)
        assertFalse(shown<LoadingDialog>().isShowing)
        assertEquals(0, ran)
    }

    @Test
    fun allFilesAccessIsAskedForWithRequestCode5() {
        // An external dir plus an errored MANAGE_EXTERNAL_STORAGE app-op sends mode 5 to
        // ManageFilesDialog.
        ShadowEnvironment.addExternalDir("sdcard")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        activity.checkPermission(storagePermissions, 5) { ran++ }
        val dialog = shown<ManageFilesDialog>()
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        // Confirming starts the settings screen for a result under manageFilesRequestCode, and the
        // action still waits.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, request.intent.action)
        assertEquals(manageFilesRequestCode, request.requestCode)
        assertEquals(0, ran)
    }

    @Test
    fun ledgerCheckAnswersWithTheDeniedPermissions() {
        var answer: Pair<Boolean, List<String>>? = null
        // A full denial reports false with every storage permission, in order.
        activity.checkPermission { granted, denied -> answer = granted to denied }
        answer(PackageManager.PERMISSION_DENIED)
        assertEquals(false to storagePermissions.toList(), answer)
    }

    @Test
    fun phoneNumbersNeedElevenDigitsStartingWith13To19() {
        // "12000000000" fails on its second digit and the ten-digit "1300000000" fails on length.
        assertTrue(isPhoneNumber("13000000000"))
        assertFalse(isPhoneNumber("12000000000"))
        assertFalse(isPhoneNumber("1300000000"))
    }
}
