package app.base.adapter

/**
 * A list row that can open or close the rows under it.
 */
interface ExpandableMultiItem {
    var isExpanded: Boolean
}
