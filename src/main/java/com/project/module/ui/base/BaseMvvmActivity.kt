package com.project.module.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity

/**
 * A screen with one ViewModel: made by createViewModel() before the views are set up, observed
 * once they are.
 */
abstract class BaseMvvmActivity<VM : ViewModel> : BaseActivity() {

    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    open fun observeViewModel() {}

    open fun setupStatusBar() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
        setupStatusBar()
        observeViewModel()
    }
}
