/*
 * Records game quest events in a local database, posts each one to a signed quest-reporting
 * endpoint, and opens in-app web pages for claiming quests and redeeming rewards. A single
 * instance created through getInstance holds a Volley request queue and static references to the
 * current activity, product ID and game SDK manager, which every other method reads. reportQuest
 * stores a row through saveQuest, which then calls sendQuestEvent, and only a successful server
 * response runs deleteQuest, so rows whose post failed stay and are resent by resendQuestEvents
 * when the instance is first built. Web pages report back through onActivityResult, which the host
 * activity must forward; for guest users it can start an account bind and then reopen the page.
 */
package com.selvebex.android.noctuasdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selvebex.android.noctuasdk.activity.NoctuaWebViewActivity;
import com.selvebex.android.noctuasdk.database.NoctuaDBClient;
import com.selvebex.android.noctuasdk.database.entity.Quest;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGUserBindInfo;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoctuaSDK {
    private static final String TAG = "NoctuaSDK";
    private static final String BASE_URL = "https://api-gateway.example/";
    private static final String REPORT_QUEST = "quest/v1/public/quest/event";
    private static final String QUEST_WEBVIEW = "quest/v1/public/quest/claim";
    private static final String REWARD_WEBVIEW = "shop/v1/public/shops/exchange";
    /**
     * Volley's DefaultRetryPolicy starts each request with this 10-second timeout and allows
     * MAX_RETRY further attempts, growing the timeout by the default backoff multiplier after
     * every failed attempt.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 10000;
    private static final int MAX_RETRY = 10;
    /**
     * These request codes let onActivityResult tell which page returned, so they must not collide
     * with request codes the host activity uses itself.
     */
    private static final int OPEN_CLAIM_QUEST_REQUEST_CODE = 200001;
    private static final int OPEN_REDEEM_REWARD_REQUEST_CODE = 200002;
    private static final int OPEN_URL_REQUEST_CODE = 200999;
    /**
     * The fields below are static and shared by the one instance; mActivity is replaced on every
     * getInstance call, while product ID and SDK manager keep their first values.
     */
    private static NoctuaSDK mInstance;
    private static Activity mActivity;
    private static String mProductID;
    private static QuickGameManager mSdkInstance;
    private RequestQueue mRequestQueue;

    /**
     * Runs once, on the first getInstance call, so stored quests are resent only once per process.
     */
    private NoctuaSDK(Activity activity, String productID, QuickGameManager sdkInstance) {
        this.mActivity = activity;
        this.mProductID = productID;
        this.mSdkInstance = sdkInstance;

        this.mRequestQueue = Volley.newRequestQueue(activity);
        VolleyLog.DEBUG = true;

        resendQuestEvents();
    }

    /**
     * productID and sdkInstance only matter on the first call; later calls return the existing
     * instance and just swap in the given activity.
     */
    public static synchronized NoctuaSDK getInstance(Activity activity, String productID, QuickGameManager sdkInstance) {

        if (mInstance == null) {
            mInstance = new NoctuaSDK(activity, productID, sdkInstance);
        }
        // A recreated game activity takes the place of the one that is gone.
        mActivity = activity;

        return mInstance;
    }

    /**
     * The SDK user ID must parse as an int; a non-numeric ID throws, is caught here, and then
     * nothing is stored or logged. The timestamp is in whole seconds, e.g. 1234567 ms becomes
     * 1234.
     */
    public void reportQuest(String eventName, double eventValue) {
        try {
            // save quest
            int userID = Integer.parseInt(mSdkInstance.getUser().getUid());
            long timestamp = System.currentTimeMillis() / 1000L;

            // saveQuest only starts a background task and returns at once, so the analytics calls
            // in logQuest usually run before the row is stored or sent.
            saveQuest(userID, timestamp, eventName, eventValue);
            logQuest(eventName, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the same name and value to three analytics calls of the game SDK manager, keyed
     * "quest_value" in both the map and the bundle; nothing here touches the database.
     */
    private void logQuest(String eventName, double eventValue) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("quest_value", eventValue);
        mSdkInstance.appsFlyerEvent(eventName, eventValues);

        mSdkInstance.logEvent(eventName, eventValue);

        Bundle params = new Bundle();
        params.putDouble("quest_value", eventValue);
        mSdkInstance.getFirebaseManager(mActivity).logCustomEvent(eventName, params);
    }

    /**
     * Reads every stored row on a background thread and sends each one with its own row ID, so
     * every send that succeeds deletes exactly the row it came from.
     */
    private void resendQuestEvents() {
        class ResendAllQuests extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                List<Quest> quests = NoctuaDBClient
                        .getInstance(mActivity)
                        .getNoctuaDatabase()
                        .questDao()
                        .getAll();

                Log.d(TAG, "There are " + quests.size() + " quest(s) in DB. Resend one by one...");

                // Each send only queues a request, so the loop ends without waiting for responses;
                // rows stay in the table until their own response arrives.
                for (Quest quest : quests) {
                    sendQuestEvent(quest.getId(), quest.getUserId(), quest.getTimestamp(), quest.getEventName(), quest.getEventValues());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }

        ResendAllQuests rq = new ResendAllQuests();
        rq.execute();
    }

    private void saveQuest(final int userID, final long timestamp, final String eventName, final double eventValues) {
        class SaveQuest extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                Quest quest = new Quest();
                quest.setUserId(userID);
                quest.setEventName(eventName);
                quest.setEventValues(eventValues);
                quest.setTimestamp(timestamp);

                // The row ID returned by the insert is passed to sendQuestEvent below, and because
                // the send starts only after the insert on this same thread, the row exists before
                // its success callback can delete it.
                long questID = NoctuaDBClient
                        .getInstance(mActivity)
                        .getNoctuaDatabase()
                        .questDao()
                        .insert(quest);

                Log.d(TAG, "Quest is saved. ID: " + questID);

                // send quest
                sendQuestEvent(questID, userID, timestamp, eventName, eventValues);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }

        SaveQuest sq = new SaveQuest();
        sq.execute();
    }

    /**
     * Volley delivers responses on the main thread, so the delete started from onResponse is moved
     * onto a background task.
     */
    private void deleteQuest(final long questID) {
        class DeleteQuest extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                NoctuaDBClient
                        .getInstance(mActivity)
                        .getNoctuaDatabase()
                        .questDao()
                        .delete(questID);

                Log.d(TAG, "Quest is deleted. ID: " + questID);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }

        DeleteQuest sq = new DeleteQuest();
        sq.execute();
    }

    /**
     * Returns true once the request has been built and queued, not when the server accepts it. The
     * signature hashes fields in a fixed order, e.g. event "level_up", ts 1234, uid 42 give
     * "eventCode=level_up&ts=1234&uid=42&" followed by the product ID, hashed to 32 lowercase hex
     * digits.
     */
    private boolean sendQuestEvent(final long questID, int userID, long timestamp, String eventName, double eventValues) {
        boolean isSuccess = false;

        try {
            // The server must rebuild this exact string, so the field order, the separators and
            // the trailing product ID cannot change on one side only.
            String stringToHash = "eventCode=" + eventName + "&ts=" + timestamp + "&uid=" + userID + "&" + mProductID;
            String sign = MD5Utils.hashMD5(stringToHash);

            // create request
            final String URI = BASE_URL + REPORT_QUEST;
            Log.d(TAG, "URI: " + URI);

            // Body shape: productCode, userData.uid, eventData.name and value, ts and sign, where
            // ts and uid are the same values that went into the signature.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("productCode", mProductID);

            JSONObject userData = new JSONObject();
            userData.put("uid", userID);
            jsonBody.put("userData", userData);

            JSONObject eventData = new JSONObject();
            eventData.put("name", eventName);
            eventData.put("value", eventValues);
            jsonBody.put("eventData", eventData);

            jsonBody.put("ts", timestamp);
            jsonBody.put("sign", sign);

            Log.d(TAG, jsonBody.toString(2));

            // On success the stored row is deleted; on error the row is kept and only sent again
            // by resendQuestEvents the next time the instance is created.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    URI,
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                deleteQuest(questID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("Error: ", error.getMessage());
                        }
                    });

            // Adding request to request queue
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    MAX_RETRY,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The one-argument overload tags the request with TAG, so cancelPendingRequests(TAG)
            // would cancel it along with any other request tagged that way.
            addToRequestQueue(jsonObjReq);

            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * The token is MD5 of "userId=<uid>&ts=<ts>&<productID>", while the query sends the same
     * values as productCode, ts and userID, none of them URL-encoded here.
     */
    public void openClaimQuest(final Activity activity) {
        try {
            String userID = mSdkInstance.getUser().getUid();
            long timestamp = System.currentTimeMillis() / 1000L;

            String stringToHash = "userId=" + userID + "&ts=" + timestamp + "&" + mProductID;
            String token = MD5Utils.hashMD5(stringToHash);

            String URI = BASE_URL + QUEST_WEBVIEW + "?" + "productCode=" + mProductID + "&ts=" + timestamp + "&userID=" + userID + "&token=" + token;
            Log.d(TAG, "URI: " + URI);

            // Logs the page opening as an analytics event with value 1; it goes through logQuest
            // only, so it is never stored or posted to the quest endpoint.
            logQuest("open_claim_quest_webview", 1);

            Intent mIntent = new Intent(activity, NoctuaWebViewActivity.class);
            mIntent.putExtra("url", URI);
            // The result comes back through onActivityResult under this request code, which
            // decides which page to reopen after a bind.
            activity.startActivityForResult(mIntent, OPEN_CLAIM_QUEST_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty role and server IDs encode to empty strings, so the query still carries accountID and
     * serverID with no values.
     */
    public void openRedeemReward(final Activity activity) {
        openRedeemReward(activity, "", "");
    }

    /**
     * roleID and serverID are URL-encoded for the query (e.g. "a b" becomes "a+b") but are also
     * put in the intent unencoded; onActivityResult expects them back as role_id and server_id to
     * reopen this page.
     */
    public void openRedeemReward(final Activity activity, String roleID, String serverID) {
        try {
            String userID = mSdkInstance.getUser().getUid();
            long timestamp = System.currentTimeMillis() / 1000L;

            String stringToHash = "userId=" + userID + "&ts=" + timestamp + "&" + mProductID;
            String token = MD5Utils.hashMD5(stringToHash);

            String URI = BASE_URL
                    + REWARD_WEBVIEW
                    + "?"
                    + "productCode=" + mProductID
                    + "&ts=" + timestamp
                    + "&userID=" + userID
                    + "&token=" + token
                    + "&accountID=" + URLEncoder.encode(roleID, "UTF-8")
                    + "&serverID=" + URLEncoder.encode(serverID, "UTF-8");
            Log.d(TAG, "URI: " + URI);

            logQuest("open_redeem_reward_webview", 1);

            Intent mIntent = new Intent(activity, NoctuaWebViewActivity.class);
            mIntent.putExtra("url", URI);
            mIntent.putExtra("roleId", roleID);
            mIntent.putExtra("serverId", serverID);
            activity.startActivityForResult(mIntent, OPEN_REDEEM_REWARD_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the given address as it is, with no token or signature, under its own request code so
     * onActivityResult can reopen the same address after a bind.
     */
    public void openURL(final Activity activity, final String uri) {
        try {
            Log.d(TAG, "openURL - URI: " + uri);

            Intent mIntent = new Intent(activity, NoctuaWebViewActivity.class);
            mIntent.putExtra("url", uri);
            activity.startActivityForResult(mIntent, OPEN_URL_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host activity must forward its results here; request codes other than the three this
     * class uses are ignored.
     */
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == OPEN_REDEEM_REWARD_REQUEST_CODE || requestCode == OPEN_CLAIM_QUEST_REQUEST_CODE || requestCode == OPEN_URL_REQUEST_CODE) {
            Log.d(TAG, "From redeem quest activity");
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "Result OK. Data: " + data.getDataString());

                // These extras tell whether the page asked for an account bind and hold what is
                // needed to reopen it: the current address and the role and server IDs.
                boolean doBindAccount = data.getBooleanExtra("do_bind_account", false);
                final String currentURL = data.getStringExtra("current_url");
                final String roleId = data.getStringExtra("role_id");
                final String serverId = data.getStringExtra("server_id");
                if (doBindAccount) {
                    Log.d(TAG, "Request to bind account");

                    // Only guest users are sent to binding; an already bound user gets no further
                    // action.
                    if (mSdkInstance.getUser().isGuest()) {
                        Log.d(TAG, "User is guest. Proceed to bind email.");

                        // The callback keeps requestCode and the extras, and reopens the matching
                        // page whether or not the email bind succeeded, using mActivity, the
                        // activity from the latest getInstance call.
                        mSdkInstance.setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
                            @Override
                            public void onBindInfoChanged(String action, boolean success, QGUserBindInfo qgUserBindInfo) {
                                if (qgUserBindInfo.isBindEmail()) {
                                    Log.d(TAG, "bind email success");
                                } else {
                                    Log.d(TAG, "bind email fail");
                                }

                                if (requestCode == OPEN_REDEEM_REWARD_REQUEST_CODE) {
                                    Log.d(TAG, "Opening Redeem Reward page back");

                                    openRedeemReward(mActivity, roleId, serverId);
                                } else if (requestCode == OPEN_CLAIM_QUEST_REQUEST_CODE) {
                                    Log.d(TAG, "Opening Claim Quest page back");
                                    openClaimQuest(mActivity);
                                } else {
                                    Log.d(TAG, "Opening URL back: " + currentURL);
                                    // With no current_url extra there is nothing to reopen, so the
                                    // generic page stays closed.
                                    if (currentURL != null) {
                                        openURL(mActivity, currentURL);
                                    }
                                }
                            }

                            @Override
                            public void onexitUserCenter() {
                                Log.d(TAG, "Cancel user center");
                            }
                        });
                        // The callback is registered before the bind starts, so the bind result
                        // reaches it.
                        mSdkInstance.bindUser("13");
                    } else {
                        Log.d(TAG, "User is binded. Re open redeem reward page");

                    }
                } else {
                    Log.d(TAG, "Not binding account request");

                }
            } else {
                Log.d(TAG, "Activity result is not OK");
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both fall back to TAG as the request tag.
     */
    private <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        mRequestQueue.add(req);
    }

    private <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        mRequestQueue.add(req);
    }

    /**
     * Cancels every queued request with this tag, for example TAG cancels all quest posts sent
     * through the one-argument overload; the null check covers a queue that was never created.
     */
    private void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * hashMD5 encodes the input as UTF-8, digests it and returns lowercase hex, printing the input
     * and digest to standard output on every call.
     */
    static class MD5Utils {
        private static final String OUTPUT_FORMAT = "%-20s:%s";
        private static final Charset UTF_8 = Charset.forName("UTF-8");

        private static byte[] digest(byte[] input) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                // MD5 is a digest the Java platform must provide, so the checked exception is
                // wrapped as an unchecked one instead of being declared.
                throw new IllegalArgumentException(e);
            }
            return md.digest(input);
        }

        private static String bytesToHex(byte[] bytes) {
            StringBuilder result = new StringBuilder();
            // "%02x" writes each byte as two lowercase hex digits, treating negative bytes as
            // unsigned (-1 gives "ff"), so a 16-byte digest becomes 32 characters.
            for (byte byt : bytes) result.append(String.format("%02x", byt));
            return result.toString();
        }

        public static String hashMD5(String input) {
            byte[] data = input.getBytes(UTF_8);
            byte[] hash = digest(data);
            String hex = bytesToHex(hash);
            // Byte count of the digest, 16 for MD5, printed only for diagnostics.
            int length = hash.length;

            System.out.println(String.format(OUTPUT_FORMAT, "Input (string)", input));
            System.out.println(String.format(OUTPUT_FORMAT, "Input (length)", input.length()));
            System.out.println(String.format(OUTPUT_FORMAT, "MD5 (hex) ", hex));
            System.out.println(String.format(OUTPUT_FORMAT, "MD5 (length)", length));

            return hex;
        }
    }
}
