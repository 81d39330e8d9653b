package app.permission.ui.util

/**
 * The signed-in user's session with the back end, held as the HTTP client's cookies.
 */
class UserManager private constructor() {

    /** Ends the session: forgets every cookie, in memory and on disk. */
    fun clear() {
        CookieHolder.cookieJar.clear()
    }

    companion object {
        private val instance = UserManager()

        @JvmStatic
        fun getInstance(): UserManager = instance
    }
}
