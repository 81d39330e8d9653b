package com.ixsarex.qowjdjd.ajdnxnxd.colorpick

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/** The list setter under the name the screens call: shows list (the adapter keeps it). */
fun <T> BaseQuickAdapter<T, *>.рр이이이폴이яр와(list: MutableList<T>) = setNewInstance(list)

/** The item-click setter under the name the screens call. */
fun BaseQuickAdapter<*, *>.이рярря이폴이와(listener: OnItemClickListener) = setOnItemClickListener(listener)
