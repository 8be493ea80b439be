// Stands in for MaterialDialogs 0.9's GravityEnum (com.afollestad:material-dialogs), which is built on
// android.support and cannot be used here. Called members only.
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    CENTER(Gravity.CENTER);

    final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }
}
