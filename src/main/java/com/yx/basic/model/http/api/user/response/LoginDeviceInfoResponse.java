/*
 * Holds the account's maximum login count and an array of its logged-in device records. Each
 * record implements Parcelable so it can be passed between Android components. writeToParcel
 * writes the four strings, and CREATOR reads them back in the same order.
 */
package com.yx.basic.model.http.api.user.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The devices logged in to the account now, and how many may be at once.
 */
@Keep
public class LoginDeviceInfoResponse {
    private int maxLoginCount;
    /**
     * An array rather than a list, and null when the server omits it; CREATOR.newArray serves
     * Parcel's typed-array reading of these records.
     */
    private TokenRespV0Model[] tokenRespVOList;

    public int getMaxLoginCount() {
        return maxLoginCount;
    }

    public TokenRespV0Model[] getTokenRespVOList() {
        return tokenRespVOList;
    }

    /**
     * One logged-in device: its id and name, what it is ("deviceInfo") and when it logged in
     * ("yyyy-MM-dd HH:mm:ss").
     */
    @Keep
    public static class TokenRespV0Model implements Parcelable {
        private String deviceID;
        private String deviceName;
        private String deviceInfo;
        private String createTime;

        public String getDeviceID() {
            return deviceID;
        }

        public String getDeviceName() {
            return deviceName;
        }

        /**
         * The name is the only field with a setter, so a screen can rename a device locally; the
         * change is carried along when the record is parcelled.
         */
        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceInfo() {
            return deviceInfo;
        }

        public String getCreateTime() {
            return createTime;
        }

        @Override
        public int describeContents() {
            // 0 because the record holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in createFromParcel; swapping two lines
            // would put the id into the name and the name into the id.
            dest.writeString(deviceID);
            dest.writeString(deviceName);
            dest.writeString(deviceInfo);
            dest.writeString(createTime);
        }

        public static final Creator<TokenRespV0Model> CREATOR = new Creator<TokenRespV0Model>() {
            @Override
            public TokenRespV0Model createFromParcel(Parcel in) {
                // The no-argument constructor is used and the private fields are set directly,
                // which the nested CREATOR may do inside the class.
                TokenRespV0Model model = new TokenRespV0Model();
                model.deviceID = in.readString();
                model.deviceName = in.readString();
                model.deviceInfo = in.readString();
                model.createTime = in.readString();
                return model;
            }

            @Override
            public TokenRespV0Model[] newArray(int size) {
                return new TokenRespV0Model[size];
            }
        };
    }
}
