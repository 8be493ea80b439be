/*
 * Carries the order screen's opening settings as one Parcelable value. A caller fills it through
 * the setters, and Android writes it with writeToParcel and rebuilds it through CREATOR and the
 * Parcel constructor. Both directions share one fixed order: the fifteen flags as one boolean
 * array, then the five strings and the count one by one, then the price, quote value, smart extra,
 * holding and order as Serializable objects. Getters return the stored values, except that the
 * string getters turn null into "". The nested classes are plain value holders, and they implement
 * Serializable so they can travel in that parcel.
 */
package tradeconfig;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * How the order screen opens: the stock, a preset order (type, price, quantity, validity), what of
 * it is locked, and the pending order or holding it starts from (modify, cancel, close a position).
 */
public class TradeConfig implements Parcelable {
    /**
     * These are plain flags with no logic of their own here. Each has a fixed slot in the parcel's
     * boolean array, from modifyOrder at index 0 to preAfterAllowed at index 14, so a new flag
     * needs a slot in the array size and in both ordered lists.
     */
    private boolean modifyOrder;
    private boolean cancelOrder;
    private boolean holdHidden;
    private boolean fixedHeight;
    private boolean preset;
    private boolean orderTypeLocked;
    private boolean locked;
    private boolean validityLocked;
    private boolean expiryDateLocked;
    private boolean sideLocked;
    private boolean quickOrderEnabled;
    private boolean spacOrderEnabled;
    private boolean resetAfterSubmit;
    private boolean smartSell;
    private boolean preAfterAllowed;
    /**
     * The strings start as "", but a setter may store null, and a null written to the parcel reads
     * back as null; the getters cover both cases by returning "" for null.
     */
    private String market = "";
    private String stockCode = "";
    private String key = "";
    private String validity = "";
    private String expiryDate = "";
    /**
     * A plain double, so an unset quantity and a quantity of 0 read the same.
     */
    private double count;
    /**
     * The reference fields may stay null; writeSerializable and readSerializable carry a null
     * through the parcel and give back null.
     */
    private PresetPrice price;
    /**
     * Boxed, so "no quote value" (null) stays apart from a value of 0.
     */
    private Double quoteValue;
    private SmartExtra extra;
    private HoldingInfo holdingInfo;
    private OrderInfo orderInfo;

    /**
     * Leaves every flag false, every string "", the count 0 and every reference null.
     */
    public TradeConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the flag array, then market, stockCode,
     * key, validity and expiryDate, then the count, then price, quoteValue, extra, holdingInfo and
     * orderInfo. Reading one field out of turn shifts every later one.
     */
    protected TradeConfig(Parcel in) {
        // The length must equal the written array's length of fifteen; Parcel.readBooleanArray
        // throws when the two differ.
        boolean[] flags = new boolean[15];
        in.readBooleanArray(flags);
        modifyOrder = flags[0];
        cancelOrder = flags[1];
        holdHidden = flags[2];
        fixedHeight = flags[3];
        preset = flags[4];
        orderTypeLocked = flags[5];
        locked = flags[6];
        validityLocked = flags[7];
        expiryDateLocked = flags[8];
        sideLocked = flags[9];
        quickOrderEnabled = flags[10];
        spacOrderEnabled = flags[11];
        resetAfterSubmit = flags[12];
        smartSell = flags[13];
        preAfterAllowed = flags[14];
        market = in.readString();
        stockCode = in.readString();
        key = in.readString();
        validity = in.readString();
        expiryDate = in.readString();
        count = in.readDouble();
        // Each cast relies on the slot order, so a slot that held another type fails here with a
        // ClassCastException.
        price = (PresetPrice) in.readSerializable();
        quoteValue = (Double) in.readSerializable();
        extra = (SmartExtra) in.readSerializable();
        holdingInfo = (HoldingInfo) in.readSerializable();
        orderInfo = (OrderInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The index order here is the flag order the Parcel constructor reads back, with
        // modifyOrder first and preAfterAllowed last.
        dest.writeBooleanArray(new boolean[]{modifyOrder, cancelOrder, holdHidden, fixedHeight, preset, orderTypeLocked, locked, validityLocked, expiryDateLocked, sideLocked, quickOrderEnabled, spacOrderEnabled, resetAfterSubmit, smartSell, preAfterAllowed});
        dest.writeString(market);
        dest.writeString(stockCode);
        dest.writeString(key);
        dest.writeString(validity);
        dest.writeString(expiryDate);
        dest.writeDouble(count);
        // Each nested value must be Serializable for this call, which is why PresetPrice,
        // SmartExtra, HoldingInfo and OrderInfo implement it; a null reference is accepted here.
        dest.writeSerializable(price);
        dest.writeSerializable(quoteValue);
        dest.writeSerializable(extra);
        dest.writeSerializable(holdingInfo);
        dest.writeSerializable(orderInfo);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild the object. createFromParcel hands the parcel
     * to the protected constructor, and newArray sizes arrays for typed-array reads.
     */
    public static final Creator<TradeConfig> CREATOR = new Creator<TradeConfig>() {
        @Override
        public TradeConfig createFromParcel(Parcel in) {
            return new TradeConfig(in);
        }

        @Override
        public TradeConfig[] newArray(int size) {
            return new TradeConfig[size];
        }
    };

    public boolean isModifyOrder() {
        return modifyOrder;
    }

    public void setModifyOrder(boolean modifyOrder) {
        this.modifyOrder = modifyOrder;
    }

    public boolean isCancelOrder() {
        return cancelOrder;
    }

    public void setCancelOrder(boolean cancelOrder) {
        this.cancelOrder = cancelOrder;
    }

    public boolean isHoldHidden() {
        return holdHidden;
    }

    public void setHoldHidden(boolean holdHidden) {
        this.holdHidden = holdHidden;
    }

    public boolean isFixedHeight() {
        return fixedHeight;
    }

    public void setFixedHeight(boolean fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public boolean isOrderTypeLocked() {
        return orderTypeLocked;
    }

    public void setOrderTypeLocked(boolean orderTypeLocked) {
        this.orderTypeLocked = orderTypeLocked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isValidityLocked() {
        return validityLocked;
    }

    public void setValidityLocked(boolean validityLocked) {
        this.validityLocked = validityLocked;
    }

    public boolean isExpiryDateLocked() {
        return expiryDateLocked;
    }

    public void setExpiryDateLocked(boolean expiryDateLocked) {
        this.expiryDateLocked = expiryDateLocked;
    }

    public boolean isSideLocked() {
        return sideLocked;
    }

    public void setSideLocked(boolean sideLocked) {
        this.sideLocked = sideLocked;
    }

    public boolean isQuickOrderEnabled() {
        return quickOrderEnabled;
    }

    public void setQuickOrderEnabled(boolean quickOrderEnabled) {
        this.quickOrderEnabled = quickOrderEnabled;
    }

    public boolean isSpacOrderEnabled() {
        return spacOrderEnabled;
    }

    public void setSpacOrderEnabled(boolean spacOrderEnabled) {
        this.spacOrderEnabled = spacOrderEnabled;
    }

    public boolean isResetAfterSubmit() {
        return resetAfterSubmit;
    }

    public void setResetAfterSubmit(boolean resetAfterSubmit) {
        this.resetAfterSubmit = resetAfterSubmit;
    }

    public boolean isSmartSell() {
        return smartSell;
    }

    public void setSmartSell(boolean smartSell) {
        this.smartSell = smartSell;
    }

    public boolean isPreAfterAllowed() {
        return preAfterAllowed;
    }

    public void setPreAfterAllowed(boolean preAfterAllowed) {
        this.preAfterAllowed = preAfterAllowed;
    }

    public String getMarket() {
        // A null here comes from a setter given null or from a parcel that carried null, so
        // callers always get a string.
        return market == null ? "" : market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getStockCode() {
        return stockCode == null ? "" : stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getKey() {
        return key == null ? "" : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValidity() {
        return validity == null ? "" : validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getExpiryDate() {
        return expiryDate == null ? "" : expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /** The preset quantity; 0 when none. */
    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public PresetPrice getPrice() {
        return price;
    }

    public void setPrice(PresetPrice price) {
        this.price = price;
    }

    /**
     * Null when no quote value was set.
     */
    public Double getQuoteValue() {
        return quoteValue;
    }

    public void setQuoteValue(Double quoteValue) {
        this.quoteValue = quoteValue;
    }

    public SmartExtra getExtra() {
        return extra;
    }

    public void setExtra(SmartExtra extra) {
        this.extra = extra;
    }

    public HoldingInfo getHoldingInfo() {
        return holdingInfo;
    }

    public void setHoldingInfo(HoldingInfo holdingInfo) {
        this.holdingInfo = holdingInfo;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /** A preset price: the condition code with its price, amount and stop price. */
    public static class PresetPrice implements Serializable {
        /**
         * Public mutable fields with no checks; a new PresetPrice has text null and all three
         * numbers at 0.
         */
        public String text;
        public double price;
        public double amount;
        public double stopPrice;
    }

    /** What a smart order is opened with. */
    public static class SmartExtra implements Serializable {
        /**
         * Set once in the constructor and never changed, since the class has no setters.
         */
        private String flag;
        private String orderType;
        private String remark;
        private String triggerText;

        public SmartExtra(String flag, String orderType, String remark, String triggerText) {
            this.flag = flag;
            this.orderType = orderType;
            this.remark = remark;
            this.triggerText = triggerText;
        }

        public String getFlag() {
            return flag;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getRemark() {
            return remark;
        }

        public String getTriggerText() {
            return triggerText;
        }
    }

    /** The holding an order starts from. */
    public static class HoldingInfo implements Serializable {
        /**
         * All four are kept as the strings given, with no parsing or null check.
         */
        private String code;
        private String costPrice;
        private String previousClose;
        private String exceptionText;

        public HoldingInfo(String code, String costPrice, String previousClose, String exceptionText) {
            this.code = code;
            this.costPrice = costPrice;
            this.previousClose = previousClose;
            this.exceptionText = exceptionText;
        }

        public String getCode() {
            return code;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getPreviousClose() {
            return previousClose;
        }

        public String getExceptionText() {
            return exceptionText;
        }
    }

    /** The pending order being modified or cancelled. */
    public static class OrderInfo implements Serializable {
        /**
         * Boxed, so an order without an id is held as null.
         */
        private Long orderId;
        private String side;
        private boolean shortClose;
        private String priceType;

        public OrderInfo(Long orderId, String side, boolean shortClose, String priceType) {
            this.orderId = orderId;
            this.side = side;
            this.shortClose = shortClose;
            this.priceType = priceType;
        }

        public Long getOrderId() {
            return orderId;
        }

        /** "B" buys, "S" sells. */
        public String getSide() {
            return side;
        }

        public boolean isShortClose() {
            return shortClose;
        }

        public String getPriceType() {
            return priceType;
        }
    }
}
