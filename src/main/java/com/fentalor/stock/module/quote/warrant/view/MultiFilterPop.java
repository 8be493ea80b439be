/*
 * Builds a dropdown popup for picking warrant filters, made of four option grids and four pairs of
 * low/up number inputs that read from and write into one FilterBean. showWithFilter takes the
 * caller's bean, shows the window and copies the bean's values into the views through
 * fillFromFilter. confirm reads the views back, scaling typed numbers by 10000 into longs and
 * mapping grid positions to fixed ranges, then dismisses and hands the same bean to the listener.
 * reset clears the bean, refills the views and notifies the listener at once. Subclasses supply
 * onDismiss, and both button clicks pass through LoginChecker before confirming.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest.FilterBean;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest.FilterBean.ConditionBean;
import com.fentalor.stock.utils.LoginChecker;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.utils.log.YXLog;

import java.util.Arrays;

import option.OptionAdapter;

/**
 * 描述 多条件筛选弹窗
 */
public abstract class MultiFilterPop extends PopupWindow implements PopupWindow.OnDismissListener {

    /**
     * Receives the bean on confirm and on reset; when null, changes are only kept in the bean
     * itself.
     */
    private OnFilterConfirmListener listener;
    private ConstraintLayout contentView;
    private NumberInputView priceLowInput;
    private NumberInputView priceUpInput;
    private NumberInputView conversionRatioLowInput;
    private NumberInputView conversionRatioUpInput;
    private NumberInputView callPriceLowInput;
    private NumberInputView callPriceUpInput;
    private NumberInputView impliedVolatilityLowInput;
    private NumberInputView impliedVolatilityUpInput;
    private TextView resetButton;
    private TextView confirmButton;
    private Context context;
    private GridView priceTypeGrid;
    private GridView gearingGrid;
    private GridView premiumGrid;
    private GridView outstandingGrid;
    /**
     * Starts as an empty bean so confirm, reset and hasActiveFilter work before any showWithFilter
     * call; showWithFilter replaces it with the caller's own object, so later edits change that
     * object.
     */
    private FilterBean filter=new FilterBean();


    /**
     * Views must exist before initPopupWindow and before any fill or build call; the dismiss hook
     * forwards to the abstract onDismiss, so each subclass decides what happens on close.
     */
    public MultiFilterPop(Context context,OnFilterConfirmListener listener){
        super(context);
        this.context=context;
        this.listener=listener;
        initViews();
        initPopupWindow();

        setOnDismissListener(this::onDismiss);
    }

    private void initPopupWindow() {
        // Focusable and outside-touchable, so the number inputs can take keyboard focus and a tap
        // outside the window closes it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.half_transparent_dark)));
    }

    /**
     * The raw grid position is stored as moneyness, so position 0 is what reset and
     * hasActiveFilter treat as no price-type choice.
     */
    private int getPriceTypeIndex(){
        return ((OptionAdapter)priceTypeGrid.getAdapter()).getSelectedIndex();
    }

    /**
     * Returns null when either box is empty, so a single filled bound is dropped. Typed values are
     * scaled by 10000 and truncated by longValue, e.g. "1.25" and "3" give 12500 and 30000. Equal
     * bounds pass; if low exceeds up, an error tip is shown and the exception aborts confirm.
     * Non-numeric text makes Double.valueOf throw NumberFormatException with no tip.
     */
    private ConditionBean buildPriceCondition(){
        if(TextUtils.isEmpty(priceLowInput.getText().toString())||TextUtils.isEmpty(priceUpInput.getText().toString())){
            return null;
        }
        Double low=Double.valueOf(priceLowInput.getText().toString())*10000;
        Double up=Double.valueOf(priceUpInput.getText().toString())*10000;
        if(low>up){
            String msg=context.getString(R.string.warrants_strike_invalid);
            Tip.showErrorMessage(msg);
            throw new IllegalArgumentException(msg);
        }
        return new FilterBean.ConditionBean(low.longValue(),up.longValue());
    }

    /**
     * Same empty-box, scaling and ordering rules as the strike-price pair, with its own error
     * message.
     */
    private ConditionBean buildConversionRatioCondition(){
        if(TextUtils.isEmpty(conversionRatioLowInput.getText().toString())||TextUtils.isEmpty(conversionRatioUpInput.getText().toString())){
            return null;
        }
        Double low=Double.valueOf(conversionRatioLowInput.getText().toString())*10000;
        Double up=Double.valueOf(conversionRatioUpInput.getText().toString())*10000;
        if(low>up){
            String msg=context.getString(R.string.warrants_conversionRatio_invalid);
            Tip.showErrorMessage(msg);
            throw new IllegalArgumentException(msg);
        }
        return new FilterBean.ConditionBean(low.longValue(),up.longValue());
    }

    /**
     * Same empty-box, scaling and ordering rules as the strike-price pair, with its own error
     * message.
     */
    private ConditionBean buildCallPriceCondition(){
        if(TextUtils.isEmpty(callPriceLowInput.getText().toString())||TextUtils.isEmpty(callPriceUpInput.getText().toString())){
            return null;
        }
        Double low=Double.valueOf(callPriceLowInput.getText().toString())*10000;
        Double up=Double.valueOf(callPriceUpInput.getText().toString())*10000;
        if(low>up){
            String msg=context.getString(R.string.warrants_search_invalid_calllevel);
            Tip.showErrorMessage(msg);
            throw new IllegalArgumentException(msg);
        }
        return new FilterBean.ConditionBean(low.longValue(),up.longValue());
    }

    /**
     * Same empty-box, scaling and ordering rules as the strike-price pair, with its own error
     * message.
     */
    private ConditionBean buildImpliedVolatilityCondition(){
        if(TextUtils.isEmpty(impliedVolatilityLowInput.getText().toString())||TextUtils.isEmpty(impliedVolatilityUpInput.getText().toString())){
            return null;
        }
        Double low=Double.valueOf(impliedVolatilityLowInput.getText().toString())*10000;
        Double up=Double.valueOf(impliedVolatilityUpInput.getText().toString())*10000;
        if(low>up){
            String msg=context.getString(R.string.warrants_search_invalid_iv);
            Tip.showErrorMessage(msg);
            throw new IllegalArgumentException(msg);
        }
        return new FilterBean.ConditionBean(low.longValue(),up.longValue());
    }

    /**
     * Maps the selected grid position to a fixed range: positions 1 to 4 are buckets in ascending
     * order, position 4 uses 0 as its up value, and position 0 or any other position gives null,
     * meaning no condition. fillGearing maps back by the low value, so the two tables must change
     * together.
     */
    private ConditionBean buildGearingCondition(){
        int idx=((OptionAdapter)gearingGrid.getAdapter()).getSelectedIndex();
        switch (idx){
            case 1:return new FilterBean.ConditionBean(0L,10000L);
            case 2:return new FilterBean.ConditionBean(10000L,50000L);
            case 3:return new FilterBean.ConditionBean(50000L,100000L);
            case 4:return new FilterBean.ConditionBean(100000L,0L);
            default:return null;
        }
    }
    /**
     * Same scheme as gearing with its own bounds; fillPremium matches on these low values.
     */
    private ConditionBean buildPremiumCondition(){
        int idx=((OptionAdapter)premiumGrid.getAdapter()).getSelectedIndex();
        switch (idx){
            case 1:return new FilterBean.ConditionBean(0L,300L);
            case 2:return new FilterBean.ConditionBean(300L,600L);
            case 3:return new FilterBean.ConditionBean(600L,900L);
            case 4:return new FilterBean.ConditionBean(900L,0L);
            default:return null;
        }
    }
    /**
     * Same scheme as gearing with its own bounds; fillOutstanding matches on these low values.
     */
    private ConditionBean buildOutstandingCondition(){
        int idx=((OptionAdapter)outstandingGrid.getAdapter()).getSelectedIndex();
        switch (idx){
            case 1:return new FilterBean.ConditionBean(0L,300000L);
            case 2:return new FilterBean.ConditionBean(300000L,500000L);
            case 3:return new FilterBean.ConditionBean(500000L,700000L);
            case 4:return new FilterBean.ConditionBean(700000L,0L);
            default:return null;
        }
    }

    /**
     * Reverses the scaling for display: 12500 becomes "1.25", and 30000 becomes "3.0" because a
     * double is concatenated. A null condition clears both boxes.
     */
    private void fillPrice(ConditionBean condition){
        if(condition==null){
            priceLowInput.setText("");
            priceUpInput.setText("");
        }else{
            priceLowInput.setText(condition.low*1.0/10000+"");
            priceUpInput.setText(condition.up*1.0/10000+"");
        }
    }

    private void fillConversionRatio(ConditionBean condition){
        if(condition==null){
            conversionRatioLowInput.setText("");
            conversionRatioUpInput.setText("");
        }else{
            conversionRatioLowInput.setText(condition.low*1.0/10000+"");
            conversionRatioUpInput.setText(condition.up*1.0/10000+"");
        }
    }
    private void fillCallPrice(ConditionBean condition){
        if(condition==null){
            callPriceLowInput.setText("");
            callPriceUpInput.setText("");
        }else{
            callPriceLowInput.setText(condition.low*1.0/10000+"");
            callPriceUpInput.setText(condition.up*1.0/10000+"");
        }
    }
    private void fillImpliedVolatility(ConditionBean condition){
        if(condition==null){
            impliedVolatilityLowInput.setText("");
            impliedVolatilityUpInput.setText("");
        }else{
            impliedVolatilityLowInput.setText(condition.low*1.0/10000+"");
            impliedVolatilityUpInput.setText(condition.up*1.0/10000+"");
        }
    }

    /**
     * Picks the grid position from the low value alone, e.g. low 50000 selects position 3; a low
     * value not in the table leaves the previous selection in place. Null selects position 0.
     */
    private void fillGearing(ConditionBean condition){
        OptionAdapter adapter=((OptionAdapter)gearingGrid.getAdapter());
        if(condition==null){
            adapter.setSelectedIndex(0);
        }else{
            switch ((int)condition.low){
                case 0:adapter.setSelectedIndex(1);break;
                case 10000:adapter.setSelectedIndex(2);break;
                case 50000:adapter.setSelectedIndex(3);break;
                case 100000:adapter.setSelectedIndex(4);break;
            }
        }
    }
    private void fillPremium(ConditionBean condition){
        OptionAdapter adapter=((OptionAdapter)premiumGrid.getAdapter());
        if(condition==null){
            adapter.setSelectedIndex(0);
        }else{
            switch ((int)condition.low){
                case 0:adapter.setSelectedIndex(1);break;
                case 300:adapter.setSelectedIndex(2);break;
                case 600:adapter.setSelectedIndex(3);break;
                case 900:adapter.setSelectedIndex(4);break;
            }
        }
    }
    private void fillOutstanding(ConditionBean condition){
        OptionAdapter adapter=((OptionAdapter)outstandingGrid.getAdapter());
        if(condition==null){
            adapter.setSelectedIndex(0);
        }else{
            switch ((int)condition.low){
                case 0:adapter.setSelectedIndex(1);break;
                case 300000:adapter.setSelectedIndex(2);break;
                case 500000:adapter.setSelectedIndex(3);break;
                case 700000:adapter.setSelectedIndex(4);break;
            }
        }
    }

    /**
     * Every view is set from the current bean, and the views for null fields are cleared or set to
     * position 0.
     */
    private void fillFromFilter(){
        fillPrice(filter.strike_price);
        fillConversionRatio(filter.exchange_ratio);
        fillCallPrice(filter.call_price);
        fillImpliedVolatility(filter.implied_volatility);

        fillGearing(filter.leverage_ratio);
        fillPremium(filter.premium);
        fillOutstanding(filter.outstanding_ratio);

        selectPriceType(filter.moneyness);
    }

    /**
     * Writes the text as given, unscaled; confirm later multiplies it by 10000 like typed input,
     * and may reject it if the first value exceeds the second.
     */
    public void setCallPriceText(String priceText,String baseText){
        callPriceLowInput.setText(priceText);
        callPriceUpInput.setText(baseText);
    }

    /**
     * The mask is inserted at index 0 and fills the layout, so it sits beneath every other child.
     * initGrids must run after inflation because it looks its views up in contentView.
     */
    private void initViews() {
        contentView= (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.layout_multi_filter_pop,null);
        View mask=new View(context);

        ViewGroup.MarginLayoutParams params=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(mask,0,params);
        initGrids();

        priceLowInput= contentView.findViewById(R.id.et_price_low);
        priceUpInput= contentView.findViewById(R.id.et_price_up);
        conversionRatioLowInput= contentView.findViewById(R.id.et_conversion_ratio_low);
        conversionRatioUpInput= contentView.findViewById(R.id.et_conversion_ratio_up);
        callPriceLowInput= contentView.findViewById(R.id.et_call_price_low);
        callPriceUpInput= contentView.findViewById(R.id.et_call_price_up);
        impliedVolatilityLowInput= contentView.findViewById(R.id.et_implied_volatility_low);
        impliedVolatilityUpInput= contentView.findViewById(R.id.et_implied_volatility_up);
        resetButton= contentView.findViewById(R.id.tv_reset);
        confirmButton= contentView.findViewById(R.id.tv_confirm);
        resetButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        setContentView(contentView);
    }



    /**
     * Each grid gets an adapter built from a string array resource; the build and fill methods use
     * positions 0 to 4 of the three range grids.
     */
    private void initGrids(){
        priceTypeGrid=contentView.findViewById(R.id.layout_price_type);
        priceTypeGrid.setAdapter(new OptionAdapter(context,Arrays.asList( context.getResources().getStringArray(R.array.warrant_price_array))));

        gearingGrid=contentView.findViewById(R.id.layout_gearing);
        gearingGrid.setAdapter(new OptionAdapter(context,Arrays.asList( context.getResources().getStringArray(R.array.warrant_gearing_array))));

        premiumGrid=contentView.findViewById(R.id.layout_premium);
        premiumGrid.setAdapter(new OptionAdapter(context,Arrays.asList( context.getResources().getStringArray(R.array.warrant_pemium_array))));

        outstandingGrid=contentView.findViewById(R.id.layout_outstanding_ratio);
        outstandingGrid.setAdapter(new OptionAdapter(context,Arrays.asList( context.getResources().getStringArray(R.array.warrant_outstanding_array))));

    }

    /**
     * Grid conditions are assigned first, then the typed pairs. When a typed pair throws, the
     * catch logs it, the window stays open, the listener is not called, and the fields already
     * assigned keep their new values in the bean.
     */
    public void confirm() {
        try {
            filter.moneyness=getPriceTypeIndex();
            filter.leverage_ratio=buildGearingCondition();
            filter.premium=buildPremiumCondition();
            filter.outstanding_ratio=buildOutstandingCondition();
            filter.strike_price=buildPriceCondition();
            filter.exchange_ratio=buildConversionRatioCondition();
            filter.call_price=buildCallPriceCondition();
            filter.implied_volatility=buildImpliedVolatilityCondition();
            // dismiss runs before the listener, so onDismiss sees the window close before the
            // result is delivered.
            dismiss();
            if(listener!=null){
                listener.onFilterConfirmed(this.filter);
            }
        }catch (Exception e){
            YXLog.e("MultiFilterPop",e);
        }
    }

    /**
     * The window is shown before the bean is taken and the views are filled. The bean is not
     * copied, so confirm and reset write straight into the caller's object.
     */
    public void showWithFilter(View anchor,FilterBean filter){
        super.showAsDropDown(anchor);
        this.filter=filter;
        fillFromFilter();
    }

    /**
     * Sets the price-type selection directly; fillFromFilter calls it with the bean's moneyness
     * value.
     */
    public void selectPriceType(int index){
        ((OptionAdapter)priceTypeGrid.getAdapter()).setSelectedIndex(index);
    }

    /**
     * Clears the fields in place on the current bean, refreshes the views and notifies the
     * listener, without dismissing the window or checking login.
     */
    public void reset(){
        this.filter.moneyness=0;
        this.filter.leverage_ratio=null;
        this.filter.premium=null;
        this.filter.outstanding_ratio=null;
        this.filter.strike_price=null;
        this.filter.exchange_ratio=null;
        this.filter.call_price=null;
        this.filter.implied_volatility=null;

        fillFromFilter();

        if(listener!=null){
            listener.onFilterConfirmed(this.filter);
        }
    }

    /**
     * Mirrors reset: true as soon as moneyness is not 0 or any range is set, so it returns false
     * right after reset.
     */
    public boolean hasActiveFilter(){
        return filter.moneyness!=0||
                filter.leverage_ratio!=null||
                filter.premium!=null||
                filter.outstanding_ratio!=null||
                filter.strike_price!=null||
                filter.exchange_ratio!=null||
                filter.call_price!=null||
                filter.implied_volatility!=null;
    }

    @Override
    public abstract void onDismiss();


    public interface OnFilterConfirmListener{
        void onFilterConfirmed(FilterBean result);
    }

    private View.OnClickListener clickListener= this::onClick;

    /**
     * Only the reset button is compared, so the confirm button and any other view wired to this
     * listener take the else branch.
     */
    private void onClick(View item){
        if(item==resetButton){
            // When LoginChecker.check() is true, confirm() rebuilds from the cleared views
            // and the listener is notified a second time.
            reset();
            if(LoginChecker.check()){
                confirm();
            }
        }else{
            // Every click other than reset is treated as confirm; it applies only when
            // LoginChecker.check() is true.
            if(LoginChecker.check()){
                confirm();
            }
        }
    }


}
