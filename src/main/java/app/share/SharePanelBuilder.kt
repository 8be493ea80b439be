/*
 * Collects share panel settings in a Config through a chained Builder and turns them into a
 * SharePanel or a ShareDialog that holds one. Builder methods return the builder, place items into
 * the first or second row by row number, and build fills in a default item ratio before wrapping
 * the Config. buildPanel copies the items, listener, width and managers into a new SharePanel on
 * each call.
 */
package app.share

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.yx.basic.utils.Check
import com.yx.basic.utils.UIUtil

class SharePanelBuilder private constructor(private val config: Config) {

    private class Config(
        val activity: Activity,
        val rowMode: Int,
    ) {
        val firstRowItems: MutableList<ShareItem> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<ShareItem>() }
        val secondRowItems: MutableList<ShareItem> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<ShareItem>() }
        /**
         * Number of items meant to fit across the screen width; a value of 0 or less means it is
         * unset.
         */
        var itemRatio = 0f
        var clickListener: ShareClickListener? = null
        var horizontalPadding = 0
            private set
        var firstLayoutManager: RecyclerView.LayoutManager? = null
            private set
        var secondLayoutManager: RecyclerView.LayoutManager? = null
            private set
    }

    class Builder(context: Activity, rowMode: Int) {
        private val config = Config(context, rowMode)

        fun addItem(
            target: ShareItem,
            rowMode: Int,
        ) = apply {
            // Here rowMode picks the row, 1 for the first and 2 for the second; any other value
            // drops the item without notice.
            when (rowMode) {
                1 -> config.firstRowItems.add(target)
                2 -> config.secondRowItems.add(target)
            }
        }

        fun setItemRatio(ratio: Float) = apply { config.itemRatio = ratio }

        fun setClickListener(listener: ShareClickListener) = apply { config.clickListener = listener }

        fun addCopyLinkItem(rowMode: Int) = addItem(
            ShareItem(
                "copy link",
                getString(R.string.copy_link),
                R.drawable.ic_share_copy_link
            ),
            rowMode
        )

        fun addSavePhotoItem(rowMode: Int) = addItem(
            ShareItem("save photo", getString(R.string.save_picture), R.drawable.ic_share_save_picture), rowMode
        )

        fun addMoreItem(rowMode: Int) = addItem(
            ShareItem("more", getString(R.string.share), R.drawable.ic_share_more),
            rowMode
        )

        fun build(): SharePanelBuilder {
            // Defaults the ratio to the first row's count, so 5 items split the width into fifths.
            // With no first-row items the ratio stays 0, and buildPanel then leaves the width at
            // WRAP_CONTENT.
            if (config.itemRatio <= 0) {
                config.itemRatio = config.firstRowItems.size.toFloat()
            }
            return SharePanelBuilder(config)
        }

        private fun getString(id: Int): String = config.activity.getString(id)
    }

    /**
     * Each dialog receives a newly built panel.
     */
    fun createDialog(isLandscape: Boolean): ShareDialog = ShareDialog(config.activity, isLandscape).apply {
        setPanel(buildPanel())
    }

    fun buildPanel(): SharePanel = SharePanel(config.activity, config.rowMode).apply {
        this.clickListener = config.clickListener
        // Item width is screen width minus padding, divided by the ratio and truncated: 1080 px
        // with padding 0 and ratio 4 gives 270 px.
        if (config.itemRatio > 0) {
            horizontalPadding = config.horizontalPadding
            setItemWidth(((UIUtil.getWindowScreenWidth(config.activity) - horizontalPadding) / config.itemRatio).toInt())
        }
        if (Check.isNotEmpty(config.firstRowItems)) {
            firstRowItems.addAll(config.firstRowItems)
            // The config's manager is never assigned here and may be null. When null, it replaces
            // the panel's default manager, leaving the handler to create one.
            setFirstLayoutManager(config.firstLayoutManager)
        }
        if (Check.isNotEmpty(config.secondRowItems)) {
            secondRowItems.addAll(config.secondRowItems)
            setSecondLayoutManager(config.secondLayoutManager)
        }
    }
}
