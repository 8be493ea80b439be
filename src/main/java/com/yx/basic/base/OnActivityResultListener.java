package com.yx.basic.base;

import android.content.Intent;

/**
 * Receives the result of BaseActivity.startActivityForResult(Intent, OnActivityResultListener).
 */
public interface OnActivityResultListener<T extends BaseActivity> {
    void onActivityResult(T activity, int requestCode, int resultCode, Intent data);
}
