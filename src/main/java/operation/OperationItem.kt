package operation

import android.view.View
import com.fentalor.stock.bean.ISortIconLabel

/**
 * A built-in function of the function grids: its icon, title and what a tap does. The category
 * places it in a section (1xx trade, 2xx fund, 3xx stock, 4xx accounts, 5xx equity).
 */
class OperationItem(
    override val itemId: String,
    val category: Int,
    val iconRes: Int,
    val title: String,
    val onClick: View.OnClickListener?
) : ISortIconLabel
