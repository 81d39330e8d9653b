package ud3f4uc774uc774u44f.u440uc640uc640u44fud3f4uc774u44f.u440uc640uc640u44fud3f4uc774u44f

import android.widget.TextView

/**
 * Text colour setter for the feedback screen's type buttons.
 */
object ud3f4ud3f4u440uc640_2 {
    fun р이와이(view: TextView, color: Int) {
        view.setTextColor(color)
    }
}
