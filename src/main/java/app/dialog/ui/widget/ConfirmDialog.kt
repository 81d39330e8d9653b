/*
 * A question dialog over the shared dialog_permission layout. Titles and labels come from string
 * resource ids. Subclasses only implement onConfirmed, which runs after the dialog has started
 * closing.
 */
package app.dialog.ui.widget

import android.content.Context
import android.widget.TextView
import app.base.ui.common.BaseDialog
import com.lxzj.photo.eczjzsc.R

/**
 * A question with cancel and confirm: cancel closes it; confirm closes it, then onConfirmed runs.
 */
abstract class ConfirmDialog(context: Context, private val title: Int, private val content: Int, private val confirm: Int) :
    BaseDialog(context) {

    abstract fun onConfirmed()

    override fun getLayoutId(): Int = R.layout.dialog_permission

    override fun getWidthRatio(): Float = 0.8f

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(title)
        findViewById<TextView>(R.id.tv_content).setText(content)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setText(confirm)
        // The confirm label is set before the click handler. A cancel click only closes the dialog
        // and never reaches onConfirmed.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // Called after dismiss(), so a subclass that opens another screen or dialog does so
            // once this one is already closing.
            onConfirmed()
        }
    }
}
