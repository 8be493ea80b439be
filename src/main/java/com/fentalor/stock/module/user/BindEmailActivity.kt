/*
 * Maps the bind-email layout's views onto the base fields and sets scene to 1, so resend requests
 * captcha type 3.
 */
package com.fentalor.stock.module.user

import android.os.Bundle

import com.fentalor.stock.databinding.ActivityBindEmailBinding

/**
 * Bind email flow.
 * Scene: 1.
 */
open class BindEmailActivity : BaseEmailActivity<ActivityBindEmailBinding>() {

    /**
     * The base onCreate calls this before it attaches any listener, so every field must be
     * assigned here.
     */
    override fun initView() {
        resendSmsTv = mViewBinding.resendSmsTv
        etEmail = mViewBinding.etEmail
        etLoginPassword = mViewBinding.etLoginPassword
        etCaptcha = mViewBinding.etCaptcha
        btConfirm = mViewBinding.btConfirm
        tvCantGetCode = mViewBinding.tvCantGetCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scene = 1
    }
}
