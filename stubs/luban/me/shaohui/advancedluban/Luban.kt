// Stand-in for Advanced Luban (me.shaohui.advancedluban, not served by any registry reached here):
// compresses one image off the main thread (decode, scale down so the longer side is at most
// 1280 px, JPEG at falling quality until it is at most the max size) and reports on the main
// thread through OnCompressListener.
package me.shaohui.advancedluban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class Luban private constructor(private val context: Context, private val file: File?) {
    private var maxSize = 0

    /** The largest result in KB; 0 means no limit. */
    fun setMaxSize(size: Int): Luban = apply { maxSize = size }

    /** Kept for the callers; every gear compresses by the same rule here. */
    fun putGear(gear: Int): Luban = this

    fun launch(listener: OnCompressListener) {
        val main = Handler(Looper.getMainLooper())
        listener.onStart()
        Thread {
            val result = try {
                Result.success(compress())
            } catch (e: Throwable) {
                Result.failure<File>(e)
            }
            main.post { result.fold({ listener.onSuccess(it) }, { listener.onError(it) }) }
        }.start()
    }

    private fun compress(): File {
        val path = file?.path ?: throw IOException("no file")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("not an image: $path")
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("not an image: $path")
        var quality = 90
        val bytes = ByteArrayOutputStream()
        do {
            bytes.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)
            quality -= 10
        } while (maxSize > 0 && bytes.size() > maxSize * 1024 && quality > 0)
        val out = File(context.cacheDir, "luban_" + System.nanoTime() + ".jpg")
        out.writeBytes(bytes.toByteArray())
        return out
    }

    companion object {
        private const val MAX_SIDE = 1280

        fun compress(context: Context, file: File?): Luban = Luban(context, file)
    }
}
