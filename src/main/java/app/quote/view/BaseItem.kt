package app.quote.view

/**
 * An item of a choice list: whether it is chosen, whether several may be chosen, and its text.
 */
abstract class BaseItem {
    abstract var selected: Boolean?
    abstract var multiSelect: Boolean?
    abstract val description: String?
}
