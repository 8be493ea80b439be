package com.fentalor.stock.module.quote.stockpicker.bean

import com.yx.basic.model.http.api.stock.picker.response.QueryValueListBean

/** A parameter of the screener's grid under its group; selectedValues holds its chosen values, null while none is chosen. */
class PickerItemBean(
    val groupKey: String,
    val key: String,
    val name: String,
    val queryType: Int,
    val unitType: Int,
    val queryValueList: List<QueryValueListBean>?,
    var selectedValues: MutableList<QueryValueListBean>? = null
)
