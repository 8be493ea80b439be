package com.fentalor.stock.module.quote.stockpicker.bean

/** A group header of the screener's grid: the keys of its chosen parameters, and whether its parameters are folded away. */
class PickerGroupBean(val key: String, val name: String) {
    val selectedKeys = mutableSetOf<String>()
    var expanded = false
}
