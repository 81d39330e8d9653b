/*
 * Runs a feedback screen that collects a category, free text and an 11-digit phone number, checks
 * them on submit, builds a FeedbackRequest and passes it to the view model. The category lives in
 * feedbackType: initView sets it from the launching intent, the radio group changes it, and the
 * submit handler copies it into the request. observeViewModel waits for the view model's result,
 * shows it as a toast and closes the screen. All listeners are attached in initView, and a dialog
 * that is created once and reused lets the user copy a fixed contact string to the clipboard.
 */
package com.dramenia.ui

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.common.utils.AppUtils
import app.core.common.utils.DeviceUtils
import shared.common.core.util.LocalStore
import app.common.ui.util.StatusBarHelper
import app.core.common.utils.StringUtils
import app.core.common.utils.ToastUtils
import app.permission.ui.util.isPhoneNumber
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.data.model.viewmodel.FeedbackViewModel
import com.lxzj.photo.eczjzsc.R
import com.project.module.ui.base.BaseMvvmActivity
import com.shared.api.model.FeedbackRequest

class FeedbackActivity : BaseMvvmActivity<FeedbackViewModel>() {

    /**
     * Category code sent with the request: 1, 2, 3 or 99 for rb_jy, rb_ts, rb_gz or rb_qt. The
     * default of 1 matches rb_jy.
     */
    private var feedbackType = 1 // 默认建议
    /**
     * Stays null until showQqDialog first runs; after that the same instance is reused on every
     * call.
     */
    var dialog: Dialog? = null

    override fun getLayoutId(): Int = R.layout.z_activity_feedback

    /**
     * Nothing is loaded here; all setup happens in initView.
     */
    override fun initData() {
    }

    override fun observeViewModel() {
        // Every value the view model posts is shown as a toast, and then the activity finishes, so
        // any posted result closes the screen.
        viewModel.getFeedbackResult().observe(this) {
            ToastUtils.show(it)
            finish()
        }
    }

    override fun setupStatusBar() {
        // Sets dark status-bar icons and the navigation bar colour; init() applies both settings.
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            navigationBarColor(R.color.app_bg)
        }.init()
    }

    /**
     * Read once in initView from LocalStore key "isNight". Other classes can read it, but only
     * this class can set it.
     */
    var isNightMode :Boolean =false
        private set
    override fun initView(savedInstanceState: Bundle?) {
        // Sets the LocalStore flag "isFirst4" to true each time initView runs.
        LocalStore.put("isFirst4",true)
        StatusBarHelper.setupTopBar(this@FeedbackActivity, findViewById<ConstraintLayout>(R.id.rl_feedback_top))
        StatusBarHelper.setLightMode(this@FeedbackActivity,true)
        isNightMode = LocalStore.getBoolean("isNight", false)
        if (isNightMode){
            findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.text_primary))
        }else{
            findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.text_primary))
        }
        // A jubao_type extra of 11 switches to complaint mode: it changes the title, checks rb_ts
        // and sets feedbackType to 2. Any other value, including the default 0, keeps type 1.
        // feedbackType is set by hand here because the radio-group listener is attached further
        // down and so is not called for this isChecked change.
        if (getIntent() != null) {
            if (getIntent().getIntExtra("jubao_type", 0) == 11) {
                findViewById<TextView>(R.id.tv_title).text = "投诉举报"
                findViewById<RadioButton>(R.id.rb_ts).isChecked = true;
                feedbackType = 2
                if (isNightMode){
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.text_primary))
                }else{
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.text_primary))
                }
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.text_primary))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.text_primary))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.text_primary))
            } else {
                findViewById<TextView>(R.id.tv_title).text = "意见反馈"
            }
        }

        // 返回按钮
        findViewById<ImageView>(R.id.iv_feedback_back).setOnClickListener {
            finish()
        }

        // 输入字数上限提示
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the length from the field itself, not from s. The toast fires on every
                // change that leaves 200 or more characters, so it fires when the 200th character
                // is typed and again on each later edit that stays at or above 200.
                val length = findViewById<EditText>(R.id.et_idea).text.length
                if (length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // 手机号输入监听
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // 反馈类型选择
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    if (isNightMode){
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.text_primary))
                    }else{
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.text_primary))
                    }
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.text_primary))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.text_primary))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.text_primary))
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    if (isNightMode){
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.text_primary))
                    }else{
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.text_primary))
                    }
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.text_primary))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.text_primary))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.text_primary))
                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    if (isNightMode){
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.text_primary))
                    }else{
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.text_primary))
                    }
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.text_primary))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.text_primary))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.text_primary))
                }
                R.id.rb_qt -> {
                    // The "other" category sends 99, not 4.
                    feedbackType = 99
                    if (isNightMode){
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.text_primary))
                    }else{
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.text_primary))
                    }
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.text_primary))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.text_primary))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.text_primary))
                }
            }
        }

        // 提交按钮
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The phone is checked first: it must be exactly 11 characters long and must pass
            // isPhoneNumber. If it fails, the phone toast is shown and nothing is submitted.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !isPhoneNumber(
                    findViewById<EditText>(R.id.et_phone).text.toString()
                )
            ) {
                ToastUtils.show("请输入正确的手机号码")
                return@setOnClickListener
            } else if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) || StringUtils.isEmpty(
                    findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                ) || findViewById<EditText>(R.id.et_phone).text.toString().length != 11
            ) {
                ToastUtils.show("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            // The request is built from the field values at the moment of the click. Content and
            // contact are trimmed the same way as in the checks above, and version and device id
            // come from the utility classes.
            val request = FeedbackRequest().apply {
                appSource = "eczjzsc"
                appVersion = AppUtils.getVersionName()
                deviceId = DeviceUtils.getDeviceId()
                content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                // The qualified this is needed because, inside apply, a plain feedbackType would
                // refer to the request's own property.
                feedbackType = this@FeedbackActivity.feedbackType
            }

            // The outcome comes back through the observer registered in observeViewModel, not from
            // this call.
            viewModel.submitFeedback(request)
        }

        // 联系客服
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showQqDialog()
        }
    }

    /**
     * Uses FeedbackViewModel.Factory, so the view model is built through that factory rather than
     * the default constructor.
     */
    override fun createViewModel(): FeedbackViewModel {
        return ViewModelProvider(this, FeedbackViewModel.Factory).get(FeedbackViewModel::class.java)
    }

    /**
     * The dialog object is reused, but the content view is set again and the listeners are
     * attached again on every call.
     */
    fun showQqDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.zz_MyDialog)
        }
        // Setting the layout again creates new views, so the findViewById calls below return these
        // new views and receive the listeners.
        dialog!!.setContentView(R.layout.z_dialog_layout)

        val closeBtn = dialog!!.findViewById<View>(R.id.ivClose)
        closeBtn.setOnClickListener {
            dialog!!.dismiss()
        }
        val btnCopy = dialog!!.findViewById<View>(R.id.btnCopy)
        btnCopy.setOnClickListener { v ->
            val clipboard =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Puts a fixed plain-text string on the clipboard under the label "Label".
            val clip = ClipData.newPlainText("Label", "100000001")

            clipboard.setPrimaryClip(clip)
            // The toast is created with the application context rather than the activity.
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        //空白处可以关闭
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    override fun onPause() {
        super.onPause()
        // Sets LocalStore key "isFirst" to true every time the activity pauses, including just
        // before it finishes.
        LocalStore.put("isFirst",true)
    }
}
