/*
 * Null-or-empty test for text: true for null or zero length; text made only of spaces counts as
 * not empty.
 */
package app.core.common.utils

object StringUtils {
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
