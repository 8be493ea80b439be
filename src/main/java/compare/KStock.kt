package compare

import com.yx.quote.domainmodel.model.Stock

/** A stock offered for the K-line compare, and whether it is among the picked ones; equal by stock. */
data class KStock(val stock: Stock) {
    var isSelected = false
}
