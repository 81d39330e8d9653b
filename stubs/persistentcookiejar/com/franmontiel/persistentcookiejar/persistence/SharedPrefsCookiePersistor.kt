// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor: persistent cookies kept in
// SharedPreferences as their Set-Cookie text, so they last across restarts.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (_, value) ->
        val (url, header) = value.toString().split("\n", limit = 2)
        Cookie.parse(url.toHttpUrl(), header)
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach {
            val url = (if (it.secure) "https://" else "http://") + it.domain + it.path
            // This stub stores the URL plus Set-Cookie text, read back by Cookie.parse; the
            // library stores hex-encoded serialized cookies.
            editor.putString(SetCookieCache.key(it), url + "\n" + it.toString())
        }
        editor.apply()
    }

    fun clear() = prefs.edit().clear().apply()

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.remove(SetCookieCache.key(it)) }
        editor.apply()
    }
}
