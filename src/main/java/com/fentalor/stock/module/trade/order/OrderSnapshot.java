/*
 * Holds one order's values: five doubles (price, cost, ratio, profit, limit), side, status,
 * timestamp, order id and count. It can travel through an Android Parcel. Setters fill some fields
 * on an instance made with the no-argument constructor. writeToParcel and the Parcel constructor
 * move all ten fields in one fixed sequence, and CREATOR uses that constructor to rebuild
 * instances on the receiving side.
 */
package com.fentalor.stock.module.trade.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderSnapshot implements Parcelable {

    private double price;
    private double cost;
    private double ratio;
    private double profit;
    private double limit;
    private int side;
    private int status;
    private long timestamp;
    private long orderId;
    private int count;

    /**
     * Every field starts at zero until a setter or the Parcel constructor assigns it.
     */
    public OrderSnapshot() {
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }


    public void setRatio(double ratio) {
        this.ratio = ratio;
    }


    public void setLimit(double limit) {
        this.limit = limit;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        // Zero: the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is five doubles, two ints, two longs, one int. The Parcel constructor must
        // read in exactly this order and width; one shifted field misreads every field after it.
        dest.writeDouble(this.price);
        dest.writeDouble(this.cost);
        dest.writeDouble(this.ratio);
        dest.writeDouble(this.profit);
        dest.writeDouble(this.limit);
        dest.writeInt(this.side);
        dest.writeInt(this.status);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.orderId);
        dest.writeInt(this.count);
    }

    /**
     * Mirrors writeToParcel field for field, so a new field must be added at the same position in
     * both methods.
     */
    protected OrderSnapshot(Parcel in) {
        this.price = in.readDouble();
        this.cost = in.readDouble();
        this.ratio = in.readDouble();
        this.profit = in.readDouble();
        this.limit = in.readDouble();
        this.side = in.readInt();
        this.status = in.readInt();
        this.timestamp = in.readLong();
        this.orderId = in.readLong();
        this.count = in.readInt();
    }

    /**
     * Android finds this static field by name to unmarshal instances; newArray lets it build typed
     * arrays of them.
     */
    public static final Parcelable.Creator<OrderSnapshot> CREATOR =
            new Parcelable.Creator<OrderSnapshot>() {
        @Override
        public OrderSnapshot createFromParcel(Parcel source) {
            return new OrderSnapshot(source);
        }

        @Override
        public OrderSnapshot[] newArray(int size) {
            return new OrderSnapshot[size];
        }
    };
}
