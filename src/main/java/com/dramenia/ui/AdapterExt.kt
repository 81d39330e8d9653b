package com.dramenia.ui

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * List setter of the mine tab's menu adapter: shows exactly the given rows.
 */
fun <T> BaseQuickAdapter<T, *>.я이이р폴я와이이폴(list: Collection<T>?) = setList(list)
