/*
 * Shows the about screen: BaseActivity sets the layout from getLayoutId(), then calls the
 * no-argument initView(), which sets up the top bar and back arrow and fills the version text from
 * the about_version string with AppUtils' version name.
 */
package com.dramenia.ui

import android.widget.ImageView
import android.widget.TextView
import app.common.ui.util.StatusBarHelper
import app.core.common.utils.AppUtils
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.lxzj.photo.eczjzsc.R

/**
 * About us: the app's name and version.
 */
class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initView() {
        StatusBarHelper.setupTopBar(this, findViewById(R.id.rl_about_top))
        StatusBarHelper.setLightMode(this, true)
        findViewById<ImageView>(R.id.iv_about_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_about_version).text = getString(R.string.about_version, AppUtils.getVersionName())
    }
}
