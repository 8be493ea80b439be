package com.fentalor.stock.views.bubble;

/**
 * Where a {@link BubbleLayout} draws its arrow: on the top edge at the arrow position, or
 * centred on the top or bottom edge.
 */
public enum BubbleArrow {
    TOP,
    TOP_CENTER,
    BOTTOM_CENTER
}
