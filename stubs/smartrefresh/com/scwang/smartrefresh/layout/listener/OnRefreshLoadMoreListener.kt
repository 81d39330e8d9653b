// Stand-in for SmartRefreshLayout 1.x's listener: the served 3.x kernel's one.
package com.scwang.smartrefresh.layout.listener

typealias OnRefreshLoadMoreListener = com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
