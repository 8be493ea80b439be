/*
 * A full-width popup of single-choice groups, each a title above a horizontal row of radio
 * buttons. Every showAsDropDown asks the subclass again for titles, choices and initial checks,
 * then rebuilds the whole content. Confirm passes, group by group in order, the (value, label)
 * pair of each checked button to the callback and then dismisses the popup.
 */
package com.fentalor.stock.module.option.view

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils

/**
 * Groups of single choices under their titles; confirm hands the chosen (value, label) of each
 * group to the callback. Subclasses give the titles, the choices and the ones checked at first.
 */
abstract class OptionChainPopup(
    private val activity: Activity,
    private val groupCount: Int,
    private val callback: (List<Pair<Int?, String>>) -> Unit
) : PopupWindow(activity) {
    /**
     * One list of (value, label) choices per group; the lists are cleared and refilled on each
     * show.
     */
    private val conditions = Array(groupCount) { ArrayList<Pair<Int?, String>>() }
    /**
     * The groups of the current content, in display order; confirm reads their checked ids.
     */
    private val groups = ArrayList<RadioGroup>()

    /**
     * All three fill callbacks receive groupCount as position, not the index of a single group.
     */
    abstract fun initTitles(titles: Array<String>, position: Int)

    abstract fun defaultChecked(checkeds: IntArray, position: Int)

    abstract fun initConditions(conditions: Array<ArrayList<Pair<Int?, String>>>, position: Int)

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable, together with outside touches and a background, lets a touch outside the
        // popup dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ResUtils.getTopColor(R.color.colorForeground)))
    }

    /** Shows the groups, checked as the subclass says, y px below the top of the screen. */
    fun showAsDropDown(y: Int) {
        // A title the subclass leaves unset shows as an empty string.
        val titles = Array(groupCount) { "" }
        val checked = IntArray(groupCount)
        // Cleared first so that showing the popup again does not append the choices a second time.
        conditions.forEach { it.clear() }
        initTitles(titles, groupCount)
        initConditions(conditions, groupCount)
        defaultChecked(checked, groupCount)
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 16, 32, 16) }
        // The previous content's groups are dropped so that confirm maps only the groups now
        // shown.
        groups.clear()
        for (i in 0 until groupCount) {
            root.addView(TextView(activity).apply { text = titles[i] })
            val group = RadioGroup(activity).apply { orientation = RadioGroup.HORIZONTAL }
            conditions[i].forEachIndexed { index, condition ->
                group.addView(RadioButton(activity).apply {
                    // Ids start at 1 so that checkedRadioButtonId - 1 gives back the index; the
                    // third choice has id 3 and maps to conditions[i][2]. The ids repeat across
                    // groups, but each group looks them up only among its own buttons.
                    id = index + 1
                    text = condition.second
                })
            }
            // An out-of-range default is clamped to the nearest choice: a default of 5 with three
            // choices checks index 2, id 3. A group with no choices makes coerceIn throw.
            group.check(checked[i].coerceIn(0, conditions[i].size - 1) + 1)
            groups.add(group)
            root.addView(group)
        }
        root.addView(TextView(activity).apply {
            text = activity.getString(R.string.confirm)
            gravity = Gravity.CENTER
            setPadding(0, 24, 0, 24)
            setTextColor(ResUtils.getTopColor(R.color.colorPrimary))
            setOnClickListener {
                // A button is checked in every group from the start, so each id minus 1 is a valid
                // index into that group's choices.
                callback(groups.mapIndexed { i, group -> conditions[i][group.checkedRadioButtonId - 1] })
                dismiss()
            }
        })
        contentView = root
        // The popup is anchored to the window's decor view at the top, y pixels down, and spans
        // the full width.
        showAtLocation(activity.window.decorView, Gravity.TOP, 0, y)
    }
}
