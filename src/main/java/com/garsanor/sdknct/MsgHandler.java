/*
 * Connects Unity requests to the QuickGameManager SDK for login, logout, exit, payment, role
 * reporting, the user center and the store page. Init must run first: it registers with U3DBridge,
 * turns on boot mode and starts SDK init, whose callbacks complete work begun by requests. Login
 * and logout record their Unity session through PluginBasic's SessionCheck, and the SDK callbacks
 * answer it later with SessionResponse under the same key. Role fields sent by "nct.role" and
 * "nct.role_timing" are kept in ROLE and read back by doRoleUpdate and doPay. uid3rd is set on a
 * successful login and is used when role info is submitted.
 */
package com.garsanor.sdknct;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.firebase.HWFirebaseCallback;
import com.torrora.android.sdk.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;
import com.garsanor.u2a.MarketUtils;
import com.garsanor.u2a.PluginBasic;
import com.garsanor.u2a.U3DBridge;
import com.garsanor.u2a.W4G;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHandler extends PluginBasic {

    static MsgHandler _instance;

    /**
     * Creates one shared instance on the first call, so Init and later requests act on the same
     * session map, role map and uid.
     */
    public static MsgHandler Instance() {
        if (_instance == null) {
            _instance = new MsgHandler();
        }
        return _instance;
    }

    final String TAG = "NCTMSG";

    /**
     * Private preferences file "sdknct" of the current Unity activity. Here it holds only the
     * "notfirst" flag, which is written after a successful login and read by login.
     */
    SharedPreferences getSharedPreferences() {
        return UnityPlayer.currentActivity.getSharedPreferences("sdknct", Context.MODE_PRIVATE);
    }

    public void Init(Activity activity) {
        U3DBridge.AddListener(this);

        // Read once during Init and captured by the login callback, so every login reply carries
        // these Init-time values.
        String device_id = QuickGameManager.getInstance().getDeviceId(activity);
        String channel_id = QuickGameManager.getInstance().getChannelId();

        // Boot mode is on while init runs; onInitFinished clears it whether init succeeds or
        // fails, even when the SDK calls it before init returns.
        InBoot(true);

        QuickGameManager.getInstance().init(activity, "YOUR_PRODUCT_CODE", new QuickGameManager.SDKCallback() {
            @Override
            public void onInitFinished(boolean isSuccess) {
                InBoot(false);
                SessionResponse("init",isSuccess ? SUCCESS: FAILURE, "");
                if(!isSuccess) {
                    Log.d(TAG,"Init Failure!");
                    //初始化失败
                }
            }

            @Override
            public void onLoginFinished(QGUserData data, QGUserHolder holder) {
                // State code 1 takes the success path and 3 the failure path; any other code is
                // answered as a cancel.
                if (holder.getStateCode() == 1) {
                    //登录成功
                    String uid = data.getUid();
                    // Becomes the JSON data of the login reply, e.g.
                    // {"uid":…,"token":…,"isguest":false,"logintype":…,"device_id":…,"channel_id":…}.
                    Map<String, Object> userInfo = new HashMap<>();
                    userInfo.put("uid",uid);
                    userInfo.put("token",data.getToken());
                    userInfo.put("isguest", data.isGuest());
                    userInfo.put("logintype", data.getOpenType()); // 登录方式
                    userInfo.put("device_id",device_id);
                    userInfo.put("channel_id",channel_id);

                    // Set before the reply is sent, so a role submission that follows the reply
                    // already uses this uid.
                    uid3rd = uid;
                    SessionResponse("login", SUCCESS, "", userInfo);
                    Log.d(TAG,"Login Success! UID: " + uid);
                    // Once set, later login calls use login instead of freeLogin. apply writes the
                    // flag asynchronously.
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putBoolean("notfirst",true);
                    editor.apply();

                } else if (holder.getStateCode() == 3) {
                    Log.e(TAG,"Login Failure!");
                    SessionResponse("login", FAILURE, "LOGIN_FAILED");
                    //登录失败。
                } else {
                    //登录取消
                    Log.i(TAG,"Login Cancel!");
                    SessionResponse("login", FAILURE, "LOGIN_CANCEL");
                }
            }

            @Override
            public void onLogout() {
                // 没有等待中的注销请求时，通知 Unity 已被注销
                if(SessionResponse("logout", SUCCESS, "")) return;

                // Reached only when no logout session was pending. A pending login session, if
                // there is one, fails with LOGOUTED. Then u3dreq sends task "logouted" with an
                // empty id. The JSONException caught here is the one u3dreq declares.
                try {
                    SessionResponse("login", FAILURE, "LOGOUTED");
                    u3dreq("logouted","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGooglePlaySub(String sceneName, String purposeTag, boolean isSubscribe, boolean placePurpToPay) {
                Log.e(TAG,"onGooglePlaySub!");
            }
        });

        //firebase消息监听
        QuickGameManager.getInstance().setFirbMsgCallback(activity.getApplicationContext(), new HWFirebaseCallback() {

            @Override
            public void onGetToken(boolean isSuccess, String Token) {
                Log.d(TAG,"onGetToken!");

            }

            @Override
            public void onNewToken(String newToken) {
                Log.d(TAG,"onNewToken!");
            }

            @Override
            public void onMessageReceived(RemoteMessage remoteMessage) {
                // Only messages that carry a notification are logged; data-only messages are
                // ignored.
                if (remoteMessage.getNotification() != null) {
                    Log.d(TAG,"body:" + remoteMessage.getNotification().getTitle());
                    Log.d(TAG,"body:" + remoteMessage.getNotification().getBody());
                }
            }
        });

    }

    /**
     * When SessionCheck refuses (boot mode, or a login already pending), it has already replied,
     * so nothing more is done. Otherwise the session waits under "login" until onLoginFinished or
     * onLogout answers it. freeLogin is used until a successful login has stored "notfirst".
     */
    void login(String session) {
        if(!SessionCheck("login", session)) return;

        Activity activity = UnityPlayer.currentActivity;

        if(getSharedPreferences().getBoolean("notfirst",false)) {
            QuickGameManager.getInstance().login(activity);
        } else {
            QuickGameManager.getInstance().freeLogin(activity);
        }
    }

    void logout(String session) {
        // The stored "logout" session is answered only by onLogout.
        if(!SessionCheck("logout",session)) return;
        QuickGameManager.getInstance().logout(UnityPlayer.currentActivity);
    }

    /**
     * Role fields as sent by Unity, holding JSON value types such as Integer or String. "nct.role"
     * replaces the map wholesale, and "nct.role_timing" merges into it.
     */
    private Map<String, Object> ROLE = new HashMap<>();

    Object roleGet(String key, Object def) {
        return ROLE.containsKey(key) ? ROLE.get(key) : def;
    }

    /**
     * Stays empty until the first successful login; doRoleUpdate submits whatever it holds at the
     * time.
     */
    private String uid3rd = "";

    void doRoleUpdate(Set<String> keys, Boolean force) {
        // Submission happens only when forced or when rname, level, sname or vip changed. For
        // example, keys {"rid"} with force false returns here without submitting.
        if(!force && !keys.contains("rname") && !keys.contains("level") && !keys.contains("sname") && !keys.contains("vip")) {
            return;
        }

        QGRoleInfo roleInfo = new QGRoleInfo();
        // Numeric fields become strings, e.g. rid 1001 gives "1001" and a missing level gives "0".
        // rname and sname must be JSON strings, or the cast throws ClassCastException.
        roleInfo.setRoleId(""+roleGet("rid", 0));
        roleInfo.setRoleName((String)roleGet("rname", ""));
        roleInfo.setRoleLevel(""+roleGet("level", 0));
        roleInfo.setServerName((String)roleGet("sname", ""));
        roleInfo.setVipLevel(""+roleGet("vip", 0));
        QuickGameManager.getInstance().submitRoleInfo(uid3rd, roleInfo);

        Log.d(TAG, roleInfo.toString());
    }

    void doPay(String session, JSONObject data) throws JSONException {

        // order, goodsid, goodsname and money are required, and getString throws JSONException
        // when one is missing. money must parse as a double, e.g. "4.99" gives 4.99, or
        // Double.parseDouble throws NumberFormatException.
        String orderID = data.getString("order");
        final String goodsId = data.getString("goodsid");
        final String goodsName = data.getString("goodsname");
        final double money = Double.parseDouble(data.getString("money"));

        QGOrderInfo orderInfo = new QGOrderInfo();

        orderInfo.setProductOrderId(orderID);
        orderInfo.setGoodsId(goodsId);
        orderInfo.setOrderSubject(goodsName);
        orderInfo.setAmount(money);
        // The currency is fixed to USD, and the same currency is used in the checkout and purchase
        // events below.
        orderInfo.setSuggestCurrency("USD");
        if (data.has("callback")) {
            orderInfo.setCallbackURL(data.getString("callback"));//回调地址
        }

        // Only id, name and server are set for payment; level and vip are left unset.
        QGRoleInfo roleInfo = new QGRoleInfo();

        // RID
        roleInfo.setRoleId(""+roleGet("rid", 0));
        // 角色名
        roleInfo.setRoleName((String)roleGet("rname", ""));
        // 服务器名称或编号
        roleInfo.setServerName((String)roleGet("sname", ""));

        // The checkout event is logged with quantity 1 before pay starts, whatever the payment
        // outcome turns out to be.
        QuickGameManager.getInstance().logInitiateCheckoutEvent(goodsName, goodsId, "", 1,true, "USD", money);

        // The callbacks reply straight to this session with u3drep instead of using the session
        // map, so several payments can be in progress without a "pending" refusal. On success the
        // purchase is logged with the same money value.
        QuickGameManager.getInstance().pay(UnityPlayer.currentActivity, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
            /**
             * 支付成功回调。
             */
            @Override
            public void onPaySuccess(String orderId, String goodsID, String amount, String extraInfo) {
                QuickGameManager.getInstance().logFbPurchase(money, "USD", null);

                u3drep(session, SUCCESS, "");
            }

            @Override
            public void onPayFailed(String orderId, String goodsID, String failedInfo) {
                u3drep(session, FAILURE, failedInfo);
            }

            @Override
            public void onPayCancel(String orderId, String goodsID, String cancelInfo) {
                u3drep(session, FAILURE, cancelInfo);
            }
        });

    }

    @Override
    public boolean handleRequest(String action, String session, String data) throws JSONException {

        switch (action){
            case "nct.login":
                login(session);
                return true;
            case "nct.logout":
                logout(session);
                return true;
            case "nct.exit":
                // No reply is sent for this action.
                W4G.Instance().endGame(UnityPlayer.currentActivity);
                return true;
            case "nct.pay":
                doPay(session, new JSONObject(data));

                return  true;
            case "nct.role": {
                // A fresh map replaces ROLE, so keys missing from the payload are dropped. For
                // example, ROLE {rid:1, vip:2} with payload {"rid":1} leaves {rid:1}. Nothing is
                // submitted to the SDK here.
                JSONObject role = new JSONObject(data);
                Map<String, Object> newRole = new HashMap<>();
                Iterator<String> keys = role.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object obj = role.get(key);
                    newRole.remove(key);
                    newRole.put(key, obj);
                }
                ROLE = newRole;
                u3drep(session, SUCCESS, "");
                return true;
            }
            case "nct.role_timing": {
                // Merges into ROLE and keeps keys that are absent from the payload. Only new keys,
                // or keys whose value fails equals against the stored one, are collected. For
                // example, with ROLE {level:5}, role {"level":5,"vip":1} and timing 0, updated is
                // {vip} and role info is submitted; role {"level":5} would submit nothing. A
                // timing of 1 or 2 forces submission, and a missing timing counts as 0.
                JSONObject rt = new JSONObject(data);
                int timing = rt.optInt("timing", 0);
                JSONObject role = rt.getJSONObject("role");
                Iterator<String> keys = role.keys();

                Set<String> updated = new HashSet<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object obj = role.get(key);
                    if(ROLE.containsKey(key) && obj.equals(ROLE.get(key))) continue;
                    updated.add(key);
                    ROLE.remove(key);
                    ROLE.put(key, obj);
                }
                doRoleUpdate(updated, (timing==1||timing==2));
                u3drep(session, SUCCESS, "");
            }
                return true;
            case "nct.usercenter":
                QuickGameManager.getInstance().enterUserCenter(UnityPlayer.currentActivity);
                u3drep(session, SUCCESS, "");
                return true;
            case "market.review":
            case "market":{
                // Both actions open the store the same way. An exception is answered as ERROR with
                // its text, and the action still counts as handled.
                try {
                    MarketUtils.getTools().startMarket(UnityPlayer.currentActivity.getApplicationContext());
                    u3drep(session, SUCCESS, "");
                } catch (Exception e) {
                    u3drep(session, ERROR, e.toString());
                }
                return true;
            }
        }
        return false;
    }

}
