// Stand-in for Advanced Luban's listener (me.shaohui.advancedluban, not served here): the
// compression's start, its result file, or its failure.
package me.shaohui.advancedluban

import java.io.File

interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File?)

    fun onError(e: Throwable?)
}
