/*
 * Fills one page of a paged entrance grid from a ModuleEntrancePage. The holder looks up five slot
 * layouts, four icons and four labels once when it is created. bind stretches the page to the
 * screen width and hides the fifth slot. It then shows or hides each of the four labels and icons
 * depending on whether the page has an entry at that index. getEntranceLayouts hands all five
 * layouts to the adapter, which attaches clicks to them by index.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.ModuleEntrancePage
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.yx.basic.utils.UIUtil
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class USEntranceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    /**
     * Loaded once per holder and used in imageOptions both while an image loads and when it fails.
     */
    private val placeholder: Drawable =
        ResourceStrings.getDrawable(itemView.context, R.drawable.ic_navigation_place_holder)
    /**
     * Glide options that cache all variants on disk and use the placeholder drawable for both the
     * loading state and the error state.
     */
    private val imageOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(placeholder)
        .error(placeholder)

    private val entranceLayout1 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_1)
    private val entranceText1 = itemView.findViewById<TextView>(R.id.entrance_tv_1)
    private val entranceIcon1 = itemView.findViewById<ImageView>(R.id.entrance_iv_1)

    private val entranceLayout2 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_2)
    private val entranceText2 = itemView.findViewById<TextView>(R.id.entrance_tv_2)
    private val entranceIcon2 = itemView.findViewById<ImageView>(R.id.entrance_iv_2)

    private val entranceLayout3 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_3)
    private val entranceText3 = itemView.findViewById<TextView>(R.id.entrance_tv_3)
    private val entranceIcon3 = itemView.findViewById<ImageView>(R.id.entrance_iv_3)

    private val entranceLayout4 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_4)
    private val entranceText4 = itemView.findViewById<TextView>(R.id.entrance_tv_4)
    private val entranceIcon4 = itemView.findViewById<ImageView>(R.id.entrance_iv_4)

    private val entranceLayout5 = itemView.findViewById<LinearLayout>(R.id.entrance_layout_5)

    /**
     * The index in this array is the index the adapter uses to look up entranceItemList when a
     * slot is clicked.
     */
    private val entranceLayouts = arrayOf(
        entranceLayout1,
        entranceLayout2,
        entranceLayout3,
        entranceLayout4,
        entranceLayout5
    )
    /**
     * Only four icons and four labels are looked up; the fifth slot has neither.
     */
    private val entranceIcons = arrayOf(
        entranceIcon1,
        entranceIcon2,
        entranceIcon3,
        entranceIcon4,
    )
    /**
     * Returns the holder's own array, so the adapter works on the same five views.
     */
    fun getEntranceLayouts() = entranceLayouts
    private val entranceTexts =
        arrayOf(entranceText1, entranceText2, entranceText3, entranceText4)

    fun bind(
        entrancePage: ModuleEntrancePage
    ) {

        // Width is set to the window screen width on every bind, so each page fills the screen
        // whatever the parent's size. This relies on itemView already having layout params.
        val layoutParams = itemView.layoutParams
        layoutParams.width = UIUtil.getWindowScreenWidth(itemView.context)
        itemView.layoutParams = layoutParams

        // The fifth slot is hidden on every bind, whatever the page holds.
        entranceLayout5.visibility = View.GONE
        entranceTexts.forEachIndexed { index, textView ->
            val entrance = entrancePage.entranceItemList.getOrNull(index)
            // INVISIBLE keeps the slot's space. A page with 2 entries shows slots 1 and 2 and
            // leaves slots 3 and 4 blank in their places.
            if (entrance == null) {
                textView.visibility = View.INVISIBLE
            } else {
                textView.visibility = View.VISIBLE
                textView.text = entrance.moduleName
            }
        }
        // Icons only switch visibility here; no image is loaded into them in bind.
        entranceIcons.forEachIndexed { index, imageView ->
            val entrance = entrancePage.entranceItemList.getOrNull(index)
            if (entrance == null) {
                imageView.visibility = View.INVISIBLE
            } else {
                imageView.visibility = View.VISIBLE
            }
        }
    }
}
