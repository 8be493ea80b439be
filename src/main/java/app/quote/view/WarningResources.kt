package app.quote.view

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.fentalor.stock.R
import com.yx.basic.base.BaseApplication

/**
 * Texts and icons of the alert condition types, numbered as the stock monitor's signals:
 * 1 up a further whole percent, 2 down a further whole percent, 3 new high, 4 new low.
 */
object WarningResources {
    object WarningText {
        /** The condition's text, or null for an unknown type. */
        fun getText(type: Int?): String? {
            val text = when (type) {
                1 -> R.string.warning_up_percent
                2 -> R.string.warning_down_percent
                3 -> R.string.warning_new_high
                4 -> R.string.warning_new_low
                else -> return null
            }
            return BaseApplication.get().getString(text)
        }

        /** The condition's icon: rising conditions in the rise colour, falling ones in the fall colour. */
        fun getIcon(type: Int?): Drawable? {
            val icon = when (type) {
                1, 3 -> R.drawable.ic_warning_rise
                2, 4 -> R.drawable.ic_warning_fall
                else -> return null
            }
            return ContextCompat.getDrawable(BaseApplication.get(), icon)
        }
    }
}
