/*
 * Keeps one shared cookie jar whose cookies are cached in memory and persisted through
 * SharedPreferences, so they outlast app restarts.
 */
package app.permission.ui.util

import com.app.core.base.AppHolder
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

object CookieHolder {
    /**
     * Runs on first access of this object, so AppHolder's context must already be set.
     */
    private val cookiePersistor = SharedPrefsCookiePersistor(AppHolder.instance.context())
    val cookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)
}
