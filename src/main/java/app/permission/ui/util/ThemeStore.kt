/*
 * Reads the saved theme style from the default MMKV store.
 */
package app.permission.ui.util

import com.app.core.base.R
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

private val gson by lazy { Gson() }

/**
 * 读取存储的主题
 */
fun theme(): Int {
    // Falls back to AppTheme when no "theme" key is stored.
    return MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
}
