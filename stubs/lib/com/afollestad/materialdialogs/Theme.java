// Stands in for MaterialDialogs 0.9's Theme (com.afollestad:material-dialogs), which is built on
// android.support and cannot be used here. Called members only.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT
}
