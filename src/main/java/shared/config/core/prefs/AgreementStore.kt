package shared.config.core.prefs

import shared.common.core.util.LocalStore

/**
 * Whether the user has agreed to the user agreement and privacy policy (kept in LocalStore, so the
 * privacy dialog shows until the user agrees once).
 */
object AgreementStore {
    private const val KEY_AGREED = "privacy_agreed"

    fun isAgreed(): Boolean = LocalStore.getBoolean(KEY_AGREED)

    fun setAgreed(agreed: Boolean) {
        LocalStore.put(KEY_AGREED, agreed)
    }
}
