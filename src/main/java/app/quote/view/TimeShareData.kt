/*
 * Holds a list of data, an index, a Stock and an integer price base, with value equality and
 * hashing over all four fields.
 */
package app.quote.view

import com.yx.quote.domainmodel.model.Stock

class TimeShareData(val datas:List<*>, val index:Int, val stock: Stock, val priceBase : Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeShareData) return false

        // List equality compares elements in order, so two distinct list objects with equal
        // contents still match.
        if (datas != other.datas) return false
        if (index != other.index) return false
        if (stock != other.stock) return false
        if (priceBase != other.priceBase) return false

        return true
    }

    override fun hashCode(): Int {
        var result = datas.hashCode()
        result = 31 * result + index
        result = 31 * result + stock.hashCode()
        result = 31 * result + priceBase
        return result
    }

    override fun toString(): String {
        return "TimeShareData(datas=$datas, index=$index, stock=$stock, priceBase=$priceBase)"
    }

}
