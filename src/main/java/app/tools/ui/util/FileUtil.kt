package app.tools.ui.util

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Files of the photo flow: the picked photo as a File, its bytes, and bitmaps saved as PNG (which
 * keeps transparency) in the app's own files folder.
 */
object FileUtil {
    fun getFileByPath(path: String?): File? = if (path.isNullOrEmpty()) null else File(path)

    fun readFileBytes(path: String?): ByteArray = File(path!!).readBytes()

    /** Saves bitmap under a new name and returns the file's path. */
    fun saveImage(bitmap: Bitmap, context: Context): String {
        val dir = File(context.filesDir, "photo").apply { mkdirs() }
        val file = File.createTempFile("IMG_", ".png", dir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
