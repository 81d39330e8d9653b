/*
 * Gives each tab page its layout from getLayoutId(). Once the view exists, it calls initView,
 * initViews, initData and onDataReady in that order. Each hook is empty unless a page overrides
 * it, so a page overrides only the steps it needs.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the tab pages: inflates getLayoutId(), then runs the set-up hooks once the view exists.
 */
abstract class BaseBillFragment : Fragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view two parents.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViews()
        initData()
        onDataReady()
    }

    open fun initView() {}

    open fun initViews() {}

    open fun initData() {}

    open fun onDataReady() {}
}
