/*
 * Custom title bar view that inflates a fixed layout, finds its child views and configures them
 * from the TitleBar XML attributes: left button, title, right button, the extra views beside them,
 * and their text, icons, padding, sizes and colors. The constructor must look up the child views
 * before it reads the attributes, because the attribute step writes straight into those views. The
 * title color and background color are kept as resource ids rather than resolved colors, so
 * applySkin can resolve them again when the skin changes. The class also hands marquee and network
 * notices to an embedded NotificationBar and exposes its child views through getters.
 */
package com.fentalor.stock.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.utils.UIUtil;

import hq.Skinnable;

import java.util.List;

public class TitleBar extends FrameLayout implements Skinnable {
    private TextView mLeftTv;
    private TextView mRightTv;
    private TextView mTitleTv;
    private TextView mLeftRightTv;
    private FrameLayout mRightLayout;
    private TextView mRightLeftTv;
    private ImageView mLeftIv;
    private View mTitleBarLayout;
    /**
     * Color resource ids, where 0 means "not set". initAttrs replaces 0 with a default for the
     * title and background, and applySkin reads the stored ids again.
     */
    private int mTitleTextColorResId = 0;
    /**
     * Stays 0 until setRightIvTextColorResId is called. While it is 0, initAttrs takes the right
     * text color from the XML attribute.
     */
    private int mRightIvTextColorResId = 0;
    private int mBackgroundColorResId = 0;
    private NotificationBar mNotificationBar;
    private ImageView mTitleRightIv;

    public TitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView has to run first. Every view field is null until it runs, and initAttrs
        // dereferences them.
        initView(context);
        initAttrs(context, attrs);
    }

    private void initView(Context context) {
        inflate(context, R.layout.title_bar, this);
        mLeftIv = (ImageView) findViewById(R.id.avatar_iv);
        mLeftTv = (TextView) findViewById(R.id.tv_left);
        mLeftRightTv = (TextView) findViewById(R.id.tv_left_right);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightLayout = (FrameLayout) findViewById(R.id.right_layout);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mRightLeftTv = (TextView) findViewById(R.id.tv_right_left);
        mTitleBarLayout = findViewById(R.id.title_bar_layout);
        mNotificationBar = findViewById(R.id.notice_bar);
        mTitleRightIv = findViewById(R.id.iv_title_right);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Holds the resolved TitleBar attributes. It is recycled at the end of this method, so it
        // must not be read after that.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        int leftImgResId = typedArray.getResourceId(R.styleable.TitleBar_left_src, 0);
        if (leftImgResId != 0) {
            mLeftTv.setCompoundDrawablesWithIntrinsicBounds(leftImgResId, 0, 0, 0);
        }
        String leftText = typedArray.getString(R.styleable.TitleBar_left_text);
        mLeftTv.setText(leftText);

        int leftPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.TitleBar_padding_left, 0);
        mLeftTv.setPadding(leftPaddingLeft, mLeftTv.getPaddingTop(),
                mLeftTv.getPaddingRight(),
                mLeftTv.getPaddingBottom());

        int leftPaddingDrawable = typedArray.getDimensionPixelSize(R.styleable.TitleBar_draw_padding_left, 0);
        mLeftTv.setCompoundDrawablePadding(leftPaddingDrawable);

        boolean leftVisible = typedArray.getBoolean(R.styleable.TitleBar_left_visible, true);
        // INVISIBLE keeps the left view's space in the layout, whereas GONE would give the space
        // up.
        mLeftTv.setVisibility(leftVisible ? VISIBLE : INVISIBLE);

        //leftTextColor
        int leftTextColorResId = typedArray.getResourceId(R.styleable.TitleBar_left_text_color, R.color.textColorDefault);
        int leftTextColor = ResUtils.getTopColor(leftTextColorResId);
        // The fallback is 16sp, already converted to pixels. That is why the sizes below are
        // applied with COMPLEX_UNIT_PX, so they are not scaled a second time.
        int textSize = typedArray.getDimensionPixelSize(R.styleable.TitleBar_left_text_size, UIUtil.sp2px(16));
        mLeftTv.setTextColor(leftTextColor);
        mLeftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        String title = typedArray.getString(R.styleable.TitleBar_title);
        mTitleTv.setText(title);

        // If the attribute is missing, or holds a literal color with no resource id, the id stays
        // 0 and the next check falls back to titleBarBackground.
        if (typedArray.hasValue(R.styleable.TitleBar_title_layout_background_color)) {
            mBackgroundColorResId = typedArray.getResourceId(R.styleable.TitleBar_title_layout_background_color, 0);
        }
        if (mBackgroundColorResId == 0) {
            mBackgroundColorResId = R.color.titleBarBackground;
        }
        mTitleBarLayout.setBackgroundColor(ResUtils.getColor(context, mBackgroundColorResId));

        if (typedArray.hasValue(R.styleable.TitleBar_title_text_color)) {
            mTitleTextColorResId = typedArray.getResourceId(R.styleable.TitleBar_title_text_color, 0);
        }
        if (mTitleTextColorResId == 0) {
            mTitleTextColorResId = R.color.textColorDefault;
        }

        //title color
        textSize = typedArray.getDimensionPixelSize(R.styleable.TitleBar_title_text_size, UIUtil.sp2px(16));
        mTitleTv.setTextColor(ResUtils.getTopColor(mTitleTextColorResId));
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // 设置可输入最大长度
        int maxLen = typedArray.getInt(R.styleable.TitleBar_title_max_length, -1);
        // Only a positive length installs a LengthFilter, and doing so replaces any filters
        // already on the title. A value of 0 or the -1 default leaves the title's length
        // unlimited.
        if (maxLen > 0) {
            mTitleTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        }
        int maxWidth = typedArray.getDimensionPixelSize(R.styleable.TitleBar_title_max_width, -1);
        if (maxWidth > 0) {
            mTitleTv.setMaxWidth(maxWidth);
        }

        int rightImgResId = typedArray.getResourceId(R.styleable.TitleBar_right_src, 0);
        if (rightImgResId != 0) {
            mRightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImgResId, 0);
        }
        String rigText = typedArray.getString(R.styleable.TitleBar_right_text);
        mRightTv.setText(rigText);

        int rightPaddingRight = typedArray.getDimensionPixelSize(R.styleable.TitleBar_padding_right, 0);
        mRightTv.setPadding(mRightTv.getPaddingLeft(), mRightTv.getPaddingTop(),
                rightPaddingRight,
                mRightTv.getPaddingBottom());

        int rightPaddingDrawable = typedArray.getDimensionPixelSize(R.styleable.TitleBar_draw_padding_right, 0);
        mRightTv.setCompoundDrawablePadding(rightPaddingDrawable);

        //rightTextColor
        int rightTextColor = mRightIvTextColorResId == 0 ? ResUtils.getTopColor(typedArray.getResourceId(R.styleable.TitleBar_right_text_color, R.color.textColorDefault)) : mRightIvTextColorResId;
        textSize = typedArray.getDimensionPixelSize(R.styleable.TitleBar_right_text_size, UIUtil.sp2px(16));
        mRightTv.setTextColor(rightTextColor);
        mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // getDimension returns a float with a 16dp default, and the cast truncates it. For
        // example, 40.5px becomes 40.
        float rightDrawablePadding = typedArray.getDimension(R.styleable.TitleBar_draw_padding_right_left, UIUtil.dip2px(16));
        mRightLeftTv.setCompoundDrawablePadding((int) rightDrawablePadding);
        typedArray.recycle();
    }

    @Override
    public void applySkin() {
        mTitleTv.setTextColor(ResUtils.getTopColor(mTitleTextColorResId));
        mTitleBarLayout.setBackgroundColor(ResUtils.getTopColor(mBackgroundColorResId));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Default back action: a click finishes the host Activity. If the view's context is not
        // itself an Activity, the click does nothing. Android calls onFinishInflate only when the
        // view is inflated from XML, and a later setLeftViewOnClickListener call replaces this
        // listener.
        mLeftTv.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitle(@StringRes int strRes) {
        mTitleTv.setText(strRes);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setRightImg(@DrawableRes int resId) {
        // The message icon is drawn at a 30dp square and every other icon at 20dp.
        // ResUtils.setRightDrawableSized places the drawable on the right view's right side.
        if (resId==R.drawable.ic_message_black){
            ResUtils.setRightDrawableSized(getContext(), getRightView(), resId, UIUtil.dip2px(30), UIUtil.dip2px(30));
        }else {
            ResUtils.setRightDrawableSized(getContext(), getRightView(), resId, UIUtil.dip2px(20), UIUtil.dip2px(20));
        }
    }

    /**
     * 右上角的按钮宽高24dp
     *
     * @param resId
     */
    public void setRightImgThirtyDp(@DrawableRes int resId) {
        // Same drawable placement as setRightImg, but always at a fixed 24dp square with no
        // special case.
        ResUtils.setRightDrawableSized(getContext(), getRightView(), resId, UIUtil.dip2px(24), UIUtil.dip2px(24));
    }

    public void setRightLeftImg(@DrawableRes int resId) {
        // The settings icon is drawn at 30dp and its right margin is set to 0 on the existing
        // layout params. Any other icon is drawn at 20dp and leaves the margin as it is.
        if (resId==R.drawable.ic_settings){
            ((MarginLayoutParams) mRightLeftTv.getLayoutParams()).rightMargin=0;
            ResUtils.setRightDrawableSized(getContext(), getRightLeftView(), resId, UIUtil.dip2px(30), UIUtil.dip2px(30));
        }
        else {
            ResUtils.setRightDrawableSized(getContext(), getRightLeftView(), resId, UIUtil.dip2px(20), UIUtil.dip2px(20));
        }
    }

    public void setLeftImg(@DrawableRes int resId) {
        ResUtils.setLeftDrawableSized(getContext(), getLeftView(), resId, UIUtil.dip2px(20), UIUtil.dip2px(20));
    }

    public void setLeftRightImg(@DrawableRes int resId) {
        ResUtils.setLeftDrawableSized(getContext(), getLeftRightView(), resId, UIUtil.dip2px(20), UIUtil.dip2px(20));
        // Besides setting the drawable, this makes the left-right view VISIBLE. The other image
        // setters do not change visibility.
        getLeftRightView().setVisibility(VISIBLE);
    }

    public void setRightLeftImgThirtyDp(@DrawableRes int resId) {
        ResUtils.setRightDrawableSized(getContext(), getRightLeftView(), resId, UIUtil.dip2px(24), UIUtil.dip2px(24));
    }

    /**
     * The getters return the live child views, so callers can change them directly. A title text
     * color set this way is overwritten the next time applySkin runs.
     */
    public TextView getLeftView() {
        return mLeftTv;
    }

    public TextView getRightView() {
        return mRightTv;
    }

    public TextView getTitleView() {
        return mTitleTv;
    }

    public NotificationBar getNotificationBar() {
        return mNotificationBar;
    }


    public FrameLayout getRightLayout() {
        return mRightLayout;
    }

    public TextView getRightLeftView() {
        return mRightLeftTv;
    }


    public TextView getLeftRightView() {
        return mLeftRightTv;
    }

    public ImageView getLeftImageView() {
        return mLeftIv;
    }

    /**
     * Sets the listener only on the right TextView, not on the surrounding right layout.
     */
    public void setRightViewOnClickListener(OnClickListener onClickListener) {
        mRightTv.setOnClickListener(onClickListener);
    }


    public void setLeftViewOnClickListener(OnClickListener onClickListener) {
        // Replaces the default finish-Activity listener installed in onFinishInflate.
        mLeftTv.setOnClickListener(onClickListener);
    }

    /**
     * 右边cell 字色
     *
     * @param mRightIvTextColorResId 字色 res
     */
    public void setRightIvTextColorResId(int mRightIvTextColorResId) {
        // The id is stored, but initAttrs reads it only during construction and applySkin never
        // reads it. The color is applied right away through ContextCompat, not through ResUtils.
        this.mRightIvTextColorResId = mRightIvTextColorResId;
        mRightTv.setTextColor(ContextCompat.getColor(getContext(), mRightIvTextColorResId));
    }

    /**
     * titlebar 字色
     *
     * @param mTitleTextColorResId 字色 res
     */
    public void setTitleTextColorResId(int mTitleTextColorResId) {
        // Storing the id means applySkin resolves this color again on a skin change, instead of
        // reapplying the textColorDefault fallback.
        this.mTitleTextColorResId = mTitleTextColorResId;
        mTitleTv.setTextColor(ContextCompat.getColor(getContext(), mTitleTextColorResId));
    }

    /**
     * 背景色
     */
    public void setBackgroundColorResId(int backgroundResId) {
        this.mBackgroundColorResId = backgroundResId;
        // Here the id is applied as a background resource, while applySkin later resolves the same
        // stored id as a color through ResUtils.getTopColor.
        mTitleBarLayout.setBackgroundResource(backgroundResId);
    }

    /**
     * 设置跑马灯数据
     */
    public void setMarqueeDataList(List<NotificationBar.MarqueeItem> list) {
        // This and the marquee and notice methods below forward their calls unchanged to the
        // embedded NotificationBar, which holds the marquee and network notice state.
        mNotificationBar.setMarqueeDataList(list);
    }

    public void setMarqueeBackgroundColor(@ColorInt int marqueeBackgroundColor) {
        // Takes a resolved color int rather than a resource id, so applySkin does not reapply it.
        mNotificationBar.setBackgroundColor(marqueeBackgroundColor);
    }

    public void setMarqueeDatasList(List<MessageResponse.ResponseMessage> messageList) {
        mNotificationBar.setMarqueeDatasList(messageList);
    }

    public void setMarqueeMaxLine(int maxLine) {
        mNotificationBar.setMarqueeMaxLine(maxLine);
    }
    public void showMarqueeNotification() {
        mNotificationBar.showMarqueeNotification();
    }
    public void showNetNotification() {
        mNotificationBar.showNetNotification();
    }

    public void dismissNetNotification() {
        mNotificationBar.dismissNetNotification();
    }

    public void dismissMarqueeNotification() {
        mNotificationBar.dismissMarqueeNotification();
    }


   /**
    * Returns the image view beside the title. Nothing in this class configures it, so callers set
    * it up through this reference.
    */
   public ImageView getTitleRightImageView(){
       return mTitleRightIv;
   }

    public View getTitleBarLayout(){
        // This is the view whose background initAttrs, applySkin and setBackgroundColorResId set.
        // The TitleBar frame itself is not colored.
        return mTitleBarLayout;
    }
}
