/*
 * A horizontal row of three NumberPicker wheels for year, month and day, with three calendars
 * holding the chosen date and its lower and upper limits. A turn of any wheel rebuilds the chosen
 * date from all three wheels. refresh then clamps that date into the limits and narrows each wheel
 * so that only dates in range can be picked. The setters for the limits and the date go through
 * the same refresh.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A year, month and day picker whose choice stays between a first and a last date.
 */
public class LimitDatePickView extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    /**
     * All three calendars start at the time of construction, and the constructor then moves max
     * one year ahead.
     */
    private final Calendar current = Calendar.getInstance();
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private OnDateChangedListener dateChangedListener;

    /** Told the year, month (1-12) and day each time a wheel turns. */
    public interface OnDateChangedListener {
        void onDateChanged(int year, int month, int day);
    }

    public LimitDatePickView(Context context) {
        this(context, null);
    }

    public LimitDatePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        max.add(Calendar.YEAR, 1);
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> {
            int year = yearPicker.getValue();
            // The month wheel shows 1 to 12, while Calendar months count from 0.
            int month = monthPicker.getValue() - 1;
            Calendar probe = Calendar.getInstance();
            probe.clear();
            probe.set(year, month, 1);
            // The day is capped at the new month's length, so day 31 becomes 29 when the month is
            // turned to February 2024.
            int day = Math.min(dayPicker.getValue(), probe.getActualMaximum(Calendar.DAY_OF_MONTH));
            // Clearing before setting drops the time of day, so the chosen date sits at midnight
            // like the limits that setDay sets.
            current.clear();
            current.set(year, month, day);
            refresh();
            if (dateChangedListener != null) {
                // The listener gets the date after refresh, which can differ from the raw wheel
                // values when the date was clamped to a limit.
                dateChangedListener.onDateChanged(current.get(Calendar.YEAR),
                        current.get(Calendar.MONTH) + 1, current.get(Calendar.DAY_OF_MONTH));
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);
        refresh();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** A null date leaves that end open (from 1970, up to 2100). */
    public void setMinAndMaxDate(Date minDate, Date maxDate) {
        // setDay cuts new Date(0) to the start of its day in the default time zone.
        setDay(min, minDate != null ? minDate : new Date(0));
        if (maxDate != null) {
            setDay(max, maxDate);
        } else {
            max.clear();
            max.set(2100, Calendar.DECEMBER, 31);
        }
        // A last date before the first one collapses the range to that single first day.
        if (max.before(min)) {
            max.setTime(min.getTime());
        }
        refresh();
    }

    public void setCurrentDate(Date date) {
        if (date != null) {
            setDay(current, date);
            refresh();
        }
    }

    public Date getCurrentDate() {
        return current.getTime();
    }

    /** Today, kept within the limits. */
    public void setNowDate() {
        setCurrentDate(new Date());
    }

    /** The chosen day as yyyy-MM-dd. */
    public String getCurrentDateString() {
        // Locale.ROOT keeps the digits ASCII whatever the device language is.
        return String.format(Locale.ROOT, "%04d-%02d-%02d", current.get(Calendar.YEAR),
                current.get(Calendar.MONTH) + 1, current.get(Calendar.DAY_OF_MONTH));
    }

    public Date getMinDate() {
        return min.getTime();
    }

    public Date getMaxDate() {
        return max.getTime();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.dateChangedListener = listener;
    }

    /**
     * Whether the wheels wrap around from their last value to their first.
     */
    public void setCyclic(boolean cyclic) {
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
    }

    /**
     * The wheels' text colours, text size in sp and divider colour.
     */
    public void setItemStyle(ColorStateList textColor, int textSizeSp, int dividerColor) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                getResources().getDisplayMetrics());
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker}) {
            if (textColor != null) {
                picker.setTextColor(textColor.getDefaultColor());
            }
            picker.setTextSize(size);
        }
        // This is the LinearLayout's own divider, drawn between neighbouring wheels because of
        // SHOW_DIVIDER_MIDDLE; the 1x1 size sets its thickness.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(dividerColor);
        divider.setSize(1, 1);
        setDividerDrawable(divider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    /**
     * Keeps only the calendar day of date, at midnight, so before and after compare whole days.
     */
    private static void setDay(Calendar calendar, Date date) {
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    // Keeps the current date within the limits and narrows each wheel to the values it allows.
    private void refresh() {
        if (current.before(min)) {
            current.setTime(min.getTime());
        } else if (current.after(max)) {
            current.setTime(max.getTime());
        }
        // With min 2023-03-15, max 2024-02-10 and current 2023-03-20, the wheels get years 2023 to
        // 2024, months 3 to 12 and days 15 to 31.
        int year = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH) + 1;
        int day = current.get(Calendar.DAY_OF_MONTH);
        setRange(yearPicker, min.get(Calendar.YEAR), max.get(Calendar.YEAR), year);
        boolean minYear = year == min.get(Calendar.YEAR);
        boolean maxYear = year == max.get(Calendar.YEAR);
        setRange(monthPicker, minYear ? min.get(Calendar.MONTH) + 1 : 1,
                maxYear ? max.get(Calendar.MONTH) + 1 : 12, month);
        boolean minMonth = minYear && month == min.get(Calendar.MONTH) + 1;
        boolean maxMonth = maxYear && month == max.get(Calendar.MONTH) + 1;
        // Day limits apply only in the first or last month of the range; in any other month the
        // wheel runs to the length of the current month.
        setRange(dayPicker, minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1,
                maxMonth ? max.get(Calendar.DAY_OF_MONTH) : current.getActualMaximum(Calendar.DAY_OF_MONTH), day);
    }

    private static void setRange(NumberPicker picker, int from, int to, int value) {
        // the range is widened first, so the old value never falls outside it on the way
        picker.setMinValue(Math.min(from, picker.getMinValue()));
        picker.setMaxValue(Math.max(to, picker.getMaxValue()));
        // value lies within from..to because refresh clamped the current date first, so the final
        // narrowing keeps it.
        picker.setValue(value);
        picker.setMinValue(from);
        picker.setMaxValue(to);
    }
}
