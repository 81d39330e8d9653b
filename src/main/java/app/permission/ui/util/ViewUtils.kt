/*
 * Helpers for opening the web activity, throttled and typed click listeners, color and theme
 * lookups, permission checks and saving a bitmap into the DCIM gallery. Permission state comes
 * from hasAllPermissions, which checks against the app-wide context from AppHolder. Missing
 * permissions are requested through PermissionRequester, whose result carries a granted flag and a
 * denied list. onGranted, onAllowed and the lambda-only checkPermission and requestPermission run
 * their action at once with no check. saveBitmapToGallery names the folder after the app label and
 * picks the MediaStore path from API 29 on, or a direct file write below it.
 */
package app.permission.ui.util

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.app.core.base.AppHolder

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.regex.Pattern

import app.dialog.ui.util.LoadingDialog
import app.dialog.ui.util.ManageFilesDialog
import app.dialog.ui.util.RationaleDialog
import app.media.ui.util.MediaScanner
import app.request.ui.PermissionRequester
import app.web.ui.activity.WebActivity

object ViewUtils {
    fun openWebPage(context: Context, url: String, title: String, type: Int = 0) {
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    /**
     * A click listener that drops taps arriving within 500 ms of the last one it let through.
     */
    fun bindClick(view: View, onClick: OnClick) {
        // Starting at minus the interval lets the first tap pass: at uptime 100, 100 - (-500) =
        // 600, which is at least 500. Each bindClick call gets its own lastClick.
        var lastClick = -CLICK_INTERVAL
        view.setOnClickListener {
            val now = SystemClock.uptimeMillis()
            // Only taps that pass update lastClick, so dropped taps don't extend the window. Taps
            // at 1000, 1300 and 1500 fire at 1000 and 1500.
            if (now - lastClick >= CLICK_INTERVAL) {
                lastClick = now
                onClick.onClick()
            }
        }
    }

    interface OnClick {
        fun onClick()
    }

    private const val CLICK_INTERVAL = 500L
}

/**
 * 对setOnClickListener做一层包装，点击时把被点击的View作为接收者传给代码块
 */
fun <T : View> T.setOnClick(block: T.() -> Unit) {
    val listener = View.OnClickListener {
        @Suppress("UNCHECKED_CAST")
        block(it as T)
    }
    this.setOnClickListener(listener)
}

fun View.viewColor(@ColorRes resId: Int) = context.contextColor(resId)

fun Context.contextColor(@ColorRes resId: Int) = ContextCompat.getColor(this, resId)

/**
 * 获取当前主题中attr对应的资源id
 */
fun TypedValue.resolveThemeAttr(@AttrRes attrRes: Int, theme: Resources.Theme): Int {
    // Fills this TypedValue as a side effect, following references because of the true flag.
    // resolveAttribute's Boolean result is ignored.
    theme.resolveAttribute(attrRes, this, true)
    return this.resourceId
}

/**
 * Neither flag is read, and a null action makes this a no-op.
 */
fun Activity.onGranted(background: Boolean = true, action: (() -> Unit)? = null) {
    if (action != null)
        action.invoke()
}

fun Activity.onAllowed(needQ: Boolean = true, action: (() -> Unit)? = null) {
    action?.invoke()
}

/**
 * Runs the action at once, like onGranted: the screens that call these need no permission first.
 */
fun FragmentActivity.requestPermission(action: () -> Unit) = onGranted(action = action)

fun FragmentActivity.checkPermission(action: () -> Unit) = onGranted(action = action)

/**
 * The storage check with a (granted, denied permissions) answer: at once when storage is already
 * granted, otherwise after asking.
 */
fun FragmentActivity.checkPermission(callback: PermissionCallback) {
    if (hasAllPermissions(*storagePermissions)) {
        callback.onResult(true, emptyList())
    } else {
        // This call resolves to the PermissionCallback overload below, not the lambda one that
        // runs at once.
        requestPermission(callback)
    }
}

fun FragmentActivity.requestPermission(callback: PermissionCallback) {
    // The granted flag and denied list are forwarded unchanged, and the value returned by
    // subscribe is dropped.
    PermissionRequester(this).request(*storagePermissions).subscribe {
        callback.onResult(it.granted, it.denied)
    }
}

fun interface PermissionCallback {
    fun onResult(granted: Boolean, denied: List<String>)
}

@RequiresApi(29)
fun saveImageQ(
    activity: Activity,
    folderName2: String,
    bitmap: Bitmap
) {
    val displayName = "IMG_" + System.currentTimeMillis() + ".jpg"
    val mimeType = "image/jpeg"
    val values = ContentValues()
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
    // Places the entry under DCIM/folderName2, for example DCIM/MyApp for an app labelled MyApp.
    values.put(
        MediaStore.MediaColumns.RELATIVE_PATH,
        Environment.DIRECTORY_DCIM + File.separator + folderName2
    )
    val resolver: ContentResolver = activity.contentResolver
    // Falls back to the internal images collection when external storage isn't mounted.
    val externalUri: Uri =
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        else MediaStore.Images.Media.INTERNAL_CONTENT_URI
    // A null insert ends the save silently, with nothing reported to the caller.
    val insertUri: Uri = resolver.insert(externalUri, values) ?: return
    try {
        // Writes JPEG at quality 100 into the inserted entry. An IOException is only printed, and
        // the caller isn't told.
        val os: OutputStream? = resolver.openOutputStream(insertUri)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
        os?.flush()
        os?.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

fun saveImageLegacy(
    activity: Activity,
    folderName: String,
    bitmap: Bitmap
) {
    val pictures =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                File.separator + folderName
    val saveDir = File(pictures)
    //不存在时创建multiple level directory
    if (saveDir.exists() && saveDir.isDirectory || saveDir.mkdirs()) {
        try {
            // createTempFile supplies a unique IMG_…png name inside saveDir, and the file is kept.
            // This path saves PNG, while saveImageQ saves JPEG.
            val file = File.createTempFile("IMG_", ".png", saveDir)
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            // Hands the new file to MediaScanner so the gallery can index it.
            MediaScanner.scanFile(activity.applicationContext, file)
        } catch (e: IOException) {
        }
    }
}

fun saveBitmapToGallery(context: Activity, saveBitmap: Bitmap) {
    val applicationInfo =
        context.packageManager.getApplicationInfo(context.packageName, 0)
    // The as String cast needs the label to be a String rather than another CharSequence.
    val applicationName = context.packageManager.getApplicationLabel(
        applicationInfo
    ) as String
    if (Build.VERSION.SDK_INT < 29) {
        saveImageLegacy(context, applicationName, saveBitmap)
    } else {
        saveImageQ(context, applicationName, saveBitmap)
    }
}

fun Activity.prepareView(view: ViewGroup, delay: Int = 0) {
}


/**
 * Request code for returning from the all-files-access settings screen opened below.
 */
val manageFilesRequestCode = 1111

fun FragmentActivity.checkPermission(
    permissions: Array<String>, requestCode: Int, action: (() -> Unit)?
) {
    // Request code 5 on API 30 and later ignores the given permissions and checks only all-files
    // access.
    if (requestCode == 5 && Build.VERSION.SDK_INT >= 30) {
        // Without that access, the dialog offers the settings screen and the action doesn't run
        // here. With it, the action runs at once.
        if (Build.VERSION.SDK_INT >= 30 &&
            !Environment.isExternalStorageManager()
        ) {
            val manageFilesDialog = ManageFilesDialog(this, requestCode)
            manageFilesDialog.setListener(object : ManageFilesDialog.Listener {
                override fun onConfirm() {
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    this@checkPermission.startActivityForResult(intent, manageFilesRequestCode)
                }
            })
            manageFilesDialog.show()
        } else if (action != null)
            action()
        return
    }
    // The action runs at once when every listed permission is held. Otherwise LoadingDialog stays
    // up while PermissionRequester asks.
    if (hasAllPermissions(*permissions)) {
        action?.let { it() }
    } else {
        val loadingDialog = LoadingDialog(this, requestCode)
        loadingDialog.show()
        PermissionRequester(this).request(*permissions).subscribe {
            // On refusal the action never runs. Both the confirm and cancel buttons of the
            // rationale dialog only close the loading dialog.
            if (it.granted) {
                loadingDialog.dismiss()
                action?.let { action -> action() }
            } else {
                val rationaleDialog = RationaleDialog(this, requestCode)
                rationaleDialog.show()
                rationaleDialog.setListener(object : RationaleDialog.Listener {
                    override fun onConfirm() {
                        loadingDialog.dismiss()
                    }

                    override fun cancel() {
                        loadingDialog.dismiss()
                    }
                })
            }
        }
    }
}

fun isPhoneNumber(phone: String): Boolean {
    return try {
        // Eleven digits, starting with 1 and then a digit from 3 to 9. For example, 13812345678
        // matches and 12812345678 doesn't, and matches() requires the whole string to fit.
        val regex = "^1[3-9]\\d{9}$" //验证手机号
        val p = Pattern.compile(regex)
        val m = p.matcher(phone)
        m.matches()
    } catch (e: Exception) {
        false
    }
}

fun hasAllPermissions(vararg permissions: String): Boolean {
    // Stops at the first missing permission, and an empty list returns true.
    for (it in permissions) {
        if (!hasPermission(it)) {
            return false
        }
    }
    return true
}

fun hasPermission(permission: String): Boolean {
    // Before API 23 every permission counts as granted. From 23 on, the check uses AppHolder's
    // context rather than any activity.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
        AppHolder.instance.context(),
        permission
    ) == PackageManager.PERMISSION_GRANTED
}

val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

val cameraPermissions = arrayOf(
    Manifest.permission.CAMERA
)
