/*
 * A settings row that inflates a title, a right-hand message, an arrow icon and a divider into
 * itself, and takes the title from android:title. Setters change the texts, and the message and
 * icon views are handed out for any other styling.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * Settings row: a title (android:title in XML), a message on the right, a "next" arrow and a
 * bottom divider.
 */
public class CommonNextItemView extends LinearLayout {

    private final TextView titleTv;
    private final TextView messageTv;
    private final ImageView rightIcon;

    public CommonNextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_next_item_view, this, true);
        titleTv = findViewById(R.id.next_item_title);
        messageTv = findViewById(R.id.next_item_message);
        rightIcon = findViewById(R.id.next_item_arrow);
        // The styled attributes are released right after the title is read, so the array is never
        // held past the constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonNextItemView);
        titleTv.setText(a.getText(R.styleable.CommonNextItemView_android_title));
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageTv.setText(message);
    }

    public void setMessageTextColor(int color) {
        messageTv.setTextColor(color);
    }

    public TextView getMessageTv() {
        return messageTv;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; the divider is looked up by id on
     * each call instead of being kept in a field.
     */
    public void setDividerVisibility(int visibility) {
        findViewById(R.id.next_item_divider).setVisibility(visibility);
    }
}
