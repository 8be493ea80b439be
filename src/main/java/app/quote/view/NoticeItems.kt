package app.quote.view

/** The title row above a stock's event reminders. */
class EventTitleItem(val title: String)

/** The row above a stock's notices; [empty] when there are none. */
class NoticeSectionHeader(val empty: Boolean)
