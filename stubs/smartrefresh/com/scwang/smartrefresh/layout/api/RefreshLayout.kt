// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface: the served 3.x kernel's one.
package com.scwang.smartrefresh.layout.api

typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
