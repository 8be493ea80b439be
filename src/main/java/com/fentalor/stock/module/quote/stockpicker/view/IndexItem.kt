/*
 * A text cell that shows one picker field of a QueryResponse row: initIndex stores the ItemsBean,
 * then setData formats the row's value and picks its color through PickerFormatter, using the key
 * derived from that item.
 */
package com.fentalor.stock.module.quote.stockpicker.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.fentalor.stock.module.quote.stockpicker.PickerFormatter
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse

class IndexItem
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    lateinit var item: ItemsBean

    fun initIndex(itemsBean: ItemsBean) {
        this.item = itemsBean
    }

    // initIndex must run before this, because reading the lateinit item before it is set throws.
    fun setData(data: QueryResponse.ListBean?) {
        text = PickerFormatter.formatValue(data, PickerFormatter.getRealKey(item))
        setTextColor(PickerFormatter.getValueColor(data, PickerFormatter.getRealKey(item)))
    }
}
