package com.yx.basic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.log.YXLog;

/**
 * Checks that the running package is the one its signer published.
 */
public final class SafetyUtil {
    private static final String TAG = "SafetyUtil";

    private SafetyUtil() {
    }

    /**
     * True only when the package carries signing certificates and they match what the system
     * recorded for it at install.
     */
    public static boolean checkSignature() {
        Context context = BaseApplication.get();
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        try {
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null || signatures.length == 0) {
                YXLog.e(TAG, "package is not signed");
                return false;
            }
            return pm.checkSignatures(pkg, pkg) == PackageManager.SIGNATURE_MATCH;
        } catch (PackageManager.NameNotFoundException e) {
            YXLog.e(TAG, e);
            return false;
        }
    }
}
