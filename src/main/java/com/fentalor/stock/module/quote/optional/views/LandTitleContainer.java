package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of sortable column titles (its child TextViews). A tap on a title sorts by that column:
 * status 1 descending, 2 ascending, 0 unsorted; the other titles go back to 0. With double status
 * a title toggles between 1 and 2 only, otherwise it cycles 1, 2, 0.
 */
public class LandTitleContainer extends LinearLayout {
    private static final String[] MARKS = {"", " \u2193", " \u2191"};

    private boolean doubleStatus;
    private ChangeListener changeListener;
    private int[] states = new int[0];
    private CharSequence[] titles = new CharSequence[0];
    private final java.util.List<TextView> externalViews = new java.util.ArrayList<>();

    public interface ChangeListener {
        void onStateChanged(int type, int status);
    }

    public LandTitleContainer(Context context) {
        super(context);
    }

    public LandTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoubleStatus(boolean doubleStatus) {
        this.doubleStatus = doubleStatus;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /** Adds a title that stands outside this row; it takes the index after the child titles. */
    public void addExternalView(TextView title) {
        externalViews.add(title);
    }

    private TextView title(int index) {
        return index < getChildCount() ? (TextView) getChildAt(index) : externalViews.get(index - getChildCount());
    }

    /** Makes the child titles (and the outside ones) tappable; a title an earlier call marked keeps its status, not its mark. */
    public void registerListener() {
        int count = getChildCount() + externalViews.size();
        states = new int[count];
        titles = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            TextView title = title(i);
            String text = title.getText().toString();
            states[i] = text.endsWith(MARKS[1]) ? 1 : text.endsWith(MARKS[2]) ? 2 : 0;
            titles[i] = text.substring(0, text.length() - MARKS[states[i]].length());
            final int index = i;
            title.setOnClickListener(v -> {
                int next = states[index] == 1 ? 2 : states[index] == 2 && !doubleStatus ? 0 : 1;
                reSetChildState(index, next);
                if (changeListener != null) {
                    changeListener.onStateChanged(index, next);
                }
            });
        }
    }

    /** A title outside this row (the name column): a tap on it clears the sort and tells the listener with index -1. */
    public void addExternalView(View view) {
        view.setOnClickListener(v -> {
            reSetChildState(-1, 0);
            if (changeListener != null) {
                changeListener.onStateChanged(-1, 0);
            }
        });
    }

    /** Shows the column index with the status and resets the others, without telling the listener. */
    public void reSetChildState(int index, int status) {
        for (int i = 0; i < states.length; i++) {
            states[i] = i == index ? status : 0;
            title(i).setText(titles[i] + MARKS[states[i]]);
        }
    }
}
