/*
 * Keeps one process-wide slot for each of four callback kinds, and each setter overwrites whatever
 * was stored before. getSdkCallback and getPaymentCallback never return null: when nothing is set,
 * they return a new no-op instance on every call. Callers can therefore invoke them without
 * checks. The pre-register and third-login listeners are exposed as nullable properties, so
 * callers must handle the unset case.
 */
package com.torrora.android.sdk.callback

import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.model.QGUserHolder

/**
 * 统一管理 SDKCallback / QGPaymentCallback / GooglePreRegisterListener / CheckThirdLoginListener
 */
object CallbackRegistry {
    /**
     * Every slot is null until its setter runs, and only the SDK callback setter accepts null to
     * clear it.
     */
    private var sdkCallback: QuickGameManager.SDKCallback? = null
    private var paymentCallback: QuickGameManager.QGPaymentCallback? = null
    private var preRegisterListener: GooglePreRegisterListener? = null
    private var thirdLoginListener: CheckThirdLoginListener? = null

    // ── SDKCallback ────────────────────────────────────────────────────────────

    fun setSdkCallback(callback: QuickGameManager.SDKCallback?) { sdkCallback = callback }

    /** 未注册时返回空实现 */
    fun getSdkCallback(): QuickGameManager.SDKCallback = sdkCallback ?: EmptySdkCallback()

    // ── PaymentCallback ────────────────────────────────────────────────────────

    fun setPaymentCallback(callback: QuickGameManager.QGPaymentCallback) { paymentCallback = callback }

    /**
     * A new EmptyPaymentCallback is built on each call while unset, so the results of two calls
     * are not the same object.
     */
    fun getPaymentCallback(): QuickGameManager.QGPaymentCallback = paymentCallback ?: EmptyPaymentCallback()

    // ── PreRegisterListener ────────────────────────────────────────────────────

    fun setPreRegisterListener(listener: GooglePreRegisterListener) { preRegisterListener = listener }

    /**
     * Read-only access that stays null until setPreRegisterListener is called.
     */
    val preRegisterListenerOrNull: GooglePreRegisterListener? get() = preRegisterListener

    // ── CustomerServiceCallback ────────────────────────────────────────────────

    fun setCustomerServiceCallback(callback: QuickGameManager.CustomerServiceCallback) { }

    // ── ThirdLoginListener ─────────────────────────────────────────────────────

    fun setThirdLoginListener(listener: CheckThirdLoginListener) { thirdLoginListener = listener }

    val thirdLoginListenerOrNull: CheckThirdLoginListener? get() = thirdLoginListener

    // ── 空实现 ────────────────────────────────────────────────────────────────

    private class EmptySdkCallback : QuickGameManager.SDKCallback {
        override fun onInitFinished(success: Boolean) {}
        override fun onLoginFinished(data: QGUserData?, errorInfo: QGUserHolder?) {}
        override fun onGooglePlaySub(productId: String?, purchaseToken: String?, isSuccess: Boolean, isUserCancel: Boolean) {}
        override fun onLogout() {}
    }

    private class EmptyPaymentCallback : QuickGameManager.QGPaymentCallback {
        override fun onPaySuccess(orderId: String?, productId: String?, callbackInfoString: String?, orderListString: String?) {}
        override fun onPayFailed(orderId: String?, productId: String?, callbackInfoString: String?) {}
        override fun onPayCancel(orderId: String?, productId: String?, callbackInfoString: String?) {}
    }
}
