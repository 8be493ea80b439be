package com.fentalor.stock.module.user

import android.os.Bundle

/**
 * Change email flow: the bind screen with the change code.
 * Scene: 2.
 */
class ModifyEmailActivity : BindEmailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scene = 2
    }
}
