/*
 * Builds a horizontal row in code: a minus button, an EditText taking the remaining width, a plus
 * button, and a settings icon handed to the caller through getSetting. Both buttons call stepBy,
 * which reads the number, adds or subtracts the step exactly with BigDecimal, and raises the
 * result to min when it falls below. It then writes the value back through setCount and tells the
 * add/sub listener. The decimals field is shared by the typing filter and by setCount's rounding,
 * and both read it when they run.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A number input of the order screen: [-] the number [+] and a setting icon. The buttons step the
 * number by the unit, never under the minimum; the number takes at most the decimals set.
 */
public class TradeInputViewV3 extends LinearLayout {

    /** Told after a step button changed the number. */
    public interface OnAddOrSubClickListener {
        void onAddOrSub(boolean add);
    }

    private final EditText editText;
    private final TextView subView;
    private final TextView addView;
    private final ImageView setting;
    /**
     * The minimum is enforced only by the step buttons; a typed value below it is kept as typed.
     */
    private double min;
    private double step = 1;
    private int decimals = 0;
    private OnAddOrSubClickListener addOrSubListener;

    public TradeInputViewV3(Context context) {
        this(context, null);
    }

    public TradeInputViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        subView = button("-");
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.CENTER);
        // The filter is a method reference that reads decimals on every edit, so a later setRegex
        // applies to the next keystroke without resetting the filters.
        editText.setFilters(new InputFilter[]{this::filterDecimals});
        addView = button("+");
        setting = new ImageView(context);
        addView(subView);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(addView);
        addView(setting);
        subView.setOnClickListener(v -> stepBy(false));
        addView.setOnClickListener(v -> stepBy(true));
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(20);
        view.setPadding(24, 8, 24, 8);
        return view;
    }

    /** Refuses an edit that leaves more decimals than allowed (none when 0). */
    private CharSequence filterDecimals(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would read after the edit: the part of dest before the replaced
        // range, the new characters, then the rest of dest.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        // With decimals 2, "12.345" has 6 - 2 - 1 = 3 digits after the dot and is refused; with
        // decimals 0, any dot is refused. Returning "" drops the whole insertion, not just the
        // extra digits.
        if (dot >= 0 && (decimals == 0 || result.length() - dot - 1 > decimals)) {
            return "";
        }
        return null;
    }

    private void stepBy(boolean add) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 plus a step of 0.2
        // gives 0.3 rather than 0.30000000000000004.
        BigDecimal now = BigDecimal.valueOf(getCount());
        BigDecimal unit = BigDecimal.valueOf(step);
        BigDecimal next = add ? now.add(unit) : now.subtract(unit);
        // Only a lower bound exists. With min 1, step 1 and a value of 0.5, minus gives -0.5,
        // which is raised to 1.
        if (next.doubleValue() < min) {
            next = BigDecimal.valueOf(min);
        }
        setCount(next.doubleValue());
        // Moves the cursor to the end, because setText replaced the content.
        editText.setSelection(editText.getText().length());
        if (addOrSubListener != null) {
            addOrSubListener.onAddOrSub(add);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text == null ? "" : text);
    }

    /** The number typed; 0 when empty or not a number. */
    public double getCount() {
        try {
            // An empty field, "." or "1,000" cannot be parsed and reads as 0, so a step from such
            // text starts at 0.
            return Double.parseDouble(getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shows the number with the decimals allowed; null leaves the input as it is. */
    public void setCount(Double count) {
        if (count == null) {
            return;
        }
        // Rounds half up to the current decimals: with 2 decimals, 1.005 becomes 1.01, and with 0
        // decimals, 2.5 becomes 3. toPlainString avoids exponent forms such as "1E+3". Watchers
        // added through setTextChangedListener fire on this change.
        setText(BigDecimal.valueOf(count).setScale(decimals, RoundingMode.HALF_UP).toPlainString());
    }

    public double getUnit() {
        return step;
    }

    /** The step and the minimum alike. */
    public void setUnit(double unit) {
        // Sets the minimum as well, unlike setStep, which leaves min unchanged.
        min = unit;
        step = unit;
    }

    public void setUnit(String min, String step) {
        // Commas are stripped as grouping separators, so "1,000" becomes 1000. A null string or
        // other non-numeric text throws.
        this.min = Double.parseDouble(min.replace(",", ""));
        this.step = Double.parseDouble(step.replace(",", ""));
    }

    public void setStep(double step) {
        this.step = step;
    }

    /** The decimals the input takes. */
    public void setRegex(int decimals) {
        this.decimals = decimals;
    }

    public void showAddAndSubBt(boolean show) {
        subView.setVisibility(show ? VISIBLE : GONE);
        addView.setVisibility(show ? VISIBLE : GONE);
    }

    public ImageView getSetting() {
        return setting;
    }

    public void setTextChangedListener(TextWatcher watcher) {
        // Each call adds another watcher on top of the earlier ones.
        editText.addTextChangedListener(watcher);
    }

    public void setOnAddOrSubClickListener(OnAddOrSubClickListener listener) {
        this.addOrSubListener = listener;
    }
}
