package ranktab

/**
 * A tab of a rank page's tab row: the category's market, name and code, and whether it is the
 * selected tab.
 */
class RankTabItem(val market: String?, val name: String?, val code: String?) {
    var isSelected: Boolean = false
}
