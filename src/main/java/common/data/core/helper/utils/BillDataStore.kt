package common.data.core.helper.utils

import android.util.Base64
import shared.common.core.util.LocalStore
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The ledger's store: a list of Serializable beans under a key, kept in LocalStore so it lasts
 * across restarts. A key never written, or one whose data no longer reads, gives null.
 */
class BillDataStore private constructor() {

    fun <T> getDataList(key: String): MutableList<T>? {
        val text = LocalStore.getString(key)
        if (text.isEmpty()) return null
        return try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use {
                @Suppress("UNCHECKED_CAST")
                it.readObject() as MutableList<T>
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun <T> setDataList(key: String, list: List<T>?) {
        if (list == null) {
            LocalStore.put(key, null)
            return
        }
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(ArrayList(list) as Serializable) }
        LocalStore.put(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
    }

    companion object {
        private val instance = BillDataStore()

        fun getInstance() = instance
    }
}
