package com.app.core.base

import android.content.Context

/**
 * Holds the application context for code that has none of its own.
 */
class AppHolder private constructor() {
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun context(): Context = appContext

    companion object {
        val instance = AppHolder()
    }
}
