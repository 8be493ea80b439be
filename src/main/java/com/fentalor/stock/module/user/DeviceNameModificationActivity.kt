/*
 * Fills the edit field from the "device_name" extra and, on save, sends the trimmed text with the
 * "device_id" extra to the server. The request is bound to the activity's lifecycle and shows a
 * loading indicator while it runs. A refused request shows the server's message and keeps the
 * screen open for another try.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.fentalor.stock.R
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ResponseObserver

/** Renames a login device ("device_id", "device_name"); the new name goes back as "device_name". */
class DeviceNameModificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_name_modification)
        val nameEt = findViewById<EditText>(R.id.device_name_et)
        nameEt.setText(intent.getStringExtra("device_name"))
        findViewById<View>(R.id.save_btn).setOnClickListener {
            // Trimmed once, so the server and the returned extra get exactly the same value; an
            // empty name is still sent.
            val name = nameEt.text.toString().trim()
            UserLoader().modifyDeviceName(intent.getStringExtra("device_id"), name)
                .compose(bindToLifecycle())
                .compose(WithLoading(this))
                .subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                    override fun onNext(response: BaseResponse<Any>) {
                        super.onNext(response)
                        if (response.isSuccess) {
                            // RESULT_OK carries the trimmed name, not the raw field text.
                            setResult(Activity.RESULT_OK, Intent().putExtra("device_name", name))
                            finish()
                        } else {
                            Tip.showShortToast(response.msg)
                        }
                    }
                })
        }
    }
}
