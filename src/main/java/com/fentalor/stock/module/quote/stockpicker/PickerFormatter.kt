package com.fentalor.stock.module.quote.stockpicker

import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockpicker.bean.PickerItemBean
import com.fentalor.stock.utils.AdJumpHandler
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse
import java.util.Locale
import kotlin.math.abs

/**
 * Texts of the screener's values. Unit types: 0 a plain number, 1 a percentage, 2 an amount,
 * shown in millions or billions by the size of the parameter's largest value.
 */
object PickerFormatter {
    private const val UNIT_PERCENT = 1
    private const val UNIT_AMOUNT = 2
    /** Bounds beyond this are open (no limit on that side). */
    private const val OPEN_BOUND = 1E15

    fun unitMultiplier(max: Double, unitType: Int): Double = when {
        unitType != UNIT_AMOUNT -> 1.0
        max >= 1E10 -> 1E9
        max >= 1E7 -> 1E6
        else -> 1.0
    }

    fun unitHint(max: Double, unitType: Int): String = when {
        unitType == UNIT_PERCENT -> "%"
        unitType != UNIT_AMOUNT -> ""
        max >= 1E10 -> "B"
        max >= 1E7 -> "M"
        else -> ""
    }

    /** A raw value in the unit the input is typed in; an open bound gives an empty text. */
    fun formatInput(value: Double, max: Double, unitType: Int): String {
        if (abs(value) >= OPEN_BOUND) {
            return ""
        }
        return number(value / unitMultiplier(max, unitType))
    }

    fun formatBound(value: Double, max: Double, unitType: Int, withUnit: Boolean): String {
        val text = number(value / unitMultiplier(max, unitType))
        return if (withUnit) text + unitHint(max, unitType) else text
    }

    /** The text of a parameter's choice: a typed range as "from~to", otherwise the chosen names. */
    fun formatSelection(item: PickerItemBean): String {
        val values = item.selectedValues?.flatMap { it.list ?: emptyList() } ?: return ""
        val custom = values.firstOrNull { it.key == "custom" }
        if (custom != null) {
            val max = item.queryValueList?.flatMap { it.list ?: emptyList() }
                ?.firstOrNull { it.key == "custom" }?.max ?: custom.max
            val from = if (custom.min <= -OPEN_BOUND) "" else formatBound(custom.min, max, item.unitType, true)
            val to = if (custom.max >= OPEN_BOUND) "" else formatBound(custom.max, max, item.unitType, true)
            return "$from~$to"
        }
        return values.joinToString(",") { it.name ?: "" }
    }

    /**
     * The key under which a result row carries a parameter's value; a two-wheel parameter's value
     * also depends on its first wheel's choice ("periodchng_20").
     */
    fun getRealKey(item: ItemsBean): String =
        if (item.queryType == ItemsBean.UNIT_TYPE_MULTI) {
            item.key + "_" + item.queryValueList?.getOrNull(0)?.list?.getOrNull(0)?.value
        } else {
            item.key
        }

    /** A column's title: the parameter's name, with a two-wheel parameter's first choice. */
    fun getIndexTitle(item: ItemsBean): String {
        val first = item.queryValueList?.getOrNull(0)?.list?.getOrNull(0)
        return if (item.queryType == ItemsBean.UNIT_TYPE_MULTI && first != null) "${item.name} ${first.name}" else item.name
    }

    fun formatValue(data: QueryResponse.ListBean?, key: String): String {
        val value = data?.values?.get(key) ?: return "--"
        return when (key) {
            "pctchng" -> percent(value)
            "mktcap" -> formatBound(value, value, UNIT_AMOUNT, true)
            else -> if (key.startsWith("periodchng")) percent(value) else number(value)
        }
    }

    private fun percent(value: Double) = (if (value > 0) "+" else "") + number(value) + "%"

    /** Rises and falls in the user's colours; other values in the plain text colour. */
    fun getValueColor(data: QueryResponse.ListBean?, key: String): Int {
        val value = data?.values?.get(key)
        return when {
            !(key == "pctchng" || key.startsWith("periodchng")) || value == null || value == 0.0 ->
                ResUtils.getColor(R.color.textColorDefault)
            else -> AdJumpHandler.getPriceColor(value)
        }
    }

    private fun number(value: Double): String =
        String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')
}
