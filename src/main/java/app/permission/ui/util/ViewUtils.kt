package app.permission.ui.util

import android.content.Context
import android.content.Intent
import com.idphoto.app.module.web.WebActivity

object ViewUtils {
    /**
     * Pass an Activity context, since starting an activity from a non-Activity context without
     * FLAG_ACTIVITY_NEW_TASK throws. type defaults to 0.
     */
    fun openWebPage(context: Context, url: String, title: String, type: Int = 0) {
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        context.startActivity(intent)
    }
}
