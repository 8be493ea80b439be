package com.fentalor.stock.bean

/** A function of the function grids that the user may put on the home grid and sort there. */
interface ISortIconLabel {
    /** Tells the function apart in the user's saved home arrangement. */
    val itemId: String
}
