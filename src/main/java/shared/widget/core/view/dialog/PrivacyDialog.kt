/*
 * Builds the consent dialog from dialog_privacy with a width ratio of 0.85. initViews turns the
 * two bracketed titles in the privacy_content string into blue clickable spans, each opening
 * WebActivity with its key and title. The agree and reject buttons each dismiss the dialog and
 * then call the callback. The companion's show() builds and shows it in one step.
 */
package shared.widget.core.view.dialog

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.base.ui.common.BaseDialog
import app.web.ui.activity.WebActivity
import com.lxzj.photo.eczjzsc.R

/**
 * The first-launch consent dialog: the notice links to the user agreement and the privacy policy
 * (opened in WebActivity from their LocalStore keys); agree or reject goes to the callback. Back and
 * taps outside do not close it.
 */
class PrivacyDialog(context: Context, private val callback: PrivacyCallback) : BaseDialog(context) {

    interface PrivacyCallback {
        fun onAgree()
        fun onReject()
    }

    override fun getLayoutId(): Int = R.layout.dialog_privacy

    override fun getWidthRatio(): Float = 0.85f

    override fun initViews() {
        // With cancelable false, the platform Dialog ignores both the back key and outside taps,
        // so only the two buttons close it.
        setCancelable(false)
        val content = findViewById<TextView>(R.id.tv_privacy_content)
        val text = SpannableString(context.getString(R.string.privacy_content))
        link(text, "《用户协议》", "user_agreement", "用户协议")
        link(text, "《隐私协议》", "privacy_agreement", "隐私协议")
        content.text = text
        // Without LinkMovementMethod, the TextView does not pass taps on to ClickableSpans.
        content.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_privacy_agree).setOnClickListener {
            dismiss()
            callback.onAgree()
        }
        findViewById<TextView>(R.id.tv_privacy_reject).setOnClickListener {
            dismiss()
            callback.onReject()
        }
    }

    private fun link(text: SpannableString, label: String, key: String, title: String) {
        // The label must appear in the string: indexOf gives -1 otherwise, and setSpan rejects a
        // negative start. Only the first occurrence is linked.
        val start = text.indexOf(label)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.open(getOwnerContext(), key, title, 0)
            }

            override fun updateDrawState(ds: TextPaint) {
                // super.updateDrawState is not called, so the link gets this colour but no
                // underline.
                ds.color = context.resources.getColor(R.color.main_blue)
            }
        }, start, start + label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        fun show(activity: Activity, callback: PrivacyCallback): PrivacyDialog {
            val dialog = PrivacyDialog(activity, callback)
            dialog.show()
            return dialog
        }
    }
}
