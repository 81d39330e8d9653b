package app.base.core.application

/**
 * The app-wide login state, kept for as long as the Application runs.
 */
object App {
    var isLogin: Boolean = false
        private set

    fun setLoginState(login: Boolean) {
        isLogin = login
    }
}
