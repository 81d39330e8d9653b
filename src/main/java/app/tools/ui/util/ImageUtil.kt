package app.tools.ui.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

object ImageUtil {
    /** The image a base64 text (as the photo endpoint returns it) holds. */
    fun decode(base64: String?): Bitmap {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
