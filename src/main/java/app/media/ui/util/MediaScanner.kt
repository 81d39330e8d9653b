package app.media.ui.util

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

/**
 * Tells the media store about a newly written file so that the gallery lists it.
 */
object MediaScanner {
    fun scanFile(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
