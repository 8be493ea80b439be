// Stands in for the Tencent captcha SDK's TencentCaptchaConfig (com.tencent.captcha.sdk), which no
// registry serves. Called members only.
package com.tencent.captcha.sdk;

import android.content.Context;

/**
 * The SDK's set-up: the app context, the user's privacy consent and the device's id.
 */
public class TencentCaptchaConfig {
    final Context context;
    final ITencentCaptchaPrivacyPolicy privacyPolicy;
    final ICaptchaDeviceInfoProvider deviceInfoProvider;

    TencentCaptchaConfig(Builder builder) {
        context = builder.context;
        privacyPolicy = builder.privacyPolicy;
        deviceInfoProvider = builder.deviceInfoProvider;
    }

    public interface ITencentCaptchaPrivacyPolicy {
        boolean userAgreement();
    }

    public interface ICaptchaDeviceInfoProvider {
        String getAndroidId();
    }

    public static class Builder {
        private final Context context;
        private final ITencentCaptchaPrivacyPolicy privacyPolicy;
        private final ICaptchaDeviceInfoProvider deviceInfoProvider;

        public Builder(Context context, ITencentCaptchaPrivacyPolicy privacyPolicy,
                       ICaptchaDeviceInfoProvider deviceInfoProvider) {
            this.context = context;
            this.privacyPolicy = privacyPolicy;
            this.deviceInfoProvider = deviceInfoProvider;
        }

        public TencentCaptchaConfig build() {
            return new TencentCaptchaConfig(this);
        }
    }
}
