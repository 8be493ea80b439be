/*
 * Builds a bordered input row from a layout: an optional title, an edit field, a clear button, a
 * password-visibility toggle, a search icon, a text button and an extra end icon. initView
 * inflates the layout and finds the child views. After that, initAttrs reads custom XML attributes
 * for the title, hint, text size, title width, input type and length limit. A text watcher shows
 * the clear button only while the field has text and forwards each change to an optional listener.
 * Focus changes swap the border background between the normal and focused shapes.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordVisibility;
import com.yx.basic.utils.UIUtil;
import com.yxzq.support.app.widget.SupportEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuthInputView extends LinearLayout {
    private SupportEditText mEdit;
    private View mClear;
    private ImageView mClearEnd;
    private View mHidden;
    private View mSearch;
    private TextView mTextBtn;
    private TextView mTvTitle;

    /**
     * Holds this class's VISIBLE or GONE code from the auth_title_visibility attribute; initAttrs
     * maps it to View.VISIBLE or View.GONE.
     */
    private int mTitleVisibility = VISIBLE; // 默认展示
    /**
     * Starts as 16 sp for the default, then initAttrs replaces it with the resolved size in
     * pixels.
     */
    private int mTextSize = 16;

    /**
     * Values of the auth_type attribute, and no constant uses 4. Any other value, including the -1
     * used when the attribute is absent, takes the default branch of the switch.
     */
    public static final int INPUT_TYPE_PASSWORD = 0;
    public static final int INPUT_TYPE_PHONE = 1;
    public static final int INPUT_TYPE_NUMBER = 2; // 纯数字
    public static final int INPUT_TYPE_TEXT = 3;
    public static final int INPUT_TYPE_LETTER_AND_NUMBER = 5;

    /**
     * These hide View.VISIBLE and View.GONE inside this class. GONE is 1 here, not View's 8, so
     * these are only for comparing the attribute and are never passed to setVisibility.
     */
    public static final int VISIBLE = 0;
    public static final int GONE = 1;

    private View.OnClickListener textBtnClickListener;
    private int mInputType;
    private FocusChangeListener mFocusChangeListener;

    public AuthInputView(Context context) {
        this(context, null);
    }

    public AuthInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * initView must run first because initAttrs writes to the child views it looks up.
     */
    public AuthInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AuthInputView);
        String title = typedArray.getString(R.styleable.AuthInputView_auth_title);
        String hint = typedArray.getString(R.styleable.AuthInputView_auth_hint);

        mTitleVisibility = typedArray.getInt(R.styleable.AuthInputView_auth_title_visibility, mTitleVisibility);
        // getDimension returns pixels, and without the attribute the default is sp2px of 16. The
        // size is applied with COMPLEX_UNIT_PX so it is not scaled a second time.
        mTextSize = (int) typedArray.getDimension(R.styleable.AuthInputView_auth_text_size, sp2px(mTextSize));
        mEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // -1 marks the attribute as absent, which leaves the title width from the layout.
        int titleWidth = (int) typedArray.getDimension(R.styleable.AuthInputView_auth_title_width, -1);
        if (titleWidth != -1){
            mTvTitle.getLayoutParams().width = titleWidth;
            mTvTitle.requestLayout();
        }
        mTvTitle.setText(title);

        if(mTitleVisibility == VISIBLE) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }

        mEdit.setHint(hint);
        mInputType = typedArray.getInt(R.styleable.AuthInputView_auth_type, -1);

        switch (mInputType) {
            case INPUT_TYPE_PASSWORD:
                mHidden.setVisibility(View.VISIBLE);
                // Password mode shows the visibility toggle and turns off long click and text
                // selection on the field.
                mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdit.setLongClickable(false);
                mEdit.setTextIsSelectable(false);
                break;
            case INPUT_TYPE_PHONE:
                mHidden.setVisibility(View.GONE);
                mEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                // Accepts only digits, even though a phone keyboard offers other keys.
                mEdit.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                break;
            case INPUT_TYPE_NUMBER:
                mHidden.setVisibility(View.GONE);
                mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case INPUT_TYPE_LETTER_AND_NUMBER:
                mHidden.setVisibility(View.GONE);
                mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                // The filter judges each inserted chunk as a whole. If any character is not an
                // ASCII letter or digit, the chunk is replaced by an empty string; otherwise null
                // keeps it. Pasting "ab12" is kept, while pasting "ab-12" inserts nothing. A
                // deletion has an empty source, which fails the match; returning "" for it still
                // lets the deletion happen.
                InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                    if (!source.toString().matches("[a-zA-Z0-9]+")) {
                        return "";
                    }
                    return null;
                };
                // This replaces the field's filters; the length filter below is appended after it.
                mEdit.setFilters(new InputFilter[]{filter});
                break;
            case INPUT_TYPE_TEXT:
                mHidden.setVisibility(View.GONE);
                mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                mHidden.setVisibility(View.GONE);
                mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                // setRawInputType asks for a numeric keyboard but keeps the key listener set up
                // for text, so other characters can still be entered.
                mEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }

        // -1 again means no limit. The TypedArray is recycled only after this last read.
        int editLength = typedArray.getInt(R.styleable.AuthInputView_auth_length, -1);
        typedArray.recycle();

        if (editLength != -1) {
            // Existing filters are kept and the length filter is appended. For example, auth_type
            // 5 with auth_length 6 applies both the letter-and-digit rule and a six-character cap.
            if (mEdit.getFilters() != null && mEdit.getFilters().length > 0) {
                List<InputFilter> filters = new ArrayList<>(Arrays.asList(mEdit.getFilters()));
                filters.add(new InputFilter.LengthFilter(editLength));
                mEdit.setFilters(filters.toArray(new InputFilter[]{}));
            } else {
                mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editLength)});
            }
        }

    }

    private void initView(Context context) {
        inflate(context, R.layout.auth_input_view, this);
        mTvTitle = findViewById(R.id.title_tv);
        mEdit = findViewById(R.id.edit);
        mClear = findViewById(R.id.clear_iv);
        mClearEnd = findViewById(R.id.ivClearEnd);
        mHidden = findViewById(R.id.hidden_iv);
        mSearch = findViewById(R.id.search_iv);
        mTextBtn = findViewById(R.id.tvBtn);
        // Setting empty text fires afterTextChanged, which hides the clear button again.
        mClear.setOnClickListener(v -> mEdit.setText(""));

        mEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The outside listener runs before the clear button's visibility is updated.
                if (mAfterTextChangeListener != null){
                    mAfterTextChangeListener.afterTextChanged(s);
                }
                if (TextUtils.isEmpty(s)){
                    mClear.setVisibility(View.GONE);
                }else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
        });


        // The toggle gets the edit field and the clicked icon view.
        mHidden.setOnClickListener(v -> PasswordVisibility.toggle(mEdit, (ImageView) v));

        View border = findViewById(R.id.border);
        // The border starts in the normal shape, and the focus listener switches it from then on.
        border.setBackgroundResource(R.drawable.shape_border_edit_bg_normal);
        // A field holds one focus listener, so a caller who sets another through getEditText
        // replaces this border switching.
        mEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                border.setBackgroundResource(R.drawable.shape_border_edit_bg_focus);
            } else {
                border.setBackgroundResource(R.drawable.shape_border_edit_bg_normal);
            }
        });

        mTextBtn.setOnClickListener(v -> {
            if (textBtnClickListener != null) {
                textBtnClickListener.onClick(v);
            }
        });

    }

    /**
     * In the layout editor the sp value is converted with TypedValue and the display metrics;
     * otherwise UIUtil.sp2px is called with mTextSize.
     */
    private int sp2px(float spValue) {
        if (!isInEditMode()) {
            return UIUtil.sp2px(mTextSize);
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    /**
     * Makes the field focusable in touch mode before requesting focus, then asks the input method
     * to show the keyboard with SHOW_IMPLICIT.
     */
    public void forceInputViewGetFocus() {
        if (mEdit != null) {
            mEdit.setFocusable(true);
            mEdit.setFocusableInTouchMode(true);
            mEdit.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public View getClearEndView(){
        return mClearEnd;
    }


    public View getClearIv() {
        return mClear;
    }

    public EditText getEditText(){
        return mEdit;
    }

    /**
     * Password text comes back exactly as typed, keeping leading and trailing spaces, while other
     * types are trimmed. A null Editable gives an empty string.
     */
    public String getInputString() {
        Editable editable = mEdit.getEditableText();

        if (editable != null) {
            return mInputType == INPUT_TYPE_PASSWORD ? editable.toString() : editable.toString().trim();
        } else {
            return "";
        }
    }

    public View getSearchView() {
        return mSearch;
    }

    public TextView getTextBtn() {
        return mTextBtn;
    }

    public void goneClearIv() {
        mClear.setVisibility(View.GONE);
    }

    /**
     * Restores the border that matches the current focus, for example after showErrorBorder.
     */
    public void resetBorder() {
        if (mEdit.hasFocus()) {
            findViewById(R.id.border).setBackgroundResource(R.drawable.shape_border_edit_bg_focus);
        } else {
            findViewById(R.id.border).setBackgroundResource(R.drawable.shape_border_edit_bg_normal);
        }
    }

    private AfterTextChangeListener mAfterTextChangeListener;


    public void setAfterTextChangeListener(AfterTextChangeListener mAfterTextChangeListener) {
        this.mAfterTextChangeListener = mAfterTextChangeListener;
    }

    public interface AfterTextChangeListener{
        void afterTextChanged(Editable s);
    }

    public interface FocusChangeListener{

    }

    public void setFocusChangeListener(FocusChangeListener focusChangeListener){

    }


    public void setClearEndView(boolean visible) {
        mClearEnd.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClearEndView(@DrawableRes int drawable) {
        this.mClearEnd.setImageResource(drawable);
    }

    /**
     * Sets the visibility first, then replaces the icon image.
     */
    public void setClearEndView(boolean visible, @DrawableRes int drawable) {
        this.setClearEndView(visible);
        this.mClearEnd.setImageResource(drawable);
    }

    public void setHintText(String text) {
        mEdit.setHint(text);
    }

    public void setHintText(int text) {
        mEdit.setHint(text);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTextBtnClickListener(View.OnClickListener textBtnClickListener) {
        this.textBtnClickListener = textBtnClickListener;
    }

    /**
     * The error shape stays until the field's focus changes or resetBorder is called.
     */
    public void showErrorBorder() {
        findViewById(R.id.border).setBackgroundResource(R.drawable.shape_border_edit_bg_error);
    }

}
