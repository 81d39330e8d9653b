// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served here): the 1.x
// names the app uses, handed on to the served AndroidX kernel (io.github.scwang90:refresh-layout-kernel
// 3.0.0-alpha). A pull down calls onRefresh, a pull up onLoadMore; finishRefresh/finishLoadMore end them.
// Like 1.x, it brings a default header and footer (plain text here), which the kernel needs to finish.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs) {

    /** A line of text telling the pull's state. */
    open class StateText(context: Context) : SimpleComponent(context, null, 0) {
        private val label = TextView(context).apply { gravity = Gravity.CENTER }

        init {
            addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
            label.text = when (newState) {
                RefreshState.PullDownToRefresh -> "下拉刷新"
                RefreshState.ReleaseToRefresh -> "释放立即刷新"
                RefreshState.Refreshing -> "正在刷新…"
                RefreshState.PullUpToLoad -> "上拉加载更多"
                RefreshState.ReleaseToLoad -> "释放立即加载"
                RefreshState.Loading -> "正在加载…"
                else -> label.text
            }
        }
    }

    class Header(context: Context) : StateText(context), RefreshHeader

    class Footer(context: Context) : StateText(context), RefreshFooter

    companion object {
        init {
            setDefaultRefreshHeaderCreator { context, _ -> Header(context) }
            setDefaultRefreshFooterCreator { context, _ -> Footer(context) }
        }
    }
}
