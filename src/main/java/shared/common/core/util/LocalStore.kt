/*
 * Keeps key-value pairs in the "local_store" SharedPreferences file of the context AppHolder
 * gives. put picks the typed setter from the value's runtime type, turns any other type into its
 * toString() text, and removes the key on null. The getters fall back to a default when the key is
 * missing.
 */
package shared.common.core.util

import android.content.Context
import android.content.SharedPreferences
import com.app.core.base.AppHolder

/**
 * The app's key-value store, kept in SharedPreferences so values last across restarts.
 */
object LocalStore {
    private val prefs: SharedPreferences
        get() = AppHolder.instance.context().getSharedPreferences("local_store", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply() writes to disk in the background, while getters see the new value at once.
        editor.apply()
    }

    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)
}
