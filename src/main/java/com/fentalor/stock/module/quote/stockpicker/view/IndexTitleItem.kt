/*
 * A skinnable text view used as a column header: initIndex sets its text once from
 * PickerFormatter's title for the given ItemsBean and keeps no reference to the item.
 */
package com.fentalor.stock.module.quote.stockpicker.view

import android.content.Context
import android.util.AttributeSet
import com.fentalor.stock.module.quote.stockpicker.PickerFormatter
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean
import com.yxzq.support.skin.widget.SkinCompatTextView

class IndexTitleItem
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    SkinCompatTextView(context, attrs, defStyleAttr) {

    fun initIndex(itemsBean: ItemsBean) {
        text = PickerFormatter.getIndexTitle(itemsBean)
    }
}
