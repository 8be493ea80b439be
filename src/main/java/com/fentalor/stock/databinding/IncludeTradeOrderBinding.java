/*
 * Gives typed access to every named view in the include_trade_order tree, so order-entry code can
 * read and change them without its own lookups. bind wraps an already inflated tree, as
 * FragmentTradeOrderSimpleBinding does for its layout_trade_order include, and inflate builds a
 * fresh one; both end in the private constructor. The constructor casts the root to LinearLayout,
 * fills 108 fields with findViewById in declaration order and binds one nested grid, yug, through
 * IncludeTradeMaxInfoBinding. Fields are final and set once, so they keep pointing at the views
 * found at bind time.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TradeInputViewV3;

/**
 * Binding for R.layout.include_trade_order.
 */
public final class IncludeTradeOrderBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is the same object that bind received or inflate created, after the
     * cast in the constructor.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * Like every field below, tvStock is named after its id in camel case. The constructor assigns
     * the fields in this same order, which keeps the two lists easy to align when views are added
     * or removed.
     */
    @NonNull
    public final TextView tvStock;
    @NonNull
    public final LinearLayout layoutUnlock;
    /**
     * Typed as a plain View, so any view class can carry the bcan_entry id without a cast failure.
     */
    @NonNull
    public final View bcanEntry;
    @NonNull
    public final TextView tvOrderTypeTitle;
    @NonNull
    public final TextView tvOrderType;
    /**
     * trSubOrderType and tvSubOrderType are looked up apart from tvOrderType; the binding records
     * no link between them.
     */
    @NonNull
    public final LinearLayout trSubOrderType;
    @NonNull
    public final TextView tvSubOrderType;
    @NonNull
    public final TextView tvConditionType;
    @NonNull
    public final LinearLayout trTradeType;
    /**
     * rgTradeType and its two buttons are looked up separately, so the buttons are reachable
     * without going through the group's children.
     */
    @NonNull
    public final RadioGroup rgTradeType;
    @NonNull
    public final RadioButton rbTradeByQuantity;
    @NonNull
    public final RadioButton rbTradeByAmount;
    @NonNull
    public final LinearLayout layoutEtPrice;
    @NonNull
    public final LinearLayout priceLayout;
    @NonNull
    public final TextView tvPriceTitle;
    /**
     * The first of ten TradeInputViewV3 fields. Each of these lookups casts to that class, so the
     * view with the matching id must be a TradeInputViewV3 or a subclass.
     */
    @NonNull
    public final TradeInputViewV3 priceInput;
    @NonNull
    public final TextView tvPriceUnit;
    @NonNull
    public final TextView tvPriceCheckTip;
    @NonNull
    public final TextView tvOverPriceTip;
    @NonNull
    public final LinearLayout layoutTriggerPrice;
    @NonNull
    public final TextView tvConditionValueTitle;
    @NonNull
    public final TradeInputViewV3 triggerPriceInput;
    @NonNull
    public final TextView tvTriggerPriceUnit;
    /**
     * The upper and lower trigger inputs are fields separate from triggerPriceInput, each tied to
     * its own id.
     */
    @NonNull
    public final TradeInputViewV3 triggerPriceUpperInput;
    @NonNull
    public final TradeInputViewV3 triggerPriceLowerInput;
    @NonNull
    public final LinearLayout layoutStopSurplusPrice;
    @NonNull
    public final TextView tvStopSurplusTitle;
    @NonNull
    public final TradeInputViewV3 stopSurplusPriceInput;
    @NonNull
    public final TextView tvStopSurplusUnit;
    @NonNull
    public final LinearLayout layoutStopLossPrice;
    @NonNull
    public final TradeInputViewV3 stopLossPriceInput;
    @NonNull
    public final TextView tvStopLossUnit;
    @NonNull
    public final LinearLayout layoutSmart;
    @NonNull
    public final TextView tvSmartEntrustPriceType;
    @NonNull
    public final LinearLayout trSmartTriggerPriceType;
    @NonNull
    public final TextView tvTriggerTypeTitle;
    /**
     * Typed RadioGroup, so the view with id ll_trigger_type must be a RadioGroup. rbPriceTrigger
     * and rbPercentTrigger are looked up on their own.
     */
    @NonNull
    public final RadioGroup llTriggerType;
    @NonNull
    public final RadioButton rbPriceTrigger;
    @NonNull
    public final RadioButton rbPercentTrigger;
    @NonNull
    public final TradeInputViewV3 triggerValueInput;
    @NonNull
    public final TextView tvSmartTriggerUnit;
    @NonNull
    public final TextView tvSmartTriggerPriceTip;
    @NonNull
    public final TradeInputViewV3 smartLimitPriceInput;
    @NonNull
    public final TextView tvSmartPriceUnit;
    /**
     * The only CheckBox in the binding; as a CompoundButton, its checked state can be read
     * directly from this field.
     */
    @NonNull
    public final CheckBox cbTrackPrice;
    @NonNull
    public final TextView tvSmartOrderLicenseTip;
    @NonNull
    public final LinearLayout layoutQuantityInput;
    /**
     * quantityInput and amountInput are both held at all times. The binding itself shows or hides
     * nothing, so which one is in use is left to the caller.
     */
    @NonNull
    public final TradeInputViewV3 quantityInput;
    @NonNull
    public final TextView tvUnitHint;
    @NonNull
    public final TextView tvQuantityUnit;
    @NonNull
    public final TextView tvCountCheckTip;
    @NonNull
    public final TextView tvUsOptionQuantityTip;
    @NonNull
    public final TextView tvContractSize;
    @NonNull
    public final LinearLayout layoutAmountInput;
    @NonNull
    public final TextView tvAmountTitle;
    @NonNull
    public final TradeInputViewV3 amountInput;
    @NonNull
    public final TextView tvAmountInputUnit;
    @NonNull
    public final LinearLayout trEstimatedQuantity;
    @NonNull
    public final TextView tvEstimatedQuantity;
    @NonNull
    public final LinearLayout layoutQuickQuantity;
    /**
     * maxBuyOptions, maxSellOptions and shortSellOptions are three containers in field order. The
     * binding exposes only the containers, not any children they hold.
     */
    @NonNull
    public final LinearLayout maxBuyOptions;
    @NonNull
    public final LinearLayout maxSellOptions;
    @NonNull
    public final LinearLayout shortSellOptions;
    @NonNull
    public final LinearLayout layoutCustomQuantity;
    /**
     * Four numbered text views, tv_custom_quantity1 to tv_custom_quantity4, each with its own
     * field. The binding offers no array, so code that loops over them must list the four fields
     * itself.
     */
    @NonNull
    public final TextView tvCustomQuantity1;
    @NonNull
    public final TextView tvCustomQuantity2;
    @NonNull
    public final TextView tvCustomQuantity3;
    @NonNull
    public final TextView tvCustomQuantity4;
    /**
     * An ImageView rather than a TextView, so text setters do not apply to it.
     */
    @NonNull
    public final ImageView ivAddCustomQuantity;
    @NonNull
    public final LinearLayout trOrderValidity;
    @NonNull
    public final TextView tvOrderValidityTitle;
    @NonNull
    public final TextView tvOrderValidity;
    @NonNull
    public final LinearLayout layoutExpiryDate;
    @NonNull
    public final TextView tvExpiryDate;
    @NonNull
    public final LinearLayout layoutPreAfter;
    @NonNull
    public final TextView tvPreAfterTitle;
    /**
     * The third RadioGroup, exposed without fields for its buttons; callers reach them through the
     * group.
     */
    @NonNull
    public final RadioGroup rgAllow;
    @NonNull
    public final TextView tvModifyPreAfter;
    @NonNull
    public final LinearLayout icebergLayout;
    @NonNull
    public final TextView tvIceberg;
    @NonNull
    public final LinearLayout layoutModifyInfo;
    /**
     * tvEntrustQty, tvBusinessQty and tvModifyRange are plain TextView fields. Any number shown in
     * them is set as text by callers; the binding parses nothing.
     */
    @NonNull
    public final TextView tvEntrustQty;
    @NonNull
    public final TextView tvBusinessQty;
    @NonNull
    public final TextView tvModifyRange;
    /**
     * Typed TableLayout. The fields after it are found by id anywhere below the root, so their
     * place inside or outside this table does not affect the lookup.
     */
    @NonNull
    public final TableLayout layoutOrderInfo;
    @NonNull
    public final LinearLayout trOrderAmount;
    @NonNull
    public final TextView tvOrderAmount;
    @NonNull
    public final LinearLayout trTotalPriceOrUnit;
    @NonNull
    public final TextView tvTotalAmount;
    @NonNull
    public final TextView tvAmountUnit;
    @NonNull
    public final LinearLayout trDailyMarginRatio;
    @NonNull
    public final TextView tvLeverageRatio;
    @NonNull
    public final LinearLayout layoutDailyMarginAmount;
    @NonNull
    public final TextView tvMarginAmount;
    @NonNull
    public final TextView tvLeverageFund;
    @NonNull
    public final TextView tvFundReuse;
    @NonNull
    public final TextView tvInfo;
    /**
     * trMaxBuy, trMaxSell and trShortSell are held alongside the maxBuyOptions, maxSellOptions and
     * shortSellOptions containers, each under its own id.
     */
    @NonNull
    public final LinearLayout trMaxBuy;
    @NonNull
    public final TextView tvMaxBuyTitle;
    @NonNull
    public final TextView tvMaxBuyLink;
    @NonNull
    public final LinearLayout trMaxSell;
    @NonNull
    public final TextView tvMaxSellLink;
    @NonNull
    public final LinearLayout trShortSell;
    @NonNull
    public final TextView tvFundAllocation;
    /**
     * The one nested binding: the view with id yug is passed to IncludeTradeMaxInfoBinding.bind,
     * which casts it to GridLayout and runs its own thirteen lookups inside that subtree.
     */
    @NonNull
    public final IncludeTradeMaxInfoBinding yug;
    @NonNull
    public final TextView tvNightPlateTimeTip;
    @NonNull
    public final TextView tvRiskTips;
    /**
     * Two Button fields, btnSell then btnBuy, are the last lookups the constructor makes.
     */
    @NonNull
    public final Button btnSell;
    @NonNull
    public final Button btnBuy;

    /**
     * Takes a plain View so that bind and inflate share one path. The LinearLayout cast comes
     * first, so a wrong root type fails before any lookup.
     */
    private IncludeTradeOrderBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        // Each findViewById searches the root and everything below it and returns the first view
        // carrying the id. The generic result is cast to the field's type at the assignment.
        tvStock = rootView.findViewById(R.id.tv_stock);
        layoutUnlock = rootView.findViewById(R.id.layout_unlock);
        bcanEntry = rootView.findViewById(R.id.bcan_entry);
        tvOrderTypeTitle = rootView.findViewById(R.id.tv_order_type_title);
        tvOrderType = rootView.findViewById(R.id.tv_order_type);
        trSubOrderType = rootView.findViewById(R.id.tr_sub_order_type);
        tvSubOrderType = rootView.findViewById(R.id.tv_sub_order_type);
        tvConditionType = rootView.findViewById(R.id.tv_condition_type);
        trTradeType = rootView.findViewById(R.id.tr_trade_type);
        rgTradeType = rootView.findViewById(R.id.rg_trade_type);
        // The buttons are resolved by id across the whole tree, independently of rgTradeType.
        // Moving them in the layout keeps these lookups working as long as the ids stay the same.
        rbTradeByQuantity = rootView.findViewById(R.id.rb_trade_by_quantity);
        rbTradeByAmount = rootView.findViewById(R.id.rb_trade_by_amount);
        layoutEtPrice = rootView.findViewById(R.id.layout_et_price);
        priceLayout = rootView.findViewById(R.id.price_layout);
        tvPriceTitle = rootView.findViewById(R.id.tv_price_title);
        priceInput = rootView.findViewById(R.id.price_input);
        tvPriceUnit = rootView.findViewById(R.id.tv_price_unit);
        tvPriceCheckTip = rootView.findViewById(R.id.tv_price_check_tip);
        tvOverPriceTip = rootView.findViewById(R.id.tv_over_price_tip);
        layoutTriggerPrice = rootView.findViewById(R.id.layout_trigger_price);
        tvConditionValueTitle = rootView.findViewById(R.id.tv_condition_value_title);
        triggerPriceInput = rootView.findViewById(R.id.trigger_price_input);
        tvTriggerPriceUnit = rootView.findViewById(R.id.tv_trigger_price_unit);
        triggerPriceUpperInput = rootView.findViewById(R.id.trigger_price_upper_input);
        triggerPriceLowerInput = rootView.findViewById(R.id.trigger_price_lower_input);
        layoutStopSurplusPrice = rootView.findViewById(R.id.layout_stop_surplus_price);
        tvStopSurplusTitle = rootView.findViewById(R.id.tv_stop_surplus_title);
        stopSurplusPriceInput = rootView.findViewById(R.id.stop_surplus_price_input);
        tvStopSurplusUnit = rootView.findViewById(R.id.tv_stop_surplus_unit);
        layoutStopLossPrice = rootView.findViewById(R.id.layout_stop_loss_price);
        stopLossPriceInput = rootView.findViewById(R.id.stop_loss_price_input);
        tvStopLossUnit = rootView.findViewById(R.id.tv_stop_loss_unit);
        layoutSmart = rootView.findViewById(R.id.layout_smart);
        tvSmartEntrustPriceType = rootView.findViewById(R.id.tv_smart_entrust_price_type);
        trSmartTriggerPriceType = rootView.findViewById(R.id.tr_smart_trigger_price_type);
        tvTriggerTypeTitle = rootView.findViewById(R.id.tv_trigger_type_title);
        llTriggerType = rootView.findViewById(R.id.ll_trigger_type);
        rbPriceTrigger = rootView.findViewById(R.id.rb_price_trigger);
        rbPercentTrigger = rootView.findViewById(R.id.rb_percent_trigger);
        // triggerValueInput is looked up apart from the trigger-price inputs above, even though it
        // shares their view class.
        triggerValueInput = rootView.findViewById(R.id.trigger_value_input);
        tvSmartTriggerUnit = rootView.findViewById(R.id.tv_smart_trigger_unit);
        tvSmartTriggerPriceTip = rootView.findViewById(R.id.tv_smart_trigger_price_tip);
        smartLimitPriceInput = rootView.findViewById(R.id.smart_limit_price_input);
        tvSmartPriceUnit = rootView.findViewById(R.id.tv_smart_price_unit);
        cbTrackPrice = rootView.findViewById(R.id.cb_track_price);
        tvSmartOrderLicenseTip = rootView.findViewById(R.id.tv_smart_order_license_tip);
        layoutQuantityInput = rootView.findViewById(R.id.layout_quantity_input);
        quantityInput = rootView.findViewById(R.id.quantity_input);
        tvUnitHint = rootView.findViewById(R.id.tv_unit_hint);
        tvQuantityUnit = rootView.findViewById(R.id.tv_quantity_unit);
        tvCountCheckTip = rootView.findViewById(R.id.tv_count_check_tip);
        tvUsOptionQuantityTip = rootView.findViewById(R.id.tv_us_option_quantity_tip);
        tvContractSize = rootView.findViewById(R.id.tv_contract_size);
        layoutAmountInput = rootView.findViewById(R.id.layout_amount_input);
        tvAmountTitle = rootView.findViewById(R.id.tv_amount_title);
        amountInput = rootView.findViewById(R.id.amount_input);
        tvAmountInputUnit = rootView.findViewById(R.id.tv_amount_input_unit);
        trEstimatedQuantity = rootView.findViewById(R.id.tr_estimated_quantity);
        tvEstimatedQuantity = rootView.findViewById(R.id.tv_estimated_quantity);
        layoutQuickQuantity = rootView.findViewById(R.id.layout_quick_quantity);
        maxBuyOptions = rootView.findViewById(R.id.max_buy_options);
        maxSellOptions = rootView.findViewById(R.id.max_sell_options);
        shortSellOptions = rootView.findViewById(R.id.short_sell_options);
        layoutCustomQuantity = rootView.findViewById(R.id.layout_custom_quantity);
        // These four ids differ only in their trailing digit; renaming one id in the layout needs
        // the matching line here changed too.
        tvCustomQuantity1 = rootView.findViewById(R.id.tv_custom_quantity1);
        tvCustomQuantity2 = rootView.findViewById(R.id.tv_custom_quantity2);
        tvCustomQuantity3 = rootView.findViewById(R.id.tv_custom_quantity3);
        tvCustomQuantity4 = rootView.findViewById(R.id.tv_custom_quantity4);
        ivAddCustomQuantity = rootView.findViewById(R.id.iv_add_custom_quantity);
        trOrderValidity = rootView.findViewById(R.id.tr_order_validity);
        tvOrderValidityTitle = rootView.findViewById(R.id.tv_order_validity_title);
        tvOrderValidity = rootView.findViewById(R.id.tv_order_validity);
        layoutExpiryDate = rootView.findViewById(R.id.layout_expiry_date);
        tvExpiryDate = rootView.findViewById(R.id.tv_expiry_date);
        layoutPreAfter = rootView.findViewById(R.id.layout_pre_after);
        tvPreAfterTitle = rootView.findViewById(R.id.tv_pre_after_title);
        rgAllow = rootView.findViewById(R.id.rg_allow);
        tvModifyPreAfter = rootView.findViewById(R.id.tv_modify_pre_after);
        icebergLayout = rootView.findViewById(R.id.iceberg_layout);
        tvIceberg = rootView.findViewById(R.id.tv_iceberg);
        layoutModifyInfo = rootView.findViewById(R.id.layout_modify_info);
        tvEntrustQty = rootView.findViewById(R.id.tv_entrust_qty);
        tvBusinessQty = rootView.findViewById(R.id.tv_business_qty);
        tvModifyRange = rootView.findViewById(R.id.tv_modify_range);
        layoutOrderInfo = rootView.findViewById(R.id.layout_order_info);
        trOrderAmount = rootView.findViewById(R.id.tr_order_amount);
        tvOrderAmount = rootView.findViewById(R.id.tv_order_amount);
        trTotalPriceOrUnit = rootView.findViewById(R.id.tr_total_price_or_unit);
        tvTotalAmount = rootView.findViewById(R.id.tv_total_amount);
        tvAmountUnit = rootView.findViewById(R.id.tv_amount_unit);
        trDailyMarginRatio = rootView.findViewById(R.id.tr_daily_margin_ratio);
        tvLeverageRatio = rootView.findViewById(R.id.tv_leverage_ratio);
        layoutDailyMarginAmount = rootView.findViewById(R.id.layout_daily_margin_amount);
        tvMarginAmount = rootView.findViewById(R.id.tv_margin_amount);
        tvLeverageFund = rootView.findViewById(R.id.tv_leverage_fund);
        tvFundReuse = rootView.findViewById(R.id.tv_fund_reuse);
        tvInfo = rootView.findViewById(R.id.tv_info);
        trMaxBuy = rootView.findViewById(R.id.tr_max_buy);
        tvMaxBuyTitle = rootView.findViewById(R.id.tv_max_buy_title);
        tvMaxBuyLink = rootView.findViewById(R.id.tv_max_buy_link);
        trMaxSell = rootView.findViewById(R.id.tr_max_sell);
        tvMaxSellLink = rootView.findViewById(R.id.tv_max_sell_link);
        trShortSell = rootView.findViewById(R.id.tr_short_sell);
        tvFundAllocation = rootView.findViewById(R.id.tv_fund_allocation);
        // findViewById runs first and its result goes straight into the nested bind. The nested
        // binding's GridLayout cast decides whether construction succeeds.
        yug = IncludeTradeMaxInfoBinding.bind(rootView.findViewById(R.id.yug));
        tvNightPlateTimeTip = rootView.findViewById(R.id.tv_night_plate_time_tip);
        tvRiskTips = rootView.findViewById(R.id.tv_risk_tips);
        btnSell = rootView.findViewById(R.id.btn_sell);
        btnBuy = rootView.findViewById(R.id.btn_buy);
    }

    /**
     * Returns the root held since construction; the binding keeps no other state.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Wraps an existing tree without inflating. Binding the same root twice yields two bindings
     * whose fields point at the same views.
     */
    @NonNull
    public static IncludeTradeOrderBinding bind(@NonNull View rootView) {
        return new IncludeTradeOrderBinding(rootView);
    }

    /**
     * Parent-less shorthand; the root is created detached and without layout params from a parent.
     */
    @NonNull
    public static IncludeTradeOrderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeTradeOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the returned view is the include's own root, which the
        // constructor can cast. With true, the inflater would return parent instead.
        View root = inflater.inflate(R.layout.include_trade_order, parent, false);
        // Attaching needs a non-null parent; with a null parent and attachToParent true, addView
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Calls the constructor directly rather than bind; both reach the same code.
        return new IncludeTradeOrderBinding(root);
    }
}
