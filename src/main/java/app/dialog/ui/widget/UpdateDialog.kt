/*
 * The update dialog. The title is built from the update_title format string with versionId, and
 * the body shows versionBody. Update opens downloadUrl with ACTION_VIEW. When mustUpdate is true,
 * the back key, outside touches and the hidden later button all leave the user no way to close it.
 */
package app.dialog.ui.widget

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.base.ui.common.BaseDialog
import com.lxzj.photo.eczjzsc.R

/**
 * Update dialog: the new version and what changed. Update opens the download address; when
 * mustUpdate is set it has no cancel button and cannot be closed.
 */
class UpdateDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_permission

    override fun getWidthRatio(): Float = 0.8f

    override fun initViews() {
        // A forced update turns off back and outside-touch cancelling.
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_title).text = activity.getString(R.string.update_title, versionId)
        findViewById<TextView>(R.id.tv_content).text = versionBody
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        cancel.setText(R.string.update_later)
        // GONE rather than INVISIBLE, so the hidden later button takes no space in the button row.
        cancel.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        cancel.setOnClickListener { dismiss() }
        val update = findViewById<TextView>(R.id.tv_confirm)
        update.setText(R.string.update_now)
        update.setOnClickListener {
            // A forced-update dialog stays open after launching the download, so returning to the
            // app shows it again.
            if (!mustUpdate) dismiss()
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        }
    }
}
