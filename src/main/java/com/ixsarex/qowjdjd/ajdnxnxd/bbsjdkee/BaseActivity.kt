package com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen: sets the layout from getLayoutId(), then runs the set-up hooks in order.
 * Each hook is empty unless a screen overrides it.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initViews(savedInstanceState)
        initView()
        initData()
        initData(savedInstanceState)
        setListeners()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initViews(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initData() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun setListeners() {}
}
