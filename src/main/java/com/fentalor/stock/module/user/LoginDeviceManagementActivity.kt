package com.fentalor.stock.module.user

import android.os.Bundle
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity

/** Hosts the list of devices logged in to the account. */
class LoginDeviceManagementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_device_management)
    }
}
