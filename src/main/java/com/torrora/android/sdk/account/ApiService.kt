package com.torrora.android.sdk.account

import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.data.SdkDataManager
import com.torrora.android.sdk.model.LocalTokenManager
import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.net.HttpRequest
import com.torrora.android.sdk.util.SDKUtils
import org.json.JSONObject

/**
 * The account server's calls. Passwords travel as MD5 digests. A call that logs in stores the
 * user it answers with (uid, token, guest flag, open type) and keeps the token on the device.
 */
object ApiService {

    fun login(account: String, password: String, callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/auth/login", mapOf("account" to account, "password" to SDKUtils.getMD5Str(password)), loggedIn(callback))

    fun guestLogin(deviceId: String, callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/auth/guestLogin", mapOf("deviceId" to deviceId), loggedIn(callback))

    /** Leaves the email account and continues with this device's guest account. */
    fun logout(callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/auth/logout", mapOf("deviceId" to deviceId()), loggedIn(callback))

    /** Logs in with a stored token. */
    fun verifyCode(token: String?, callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/auth/tokenLogin", mapOf("token" to (token ?: "")), loggedIn(callback))

    fun sendEmailCode(email: String, type: Int, callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/user/sendEmailCode", mapOf("email" to email, "type" to type), callback)

    fun checkBind(email: String, callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/user/checkBind", mapOf("email" to email), callback)

    /** Creates an email account with a code of type 1 and logs in with it. */
    fun bindEmail(email: String, password: String, code: String?, callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/auth/register", mapOf("email" to email, "password" to SDKUtils.getMD5Str(password), "code" to (code ?: "")), loggedIn(callback))

    /** Registers the email to the logged-in guest account with a code of type 2. */
    fun register(email: String, code: String, password: String, callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/auth/bindEmail", mapOf("email" to email, "password" to SDKUtils.getMD5Str(password), "code" to code), loggedIn(callback))

    fun resetPasswordByCode(email: String, code: String, password: String, callback: ApiCallback<JSONObject>) =
        register(email, code, password, callback)

    /** Sets a new password with a code of type 4 and logs in with it. */
    fun resetPassword(email: String, code: String, password: String, callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/user/resetPassword", mapOf("email" to email, "code" to code, "newPassword" to SDKUtils.getMD5Str(password)), loggedIn(callback))

    fun changePassword(oldPassword: String, newPassword: String, callback: ApiCallback<JSONObject>) =
        HttpRequest.post("/v1/user/changePassword", mapOf("oldPassword" to SDKUtils.getMD5Str(oldPassword), "newPassword" to SDKUtils.getMD5Str(newPassword)), callback)

    fun fetchUserInfo(callback: ApiCallback<JSONObject>) = HttpRequest.post("/v1/user/info", null, callback)

    /**
     * Null makes getDeviceId use the SDK context.
     */
    private fun deviceId() = com.torrora.android.sdk.QuickGameManager.getInstance().getDeviceId(null)

    /** Stores the user of a login reply before the caller hears of it. */
    fun loggedIn(callback: ApiCallback<JSONObject>) = object : ApiCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            // uid and token are required: getString throws JSONException when either is missing,
            // and the caller's onSuccess is not reached.
            val data = result.getJSONObject("data")
            // guest and openType default to false and an empty string when absent.
            val guest = data.optBoolean("guest")
            SdkDataManager.getInstance().userData = QGUserData(data.getString("uid"), data.getString("token"), guest, data.optString("openType"))
            // Kept for the next start's token login; the account is empty when the reply has none.
            LocalTokenManager.getInstance().saveToken(data.optString("account"), data.getString("token"), guest)
            // Called last, so the caller already sees the new user through SdkDataManager.
            callback.onSuccess(result)
        }

        override fun onFailed(error: ApiError) = callback.onFailed(error)
    }
}
