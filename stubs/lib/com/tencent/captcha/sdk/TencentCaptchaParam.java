// Stands in for the Tencent captcha SDK's TencentCaptchaParam (com.tencent.captcha.sdk), which no
// registry serves. Called members only.
package com.tencent.captcha.sdk;

import android.webkit.WebView;

/**
 * One captcha session's parameters: the WebView it shows in and the app id.
 */
public class TencentCaptchaParam {
    final WebView webView;
    final String captchaAppid;

    TencentCaptchaParam(Builder builder) {
        webView = builder.webView;
        captchaAppid = builder.captchaAppid;
    }

    public static class Builder {
        private WebView webView;
        private String captchaAppid;

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setCaptchaAppid(String captchaAppid) {
            this.captchaAppid = captchaAppid;
            return this;
        }

        public TencentCaptchaParam build() {
            return new TencentCaptchaParam(this);
        }
    }
}
