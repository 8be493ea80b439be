/*
 * Shows a dialog that lists the given verification types as readable labels, then passes the
 * tapped type back through Callback.
 */
package com.fentalor.stock.module.user.login;

import android.app.Activity;
import android.app.AlertDialog;

import com.fentalor.stock.R;

import java.util.List;

/**
 * Offers the ways a verification code can be sent ("SMS", "EMAIL") and reports the one picked.
 */
public class VerifyMethodPicker {

    public interface Callback {
        void onSelected(String type);
    }

    public static void show(Activity activity, List<String> types, Callback callback) {
        String[] items = new String[types.size()];
        for (int i = 0; i < items.length; i++) {
            // Any type other than "EMAIL" is labelled as SMS. The items keep the order of types,
            // so the index `which` maps straight back into the list.
            items[i] = activity.getString("EMAIL".equals(types.get(i))
                    ? R.string.verify_method_email : R.string.verify_method_sms);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.other_verify_method)
                .setItems(items, (dialog, which) -> callback.onSelected(types.get(which)))
                .show();
    }
}
