package app.permission.ui.util

/**
 * Compares dotted version names such as "1.0.9" and "1.0.10" number by number.
 */
object VersionUtil {
    /** True when latest is a higher version than current; a missing part counts as 0. */
    fun isNewer(current: String, latest: String): Boolean {
        val now = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val next = latest.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(now.size, next.size)) {
            val a = now.getOrElse(i) { 0 }
            val b = next.getOrElse(i) { 0 }
            if (a != b) return b > a
        }
        return false
    }
}
