/*
 * Singleton entry point the game calls: init stores the application context and the game callback,
 * login and freeLogin end in SdkCallback.onLoginFinished, and logout clears SdkDataManager and
 * reports onLogout. The pay method chains order creation on the server, the store purchase and a
 * paid-mark call before reporting to the payment callback. Callbacks live in CallbackRegistry, so
 * init must run before any method that reports to the game.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.standin.analytics.AnalyticsRecorder
import com.standin.billing.StoreBilling
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.callback.CallbackRegistry
import com.torrora.android.sdk.data.SdkDataManager
import com.torrora.android.sdk.firebase.FirebaseManager
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.firebase.HWFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessaging
import com.torrora.android.sdk.login.activity.AfterPayGuestBindTipsActivity
import com.torrora.android.sdk.login.activity.LoginActivity
import com.torrora.android.sdk.model.LocalTokenManager
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.net.HttpRequest
import com.torrora.android.sdk.user.activity.UserCenterActivity
import org.json.JSONObject
import java.util.UUID

/**
 * The SDK's public face: start, login, logout, user center, payment, role reports and the ad and
 * analytics channels.
 */
class QuickGameManager private constructor() {
    /**
     * lateinit, so reading it before init or QuickSdkApplication sets it throws.
     */
    lateinit var context: Context
    private var productCode = ""
    private val firebaseManager = FirebaseManager()
    /**
     * Null until setUserBindCallback runs; the safe calls in onUserBound and onUserCenterClosed
     * then do nothing.
     */
    private var bindCallback: QGUserBindCallback? = null

    companion object {
        private val INSTANCE = QuickGameManager()

        /** For calls whose answer changes nothing here. */
        private val IGNORED = object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {}
            override fun onFailed(error: ApiError) {}
        }

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    interface SDKCallback {
        fun onInitFinished(isSuccess: Boolean)
        fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?)
        fun onLogout()
        fun onGooglePlaySub(sceneName: String?, purposeTag: String?, isSubscribe: Boolean, placePurpToPay: Boolean)
    }

    interface QGPaymentCallback {
        fun onPaySuccess(orderId: String?, goodsID: String?, amount: String?, extraInfo: String?)
        fun onPayFailed(orderId: String?, goodsID: String?, failedInfo: String?)
        fun onPayCancel(orderId: String?, goodsID: String?, cancelInfo: String?)
    }

    interface CustomerServiceCallback

    interface QGUserBindCallback {
        fun onBindInfoChanged(action: String?, success: Boolean, qgUserBindInfo: QGUserBindInfo)
        fun onexitUserCenter()
    }

    fun init(activity: Activity, productCode: String, callback: SDKCallback) {
        context = activity.applicationContext
        this.productCode = productCode
        CallbackRegistry.setSdkCallback(callback)
        // Posted to the main looper, so onInitFinished arrives after init returns, and always with
        // true.
        Handler(Looper.getMainLooper()).post { CallbackRegistry.getSdkCallback().onInitFinished(true) }
    }

    /** This device's id, made once and kept. */
    fun getDeviceId(activity: Context?): String {
        // A null argument falls back to the stored context, so context must be set first; mode 0
        // is MODE_PRIVATE.
        val prefs = (activity ?: context).getSharedPreferences("qg_device", 0)
        // Returns the stored id, or on first use makes a random UUID, saves it with apply and
        // returns it, so later calls give the same value.
        return prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
    }

    fun getChannelId() = "google_play"

    fun getUser(): QGUserData? = SdkDataManager.getInstance().userData

    /** Listens for push tokens and messages, and gives the callback the current token. */
    fun setFirbMsgCallback(context: Context, callback: HWFirebaseCallback) {
        FirebaseMessaging.getInstance().register(HWFirebaseMessagingService(callback))
        callback.onGetToken(true, FirebaseMessaging.getInstance().token)
    }

    /** Opens the login screen: the auto login page when a token is stored, else the login page. */
    fun login(activity: Activity) {
        // Page type 2 opens auto login with the stored token and 1 opens the login page; a stored
        // guest token also counts as stored.
        LoginActivity.start(activity, if (LocalTokenManager.getInstance().localToken != null) 2 else 1)
    }

    /** Signs in this device's guest account with no screen. */
    fun freeLogin(activity: Activity) {
        // ApiService.guestLogin stores the returned user before these callbacks run, so getUser is
        // set on success.
        ApiService.guestLogin(getDeviceId(activity), object : ApiCallback<JSONObject> {
            // stateCode 1 is reported on success and 3 on failure; the game reads the user from
            // SdkDataManager, which a failure leaves as it was.
            override fun onSuccess(result: JSONObject) = setUserHolder(QGUserHolder().apply { stateCode = 1 })
            override fun onFailed(error: ApiError) = setUserHolder(QGUserHolder().apply { stateCode = 3 })
        })
    }

    /** Reports the end of a login to the game. */
    fun setUserHolder(holder: QGUserHolder) {
        // Reads the user from SdkDataManager at call time, so it is null when no login has stored
        // one.
        CallbackRegistry.getSdkCallback().onLoginFinished(SdkDataManager.getInstance().userData, holder)
    }

    /** Ends the session and tells the game. */
    fun logout(activity: Activity?) {
        // Its reply is dropped, and the local reset below runs without waiting for it.
        HttpRequest.post("/v1/auth/endSession", null, IGNORED)
        SdkDataManager.getInstance().reset()
        CallbackRegistry.getSdkCallback().onLogout()
    }

    fun switchAccount(activity: Activity?) {
        logout(activity)
        // Login only reopens when an activity is given; a null activity just logs out.
        activity?.let { login(it) }
    }

    fun handlePasswordChanged(activity: Activity?) {
        logout(activity)
    }

    fun enterUserCenter(activity: Activity) {
        activity.startActivity(Intent(activity, UserCenterActivity::class.java))
    }

    /** Sends the role of the logged-in user to the game server. */
    fun submitRoleInfo(uid: String, roleInfo: QGRoleInfo) {
        HttpRequest.post("/v1/game/role", mapOf("uid" to uid, "role" to roleInfo.toJson()), IGNORED)
    }

    /**
     * Records the order on the game server, then runs the store's purchase; a paid order is marked
     * paid, and a guest is then asked to bind the account.
     */
    fun pay(activity: Activity, orderInfo: QGOrderInfo, roleInfo: QGRoleInfo, callback: QGPaymentCallback) {
        // Stored globally, and the results below look it up when they arrive, so a second pay
        // before the first ends sends both outcomes to the newer callback.
        CallbackRegistry.setPaymentCallback(callback)
        val orderId = orderInfo.productOrderId
        val goodsId = orderInfo.goodsId
        // Shared by the paid-mark call and by the order call's failure, so either server failure
        // reaches onPayFailed with the error message.
        val markedPaid = object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The amount double becomes text, e.g. 4.99 gives "4.99"; extraInfo is always
                // empty.
                CallbackRegistry.getPaymentCallback().onPaySuccess(orderId, goodsId, orderInfo.amount.toString(), "")
                // Only a known guest sees the bind tips; with no user, isGuest == true is false.
                if (getUser()?.isGuest == true) AfterPayGuestBindTipsActivity.start(activity)
            }

            override fun onFailed(error: ApiError) = CallbackRegistry.getPaymentCallback().onPayFailed(orderId, goodsId, error.message)
        }
        HttpRequest.post("/v1/game/order", mapOf("order" to orderInfo.toJson(), "role" to roleInfo.toJson()), object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) = StoreBilling.purchase(activity, goodsId, object : StoreBilling.PurchaseListener {
                // The store's purchase token goes to the server with the order id; only that
                // call's success reports onPaySuccess.
                override fun onPurchased(purchaseToken: String) =
                    HttpRequest.post("/v1/game/orderPaid", mapOf("orderId" to orderId, "purchaseToken" to purchaseToken), markedPaid)

                // A cancelled purchase goes to onPayCancel and any other unpaid outcome to
                // onPayFailed, both with the store's reason.
                override fun onUnpaid(reason: String, cancelled: Boolean) = if (cancelled)
                    CallbackRegistry.getPaymentCallback().onPayCancel(orderId, goodsId, reason)
                else CallbackRegistry.getPaymentCallback().onPayFailed(orderId, goodsId, reason)
            })

            override fun onFailed(error: ApiError) = markedPaid.onFailed(error)
        })
    }

    fun setUserBindCallback(callback: QGUserBindCallback) {
        bindCallback = callback
    }

    /** Opens the user center's guest binding page. */
    fun bindUser(type: String) {
        // Page index 10 selects the binding page; NEW_TASK is needed because context is the
        // application context, not an activity.
        context.startActivity(Intent(context, UserCenterActivity::class.java).putExtra("pageIndex", 10).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The user center bound the guest to an email. */
    fun onUserBound() {
        bindCallback?.onBindInfoChanged("bind", true, QGUserBindInfo(true))
    }

    /** The user center closed; a user still not bound left it without binding. */
    fun onUserCenterClosed() {
        // != false holds for a guest and for no user at all, so both cases report
        // onexitUserCenter.
        if (getUser()?.isGuest != false) bindCallback?.onexitUserCenter()
    }

    /**
     * Each analytics method hands its name and values to AnalyticsRecorder.record under a fixed
     * channel string.
     */
    fun trackAdjustEvent(token: String) = AnalyticsRecorder.record("adjust", token, null)

    fun logEvent(name: String) = AnalyticsRecorder.record("facebook", name, null)

    fun logEvent(name: String, value: Double) = AnalyticsRecorder.record("facebook", name, value)

    fun appsFlyerEvent(name: String, values: Map<String, Any>) = AnalyticsRecorder.record("appsflyer", name, values)

    fun logInitiateCheckoutEvent(contentType: String, contentId: String, contentData: String, numItems: Int, paymentInfoAvailable: Boolean, currency: String, price: Double) =
        AnalyticsRecorder.record("facebook", "initiate_checkout", listOf(contentType, contentId, contentData, numItems, paymentInfoAvailable, currency, price))

    /**
     * Amount and currency become one string, e.g. 9.99 and "USD" give "9.99 USD".
     */
    fun logFbPurchase(amount: Double, currency: String, params: Bundle?) = AnalyticsRecorder.record("facebook", "purchase", "$amount $currency")

    fun getFirebaseManager(context: Context) = firebaseManager
}
