package com.fentalor.stock.module.quote.stockpicker.bean

/** A chosen parameter in the selected panel, with the text of its choice. */
class SelectedItemBean(val groupKey: String, val key: String, val name: String, val content: String)
