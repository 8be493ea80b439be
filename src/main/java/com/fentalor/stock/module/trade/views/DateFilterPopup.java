/*
 * Shows a dimmed, full-width popup where the user either taps one preset range in a grid or enters
 * a custom start and end date with a wheel picker, then reports the choice through
 * DateConfirmListener. The Builder collects style and behaviour settings, and the Builder-based
 * constructor passes them to the popup's setters in one pass. The shared flag quickSelectMode
 * decides what Confirm does: tapping a grid item sets it, and tapping either date field clears it
 * and opens the picker for that edge (pickingEdge). In date mode, Confirm checks for empty,
 * reversed and over-long ranges before it calls the listener and dismisses. Callers set the
 * initial selection with selectQuickOrDates after building.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.LimitDatePickView;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Popup for choosing a quick range item or a custom start/end date.
 */
public class DateFilterPopup extends PopupWindow {

    /**
     * True while a grid item, or nothing, is chosen. onConfirmClicked then reports the grid
     * selection instead of validating the date fields. switchToDateMode is the only place that
     * changes it.
     */
    private boolean quickSelectMode = true;
    /**
     * Records which date field was opened last. onConfirmClicked reads it to pick the
     * reversed-range message, and selectQuickOrDates reads it to reopen the same field.
     */
    private int pickingEdge = 0; // 0-start 1-end

    private View contentView;
    private Context context;

    private TextView quickNameView;
    private GridLayout quickSelectGrid;

    private TextView diyNameView;

    private TextView tipsNameView;
    private View datePickerLayout;
    private View dividerTop, dividerBottom;
    private LimitDatePickView datePickView;
    private Button cancelButton, confirmButton;
    private TextView startDateView, endDateView;
    /**
     * One listener is shared by both date fields and by every grid item. onDateFieldClick tells
     * them apart by view id, and any view that is not a date field is treated as a grid item.
     */
    private View.OnClickListener itemClickListener =
            (v) -> onDateFieldClick(v);

    private View container;

    private int normalTextColor;
    protected int selectedTextColor;
    private Drawable normalDrawable, onDrawable, selectedDrawable;
    /**
     * Longest allowed custom span in whole days. A value of zero or below turns the check off, and
     * the Builder's default of -1 does that.
     */
    private long maxRangeDays;
    /**
     * Initial picker positions stored by setDefaultDates, not the picker's limits. The start field
     * uses minDate and the end field uses maxDate when the field has no date text yet.
     */
    private Date minDate, maxDate;
    /**
     * When set, a quick selection in selectQuickOrDates fills the end field with maxDate instead
     * of the placeholder.
     */
    private boolean useEndDate;
    /**
     * Chooses how an empty date field is reported on Confirm: by opening that field and painting
     * it red, or by a toast.
     */
    private boolean errorOnEmpty;

    /**
     * When set, the reversed-range toast depends on which field was edited last, not a single
     * fixed message.
     */
    private boolean reverseRangeTip;

    /**
     * Inflates the layout and wires the date fields. It applies no styling, so the quick grid
     * stays empty until setQuickItems runs. The Builder-based constructor calls this one first,
     * and then applies the rest of the settings.
     */
    public DateFilterPopup(Context context) {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_date_filter, null);
        ViewGroup fg = contentView.findViewById(R.id.fragment_container);
        // A dimming view is inserted at index 0 so it sits behind the popup content. Taps on the
        // area around the panel then land on it and dismiss the popup.
        View bg = new View(context);
        bg.setBackgroundResource(R.color.half_transparent_dark);
        bg.setOnClickListener((v) -> onBackgroundClick(v));
        fg.addView(bg, 0, new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));

        container = contentView.findViewById(R.id.container);
        quickNameView = contentView.findViewById(R.id.quick_name);
        quickSelectGrid = contentView.findViewById(R.id.quick_select);

        diyNameView = contentView.findViewById(R.id.diy_name);
        tipsNameView = contentView.findViewById(R.id.tips_name);
        datePickerLayout = contentView.findViewById(R.id.layout_date_picker);
        dividerTop = contentView.findViewById(R.id.view_divider_t);
        dividerBottom = contentView.findViewById(R.id.view_divider_b);
        datePickView = contentView.findViewById(R.id.wheelview);

        cancelButton = contentView.findViewById(R.id.btn_cancel);
        confirmButton = contentView.findViewById(R.id.btn_confirm);

        startDateView = contentView.findViewById(R.id.range_from);
        // Both date fields use the shared listener, which routes through onDateFieldClick.
        startDateView.setOnClickListener(itemClickListener);
        endDateView = contentView.findViewById(R.id.range_to);
        endDateView.setOnClickListener(itemClickListener);

        this.setContentView(contentView);
        initWindow();
    }

    public void setMaxRangeDays(long days) {
        maxRangeDays = days;
    }

    /**
     * Settings are applied in a fixed order after this(context) has created all views.
     * setConfirmButton runs last and binds the listener taken from the Builder. Values the caller
     * never set arrive as the Builder's defaults, such as four columns and a max range of -1.
     */
    public DateFilterPopup(Context context, DateFilterPopup.Builder builder) {
        this(context);

        container.setBackground(Builder.getBackgroundDrawable(builder));

        setQuickName(Builder.getQuickNameText(builder), Builder.getQuickNameColor(builder),
                Builder.getQuickNameSize(builder), Builder.getQuickNameBold(builder));
        setQuickItems(Builder.getColumnCount(builder), Builder.getQuickItems(builder),
                Builder.getItemTextColor(builder), Builder.getItemTextSize(builder), Builder.getItemBackgroundRes(builder));
        setDiyName(Builder.getDiyText(builder), Builder.getDiyTextColor(builder),
                Builder.getDiyTextSize(builder), Builder.getDiyBold(builder));
        setTipsText(Builder.getTipsText(builder), Builder.getTipsTextColor(builder), Builder.getTipsTextSize(builder));
        setDefaultDates(Builder.getDefaultStartDate(builder), Builder.getDefaultEndDate(builder), Builder.getUseEndDate(builder));
        setDateRange(Builder.getMinDate(builder), Builder.getMaxDate(builder), Builder.getCyclic(builder));
        setMaxRangeDays(Builder.getMaxRange(builder));
        setErrorOnEmpty(Builder.getErrorOnEmpty(builder));
        setReverseRangeTip(Builder.getReverseRangeTip(builder));

        setTextStyle(Builder.getPickerTextColor(builder), Builder.getPickerTextSize(builder),
                Builder.getPickerBackground(builder), Builder.getDateLabel(builder));
        setDividerStyle(Builder.getDateTextColor(builder), Builder.getDateTextSize(builder),
                Builder.getVisibleItemCount(builder), Builder.getDividerColor(builder));
        setCancelButton(Builder.getCancelText(builder), Builder.getCancelTextSize(builder),
                Builder.getCancelTextColor(builder), Builder.getCancelBackground(builder));
        setConfirmButton(Builder.getConfirmText(builder), Builder.getConfirmTextSize(builder),
                Builder.getConfirmTextColor(builder), Builder.getConfirmBackground(builder),
                Builder.getConfirmListener(builder));
    }

    /**
     * In quick mode the selection string "index|text" is split. For example, "2|3M" gives index 2
     * and value "3M". With nothing selected the listener gets -1 and null. In date mode both
     * fields are parsed and checked, and any failure returns early without dismissing, so the user
     * can correct it.
     */
    private void onConfirmClicked(DateConfirmListener confirmListener, View v) {
        if (quickSelectMode) {
            String sv = getSelectedQuickValue();
            int index = -1;
            if (!TextUtils.isEmpty(sv)) {
                index = Integer.parseInt(sv.split("\\|")[0]);
                sv = sv.split("\\|")[1];
            }
            if (confirmListener != null) {
                confirmListener.onConfirm(index, sv, null, null);
            }
            dismiss();
            return;
        }
        Date start = parseDate(startDateView);
        Date end = parseDate(endDateView);
        boolean showError = false;
        if (start == null) {
            showError = true;
            if (errorOnEmpty) {
                // The click comes before the error styling. The click handler resets the field's
                // background and color to the "selected" look, so the reverse order would hide the
                // red error look. The click also loads a default date into the empty field.
                performDateClick(0);
                showDateError(0);
            } else {
                Tip.showShortToastById(R.string.choose_start_date);
            }
        } else if (end == null) {
            showError = true;
            if (errorOnEmpty) {
                performDateClick(1);
                showDateError(1);
            } else {
                Tip.showShortToastById(R.string.choose_end_date);
            }
        }
        if (showError) {
            return;
        }
        // A start later than the end is rejected. Equal dates are allowed, which gives a one-day
        // range.
        if (start.getTime() - end.getTime() > 0) {
            if (reverseRangeTip) {
                Tip.showShortToastById(pickingEdge==0? R.string.tip_start_gt_end: R.string.tip_end_lt_start);
            } else {
                Tip.showShortToastById(R.string.tip_start_gt_end);
            }
            return;
        } else if ( maxRangeDays > 0 && ((end.getTime() - start.getTime())/(24*60*60*1000)) > maxRangeDays) {
            StringBuilder sb = new StringBuilder();
            long days = this.maxRangeDays;
            // The message counts whole years. 365 or 400 days gives year 1 and uses prefix_year,
            // while 90 days gives year 0 and falls back to prefix_day with 90.
            long year = days / 365;
            if (year > 0) {
                sb.append(String.format(context.getString(R.string.prefix_year), year));
            } else if (days > 0) {
                sb.append(String.format(context.getString(R.string.prefix_day), maxRangeDays));
            }
            Tip.showErrorMessage(String.format(context.getString(R.string.tip_date_range_over_pl), sb.toString()));
            return;
        }
        // Widens the range to cover both whole days, from midnight at the start to 23:59:59 at the
        // end. The deprecated Date setters work in the default time zone. Milliseconds are left as
        // parsed.
        start.setHours(0);
        start.setMinutes(0);
        start.setSeconds(0);
        end.setHours(23);
        end.setMinutes(59);
        end.setSeconds(59);
        if (confirmListener != null) {
            confirmListener.onConfirm(-1, null, start, end);
        }
        dismiss();
    }

    /**
     * The popup fills the width and wraps its height. Being focusable and touchable outside, with
     * a background set, lets outside touches reach the interceptor below, which dismisses on
     * ACTION_OUTSIDE.
     */
    private void initWindow() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.half_transparent_dark)));
        this.setFocusable(true);
        setTouchInterceptor((v, event) -> onTouchOutside(v, event));
    }

    /**
     * Marks exactly one grid child as selected. An index of -1, or any index past the end, clears
     * them all.
     */
    private void selectQuickItem(int i) {
        int size = quickSelectGrid.getChildCount();
        for (int j=0;j<size;j++) {
            View c = quickSelectGrid.getChildAt(j);
            if (j != i) {
                c.setSelected(false);
            } else {
                c.setSelected(true);
            }
        }
    }

    /**
     * Goes through the real click path, so the field behaves exactly as if the user had tapped it.
     * 0 means the start field, and any other value means the end field.
     */
    private void performDateClick(int i) {
        if (i == 0) {
            startDateView.performClick();
        } else {
            endDateView.performClick();
        }
    }

    /**
     * Switches between the two modes. In date mode both fields get the "on" background and the
     * picker shows. Leaving date mode restores the normal background and color and hides the
     * picker. This method only changes the flag and visuals, not field text.
     */
    private void switchToDateMode(boolean editing) {
        if (editing) {
            quickSelectMode = false;
            startDateView.setBackground(getEdgeBackground(1));
            endDateView.setBackground(getEdgeBackground(1));
            datePickerLayout.setVisibility(View.VISIBLE);
        } else {
            quickSelectMode = true;
            startDateView.setBackground(getEdgeBackground(0));
            startDateView.setTextColor(normalTextColor);
            endDateView.setBackground(getEdgeBackground(0));
            endDateView.setTextColor(normalTextColor);
            datePickerLayout.setVisibility(View.GONE);
        }
    }

    private void onBackgroundClick(View v) {
        dismiss();
    }

    private boolean onTouchOutside(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * First updates the grid selection. The clicked view is selected if it is a grid child, and a
     * date-field click matches no child, so every grid item is cleared. This keeps the grid and
     * the date fields from both looking active.
     */
    private void onDateFieldClick(View view) {
        int size = quickSelectGrid.getChildCount();
        for (int j=0;j<size;j++) {
            View c = quickSelectGrid.getChildAt(j);
            if (c != view) {
                c.setSelected(false);
            } else {
                c.setSelected(true);
            }
        }

        if (view.getId() == R.id.range_from) {
            // Opens the start field. It is highlighted as "selected", the end field drops to "on",
            // and the picker listener is replaced so that wheel changes write only into the start
            // field.
            pickingEdge = 0;
            switchToDateMode(true);
            startDateView.setTextColor(selectedTextColor);
            startDateView.setBackground(getEdgeBackground(2));
            endDateView.setBackground(getEdgeBackground(1));
            endDateView.setTextColor(normalTextColor);
            datePickView.setOnDateChangedListener((y, m, d) -> onStartDateChanged(y, m, d));
            datePickerLayout.setVisibility(View.VISIBLE);
            // If the field already holds a yyyy-MM-dd date, the picker jumps to it. Otherwise, for
            // example when it shows the placeholder, the picker starts at minDate when that is not
            // before the picker's own minimum, or at today. The picker's date is then written back
            // so the field is never left without a date.
            Date date = DateUtil.generateDate(startDateView.getText().toString(), "yyyy-MM-dd");
            if (date != null) {
                datePickView.setCurrentDate(date);
            } else {
                if (minDate != null && minDate.getTime() >= datePickView.getMinDate().getTime()) {
                    datePickView.setCurrentDate(minDate);
                } else {
                    datePickView.setNowDate();
                }
                startDateView.setText(datePickView.getCurrentDateString());
            }
        } else if (view.getId() == R.id.range_to) {
            // Works like the start branch. The fallback for the end field uses maxDate when it
            // does not exceed the picker's maximum.
            pickingEdge = 1;
            switchToDateMode(true);
            endDateView.setBackground(getEdgeBackground(2));
            endDateView.setTextColor(selectedTextColor);
            startDateView.setBackground(getEdgeBackground(1));
            startDateView.setTextColor(normalTextColor);

            datePickView.setOnDateChangedListener((y, m, d) -> onEndDateChanged(y, m, d));
            Date date = DateUtil.generateDate(endDateView.getText().toString(), "yyyy-MM-dd");
            if (date != null) {
                datePickView.setCurrentDate(date);
            } else {
                if (maxDate != null && maxDate.getTime() <= datePickView.getMaxDate().getTime()) {
                    datePickView.setCurrentDate(maxDate);
                } else {
                    datePickView.setNowDate();
                }
                endDateView.setText(datePickView.getCurrentDateString());
            }
        } else {
            // Any other view is a grid item, so the popup goes back to quick mode.
            switchToDateMode(false);
        }
    }

    /**
     * The wheel's y/m/d arguments are ignored. The text comes from the picker's own formatted
     * current date.
     */
    private void onStartDateChanged(int y, int m, int d) {
        startDateView.setText(datePickView.getCurrentDateString());
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Returns null for a missing view or empty text. Otherwise it returns DateUtil's parse of the
     * text with the same yyyy-MM-dd pattern the fields are written with.
     */
    private Date parseDate(TextView dateView) {
        if (dateView == null) {
            return null;
        }
        String value = dateView.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            return DateUtil.generateDate(value, "yyyy-MM-dd");
        }
        return null;
    }

    private void onEndDateChanged(int y, int m, int d) {
        endDateView.setText(datePickView.getCurrentDateString());
    }

    /**
     * States 0, 1 and 2 are the normal (quick mode), "on" (date mode, not edited) and "selected"
     * (being edited) looks. Drawables taken from setTextStyle win over the bundled resources. Any
     * other state returns null.
     */
    private Drawable getEdgeBackground(int state) {
        if (state == 0) {
            // un
            return normalDrawable != null? normalDrawable :
                    ResUtils.getDrawable(
                            getContentView().getContext(), R.drawable.shape_border_date_filter_un);
        } else if (state == 1) {
            // on
            return onDrawable != null? onDrawable :
                    ResUtils.getDrawable(
                            getContentView().getContext(), R.drawable.shape_border_date_filter_on);
        } else if (state == 2) {
            // selected
            return selectedDrawable != null? selectedDrawable:
                    ResUtils.getDrawable(
                            getContentView().getContext(), R.drawable.shape_border_date_filter_selected);
        } else {
            return null;
        }
    }

    /**
     * Paints the given field with the error border and warning text color. 0 means the start
     * field, and anything else means the end field. onDateFieldClick resets the look on the next
     * tap.
     */
    private void showDateError(int pos) {
        if (pos == 0) {
            startDateView.setBackground(
                    ResUtils.getDrawable(context, R.drawable.shape_border_date_error));
            startDateView.setTextColor(ResUtils.getColor(context, R.color.textColorWarring));
        } else {
            endDateView.setBackground(
                    ResUtils.getDrawable(context, R.drawable.shape_border_date_error));
            endDateView.setTextColor(ResUtils.getColor(context, R.color.textColorWarring));
        }
    }

    /**
     * The listener is bound here, so Cancel only dismisses the popup once this has been called.
     */
    public void setCancelButton(String text, float textSize, int textColor, Drawable background) {
        cancelButton.setText(text);
        cancelButton.setTextSize(textSize);
        cancelButton.setTextColor(textColor);
        cancelButton.setBackground(background);
        cancelButton.setOnClickListener((v) -> onCancelClick(v));
    }

    /**
     * Appends one cell per label, and each element is cast to String. With columnCount 4, item 5
     * goes to row 1, column 1, and gets both a left and a top margin. Width 0 with weight 1 makes
     * the columns share the width equally. columnCount must be positive, because zero throws
     * ArithmeticException in the division.
     */
    public void setQuickItems(int columnCount, List data
            , ColorStateList textColor, float textSize, int background) {
        quickSelectGrid.requestLayout();
        quickSelectGrid.setColumnCount(columnCount);

        for (int i=0;i<data.size();i++) {
            String lb = (String) data.get(i);
            TextView item = new AppCompatTextView(context);
            GridLayout.Spec rowSpec = GridLayout.spec((int) Math.floor(i / columnCount), 1f);
            GridLayout.Spec colSpec = GridLayout.spec(i % columnCount, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);

            layoutParams.height = UIUtil.dip2px(32);
            layoutParams.width = 0;
            layoutParams.setGravity(Gravity.FILL_HORIZONTAL);

            if ((i % columnCount) != 0) {
                layoutParams.leftMargin = UIUtil.dip2px(16);
            }
            if (i >= columnCount) {
                layoutParams.topMargin = UIUtil.dip2px(16);
            }
            item.setText(lb);
            item.setTextColor(textColor);
            item.setLines(1);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(item, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            // The text shrinks uniformly from textSize down to 8sp in 1sp steps so a label fits on
            // its single line.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(item, 8, (int)textSize, 1, TypedValue.COMPLEX_UNIT_SP);
            item.setGravity(Gravity.CENTER);

            item.setBackground(ResUtils.getDrawable(context, background));

            quickSelectGrid.addView(item, layoutParams);
        }
        // Listeners are attached in a second pass over every grid child, so children added by
        // earlier calls also get the shared listener.
        for (int i=0;i<quickSelectGrid.getChildCount();i++) {
            View v = quickSelectGrid.getChildAt(i);
            v.setOnClickListener(itemClickListener);
        }
    }

    public void setTipsText(String text, int textColor, float textSize) {
        tipsNameView.setText(text);
        tipsNameView.setTextColor(textColor);
        tipsNameView.setTextSize(textSize);
    }

    /**
     * Same effect as setDateRange, but takes compact yyyyMMdd strings, not the yyyy-MM-dd form the
     * fields display.
     */
    public void setDateLimits(String min, String max, boolean cycle) {
        datePickView.setMinAndMaxDate(DateUtil.generateDate(min, "yyyyMMdd"), DateUtil.generateDate(max, "yyyyMMdd"));
        datePickView.setCyclic(cycle);
    }

    public void setConfirmButton(String text, float textSize, int textColor, Drawable background,
                                 DateConfirmListener confirmListener) {
        confirmButton.setText(text);
        confirmButton.setTextSize(textSize);
        confirmButton.setTextColor(textColor);
        confirmButton.setBackground(background);
        // The listener is captured in the lambda, so calling this again replaces which listener
        // Confirm reports to.
        confirmButton.setOnClickListener((v)-> onConfirmClicked(confirmListener, v));
    }

    /**
     * The visible argument comes from the Builder's visibleItemCount. 0 hides both dividers and
     * makes the picker's divider color transparent, 1 shows only the top one, 2 shows only the
     * bottom one, and any other value shows both. The default of 3 takes that last case.
     */
    public void setDividerStyle(ColorStateList textColor, float textSize, int visible
            , int dividerColor) {
        if (visible == 0) {
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.GONE);
            dividerColor = Color.TRANSPARENT;
        } else if (visible == 1) {
            dividerTop.setVisibility(View.VISIBLE);
            dividerBottom.setVisibility(View.GONE);
        } else if (visible == 2) {
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.VISIBLE);
        } else {
            dividerTop.setVisibility(View.VISIBLE);
            dividerBottom.setVisibility(View.VISIBLE);
        }
        dividerTop.setBackgroundColor(dividerColor);
        dividerBottom.setBackgroundColor(dividerColor);

        datePickView.setItemStyle(textColor, (int)textSize, dividerColor);
    }

    /**
     * Sets the picker's own limits. onDateFieldClick and selectQuickOrDates compare minDate and
     * maxDate against these before using them.
     */
    public void setDateRange(Date min, Date max, boolean cycle) {
        datePickView.setMinAndMaxDate(min, max);
        datePickView.setCyclic(cycle);
    }

    public void setErrorOnEmpty(boolean errorDate) {
        this.errorOnEmpty = errorDate;
    }

    /**
     * Stores start and end as the fallback picker positions and sets whether a quick selection
     * also shows the end date.
     */
    public void setDefaultDates(Date start, Date end, boolean use) {
        this.minDate = start;
        this.maxDate = end;
        this.useEndDate = use;
    }

    public void setReverseRangeTip(boolean reverseRangeTip) {
        this.reverseRangeTip = reverseRangeTip;
    }

    /**
     * Returns the selected quick item, or null if none is selected.
     *
     * @return {index}|{value}
     */
    public String getSelectedQuickValue() {
        // Returns the first selected child as "position|text". Every child is cast to TextView,
        // which holds for views added by setQuickItems.
        for (int i=0;i<quickSelectGrid.getChildCount();i++) {
            TextView view = (TextView) quickSelectGrid.getChildAt(i);
            if (view.isSelected()) {
                return i + "|" + view.getText();
            }
        }
        return null;
    }

    private String pickHint;
    /**
     * Splits one state list into the three field backgrounds, in the order normal, on and
     * selected, that getEdgeBackground uses. The hint is kept for the placeholder text that
     * selectQuickOrDates writes. textColor must not be null because its default color is read
     * first.
     */
    public void setTextStyle(ColorStateList textColor, float textSize, StateListDrawable back, String hint) {
        normalTextColor = textColor.getDefaultColor();
        selectedTextColor = ResUtils.getSelectedColor(textColor);

        startDateView.setTextSize(textSize);
        startDateView.setTextColor(textColor);
        endDateView.setTextSize(textSize);
        endDateView.setTextColor(textColor);
        Drawable[] drawableStates = ResUtils.extractStateDrawables(back);
        normalDrawable = drawableStates[0];
        onDrawable = drawableStates[1];
        selectedDrawable = drawableStates[2];
        pickHint = hint;
    }

    public void setDiyName(String text, int textColor, float textSize, boolean bold) {
        diyNameView.setText(text);
        diyNameView.setTextColor(textColor);
        diyNameView.setTextSize(textSize);
        diyNameView.setTypeface(bold? Typeface.defaultFromStyle(Typeface.BOLD):
                Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Sets the visible state before showing. A valid grid index selects that item. An invalid
     * index with both dates given fills the fields and reopens the edge in pickingEdge, which is
     * the start field unless another was opened before. Otherwise everything is reset to
     * placeholders. Returns this for chaining.
     */
    public DateFilterPopup selectQuickOrDates(int quickIndex, Date start, Date end) {
        if (quickIndex < 0 || quickIndex >= quickSelectGrid.getChildCount()) {
            // quick not valid
            if (start != null && end != null) {
                // diy date
                startDateView.setText(DateUtil.formatDateToStr(start, "yyyy-MM-dd"));
                endDateView.setText(DateUtil.formatDateToStr(end, "yyyy-MM-dd"));
                // The simulated click switches to date mode and positions the picker on the date
                // just written.
                performDateClick(pickingEdge);
            } else {
                // reset
                selectQuickItem(-1);
                switchToDateMode(false);
                startDateView.setText(String.format(context.getString(R.string.start_time_pl), pickHint));
                endDateView.setText(String.format(context.getString(R.string.end_time_pl), pickHint));
            }
        } else {
            // quick selected
            selectQuickItem(quickIndex);
            switchToDateMode(false);
            if (useEndDate) {
                // The end date is shown only when it falls inside the picker's maximum. Otherwise
                // the placeholder appears, as it does when useEndDate is off.
                if (maxDate != null && maxDate.getTime() <= datePickView.getMaxDate().getTime()) {
                    endDateView.setText(DateUtil.formatDateToStr(maxDate, "yyyy-MM-dd"));
                } else {
                    endDateView.setText(String.format(context.getString(R.string.end_time_pl), pickHint));
                }
            } else {
                endDateView.setText(String.format(context.getString(R.string.end_time_pl), pickHint));
            }
            startDateView.setText(String.format(context.getString(R.string.start_time_pl), pickHint));
        }
        return this;
    }

    /**
     * The bold flag picks the bold or the normal default typeface. No other font is used.
     */
    public void setQuickName(String text, int textColor, float textSize, boolean bold) {
        quickNameView.setText(text);
        quickNameView.setTextColor(textColor);
        quickNameView.setTextSize(textSize);
        quickNameView.setTypeface(bold? Typeface.defaultFromStyle(Typeface.BOLD):
                Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Collects settings, mostly as resource ids that it resolves at once with the given Context.
     * build() then passes them to the popup through the static accessors below. Settings without a
     * setter here keep the defaults from the constructor.
     */
    public static class Builder {
        private Context context;

        private Drawable backgroundDrawable;

        private String quickNameText;
        private float quickNameSize;
        private int quickNameColor;
        private boolean quickNameBold;

        private int columnCount;
        private List quickItems;
        private ColorStateList itemTextColor;
        private float itemTextSize;
        private int itemBackgroundRes;

        private String diyText;
        private float diyTextSize;
        private int diyTextColor;
        private boolean diyBold;

        private String tipsText;
        private float tipsTextSize;
        private int tipsTextColor;

        private Date defaultStartDate, defaultEndDate;
        private boolean useEndDate;
        private Date minDate, maxDate;
        private boolean cyclic;

        private String dateLabel;
        private StateListDrawable pickerBackground;
        private float pickerTextSize;
        private ColorStateList pickerTextColor;

        private int visibleItemCount;
        private float dateTextSize;
        private ColorStateList dateTextColor;
        private int dividerColor;

        private String cancelText;
        private float cancelTextSize;
        private int cancelTextColor;
        private Drawable cancelBackground;

        private String confirmText;
        private float confirmTextSize;
        private int confirmTextColor;
        private Drawable confirmBackground;

        private DateConfirmListener confirmListener;
        private long maxRange;
        private boolean errorOnEmpty;
        private boolean reverseRangeTip;

        /**
         * Defaults are a white background, four columns taken from the type_filter array, no range
         * limit (-1), errors as toasts, and three visible picker items.
         */
        public Builder(Context context) {
            this.context = context;

            backgroundDrawable = ResUtils.getDrawable(context, R.color.white);

            quickNameText = context.getString(R.string.filter);
            quickNameSize = 16;
            quickNameColor = ResUtils.getColor(context, R.color.informationTextColor);

            columnCount = 4;
            quickItems = Arrays.asList(context.getResources().getStringArray(R.array.type_filter));
            itemTextColor = ResUtils.getColorStateList(context, R.color.selector_textcolor_inverse_feedback);
            itemBackgroundRes = R.drawable.selector_bg_range_filter;
            itemTextSize = 14;

            diyText = context.getString(R.string.diy);
            diyTextSize = 16;
            diyTextColor = ResUtils.getColor(context, R.color.informationTextColor);

            tipsText = "";

            dateLabel = context.getString(R.string.date);
            pickerBackground = (StateListDrawable) ResUtils.getDrawable(context, R.drawable.selector_bg_pick_filter);
            pickerTextSize = 14;
            pickerTextColor = ContextCompat.getColorStateList(context, R.color.selector_textcolor_date_filter);

            visibleItemCount = 3;
            dateTextSize = 14;
            dateTextColor = ContextCompat.getColorStateList(context, R.color.selector_textcolor_pickview);
            dividerColor = Color.parseColor("#109FB0CA");

            cancelText = context.getString(R.string.cancel);
            cancelTextSize = 16;
            cancelTextColor = ResUtils.getColor(context, R.color.informationTextColor);
            cancelBackground = ResUtils.getDrawable(context, R.drawable.shape_border_btn_un);
            confirmText = context.getString(R.string.confirm);
            confirmTextSize = 16;
            confirmTextColor = ResUtils.getColor(context, R.color.white);
            confirmBackground = ResUtils.getDrawable(context, R.drawable.shape_bg_order_confirm);

            maxRange = -1L;
            errorOnEmpty = false;
            useEndDate = false;
            reverseRangeTip = false;
        }

        /**
         * Converts to whole days and drops any remainder. For example, 48 hours gives 2 and 36
         * hours gives 1.
         */
        public Builder setMaxRange(long range, TimeUnit unit) {
            this.maxRange = unit.toDays(range);
            return this;
        }

        public Builder setErrorOnEmpty(boolean errorDate) {
            this.errorOnEmpty = errorDate;
            return this;
        }

        public Builder setDateLabel(String text) {
            this.dateLabel = text;
            return this;
        }

        /**
         * The color and background are resource ids that are resolved now, unlike the popup's own
         * setConfirmButton, which takes resolved values.
         */
        public Builder setConfirmButton(String text, float textSize, int textColor, int background,
                                        DateFilterPopup.DateConfirmListener confirmListener) {
            this.confirmText = text;
            this.confirmTextSize = textSize;
            this.confirmTextColor = ResUtils.getColor(context, textColor);
            this.confirmBackground = ResUtils.getDrawable(context, background);
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setCancelButton(String text, float textSize, int textColor, int background) {
            this.cancelText = text;
            this.cancelTextSize = textSize;
            this.cancelTextColor = ResUtils.getColor(context, textColor);
            this.cancelBackground = ResUtils.getDrawable(context, background);
            return this;
        }



        public Builder setReverseRangeTip(boolean reverse) {
            this.reverseRangeTip = reverse;
            return this;
        }

        public Builder setPickerStyle(float textSize, int textColor, int background) {
            this.pickerTextSize = textSize;
            this.pickerTextColor = ResUtils.getColorStateList(context, textColor);
            // The cast needs a state-list drawable resource, because setTextStyle reads three
            // states from it.
            this.pickerBackground = (StateListDrawable) ResUtils.getDrawable(context, background);
            return this;
        }

        public Builder setQuickItems(int columnCount, List data) {
            this.columnCount = columnCount;
            this.quickItems = data;
            return this;
        }

        public Builder setDiyName(String text, float textSize, int textColor, boolean bold) {
            this.diyText = text;
            this.diyTextSize = textSize;
            this.diyTextColor = ResUtils.getColor(context, textColor);
            this.diyBold = bold;
            return this;
        }

        public Builder setTipsText(String text, float textSize, int textColor) {
            this.tipsText = text;
            this.tipsTextSize = textSize;
            this.tipsTextColor = ResUtils.getColor(context, textColor);
            return this;
        }

        /**
         * The divider color is taken as a color value and not a resource id, unlike the text
         * color.
         */
        public Builder setDateStyle(float textSize, int textColor, int visibleItemCount
                , int dividerColor) {
            this.dateTextColor = ResUtils.getColorStateList(context, textColor);
            this.dateTextSize = textSize;
            this.visibleItemCount = visibleItemCount;
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setQuickName(String text, float textSize, int textColor, boolean bold) {
            this.quickNameText = text;
            this.quickNameSize = textSize;
            this.quickNameColor = ResUtils.getColor(context, textColor);
            this.quickNameBold = bold;
            return this;
        }

        public DateFilterPopup build() {
            return new DateFilterPopup(context, this);
        }

        public Builder setBackground(int background) {
            this.backgroundDrawable = ResUtils.getDrawable(context, background);
            return this;
        }

        public Builder setItemStyle(int textColor, float textSize, int background) {
            this.itemTextColor = ResUtils.getColorStateList(context, textColor);
            this.itemTextSize = textSize;
            this.itemBackgroundRes = background;
            return this;
        }

        /**
         * These package-level accessors exist only so the popup's constructor can read the
         * Builder's private fields.
         */
        static Drawable getBackgroundDrawable(Builder builder) {
            return builder.backgroundDrawable;
        }

        static String getQuickNameText(Builder builder) {
            return builder.quickNameText;
        }

        static float getQuickNameSize(Builder builder) {
            return builder.quickNameSize;
        }

        static int getQuickNameColor(Builder builder) {
            return builder.quickNameColor;
        }

        static boolean getQuickNameBold(Builder builder) {
            return builder.quickNameBold;
        }

        static int getColumnCount(Builder builder) {
            return builder.columnCount;
        }

        static List getQuickItems(Builder builder) {
            return builder.quickItems;
        }

        static ColorStateList getItemTextColor(Builder builder) {
            return builder.itemTextColor;
        }

        static float getItemTextSize(Builder builder) {
            return builder.itemTextSize;
        }

        static int getItemBackgroundRes(Builder builder) {
            return builder.itemBackgroundRes;
        }

        static String getDiyText(Builder builder) {
            return builder.diyText;
        }

        static float getDiyTextSize(Builder builder) {
            return builder.diyTextSize;
        }

        static int getDiyTextColor(Builder builder) {
            return builder.diyTextColor;
        }

        static boolean getDiyBold(Builder builder) {
            return builder.diyBold;
        }

        static String getTipsText(Builder builder) {
            return builder.tipsText;
        }

        static float getTipsTextSize(Builder builder) {
            return builder.tipsTextSize;
        }

        static int getTipsTextColor(Builder builder) {
            return builder.tipsTextColor;
        }

        static Date getDefaultStartDate(Builder builder) {
            return builder.defaultStartDate;
        }

        static Date getDefaultEndDate(Builder builder) {
            return builder.defaultEndDate;
        }

        static boolean getUseEndDate(Builder builder) {
            return builder.useEndDate;
        }

        static Date getMinDate(Builder builder) {
            return builder.minDate;
        }

        static Date getMaxDate(Builder builder) {
            return builder.maxDate;
        }

        static boolean getCyclic(Builder builder) {
            return builder.cyclic;
        }

        static long getMaxRange(Builder builder) {
            return builder.maxRange;
        }

        static boolean getErrorOnEmpty(Builder builder) {
            return builder.errorOnEmpty;
        }

        static boolean getReverseRangeTip(Builder builder) {
            return builder.reverseRangeTip;
        }

        static String getDateLabel(Builder builder) {
            return builder.dateLabel;
        }

        static StateListDrawable getPickerBackground(Builder builder) {
            return builder.pickerBackground;
        }

        static float getPickerTextSize(Builder builder) {
            return builder.pickerTextSize;
        }

        static ColorStateList getPickerTextColor(Builder builder) {
            return builder.pickerTextColor;
        }

        static int getVisibleItemCount(Builder builder) {
            return builder.visibleItemCount;
        }

        static float getDateTextSize(Builder builder) {
            return builder.dateTextSize;
        }

        static ColorStateList getDateTextColor(Builder builder) {
            return builder.dateTextColor;
        }

        static int getDividerColor(Builder builder) {
            return builder.dividerColor;
        }

        static String getCancelText(Builder builder) {
            return builder.cancelText;
        }

        static float getCancelTextSize(Builder builder) {
            return builder.cancelTextSize;
        }

        static int getCancelTextColor(Builder builder) {
            return builder.cancelTextColor;
        }

        static Drawable getCancelBackground(Builder builder) {
            return builder.cancelBackground;
        }

        static String getConfirmText(Builder builder) {
            return builder.confirmText;
        }

        static float getConfirmTextSize(Builder builder) {
            return builder.confirmTextSize;
        }

        static int getConfirmTextColor(Builder builder) {
            return builder.confirmTextColor;
        }

        static Drawable getConfirmBackground(Builder builder) {
            return builder.confirmBackground;
        }

        static DateFilterPopup.DateConfirmListener getConfirmListener(Builder builder) {
            return builder.confirmListener;
        }
    }

    /**
     * Quick confirms pass the item's position and text with null dates. Custom confirms pass -1
     * and null with dates widened to whole days.
     */
    public interface DateConfirmListener {
        /**
         * 确认选择事件
         *
         * @param quickIndex 快捷选项序号, 未选快捷项或自定义日期时为 -1
         * @param quickValue 快捷选项文字
         * @param startDate 开始日期
         * @param endDate 结束日期
         */
        void onConfirm(int quickIndex, String quickValue, Date startDate, Date endDate);
    }

}
