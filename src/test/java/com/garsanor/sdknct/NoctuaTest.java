package com.garsanor.sdknct;

import static com.garsanor.sdknct.LoginTest.page;
import static com.garsanor.sdknct.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selvebex.android.noctuasdk.NoctuaSDK;
import com.selvebex.android.noctuasdk.activity.NoctuaWebViewActivity;
import com.selvebex.android.noctuasdk.database.NoctuaDBClient;
import com.selvebex.android.noctuasdk.database.entity.Quest;
import com.standin.analytics.AnalyticsRecorder;
import com.standin.server.StandInServer;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.data.SdkDataManager;
import com.torrora.android.sdk.user.activity.UserCenterActivity;
import com.torrora.android.sdk.util.SDKUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executors;

public class NoctuaTest extends AppTest {
    /**
     * Gateway root on which the expected claim and exchange page URLs are built.
     */
    private static final String BASE = "https://api-gateway.example/";
    private String uid;
    private NoctuaSDK sdk;

    @Before
    public void start() throws Exception {
        // The login reply holds its payload as JSON text under "data", so that text is parsed
        // again to read the uid, which is then used in signatures and in quest user data.
        uid = new JSONObject(unity.request("nct.login", "guest", "").getString("data")).getString("uid");
        // The database client is dropped first so that the SDK built next gets a new client from
        // getInstance instead of one left over from an earlier test.
        forget(NoctuaDBClient.class);
        sdk = newSdk();
    }

    /** Clears a singleton, as a new start of the app would. */
    private static void forget(Class<?> type) throws Exception {
        // The class must declare a field named mInstance, or getDeclaredField throws
        // NoSuchFieldException; passing a null target to set works only because that field is
        // static.
        Field instance = type.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private NoctuaSDK newSdk() throws Exception {
        forget(NoctuaSDK.class);
        // Both clearing and rebuilding happen here, so calling this in the middle of a test stands
        // for an app restart with the same activity, product code and game manager.
        return NoctuaSDK.getInstance(unity.activity, StandInServer.PRODUCT_CODE, QuickGameManager.getInstance());
    }

    private List<Quest> storedQuests() {
        try {
            // The quest table is read on a separate single thread, and get() blocks until the read
            // ends; any failure, including an interrupted wait, is rethrown unchecked, so the
            // lambdas passed to waitFor need no throws clause.
            return Executors.newSingleThreadExecutor().submit(() ->
                    NoctuaDBClient.getInstance(unity.activity).getNoctuaDatabase().questDao().getAll()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void questsAreStoredSentAndDeletedOnceTheServerHasThem() throws Exception {
        // Server counts are taken first because the server's lists are not emptied for this test;
        // later checks compare against these numbers, not against zero.
        int kept = server.questEvents.size();
        int refused = server.questsRefused;
        // While the quest endpoint refuses, the report has to stay in local storage; the finally
        // block turns the endpoint back on even when an assertion in between fails.
        server.questsDown(true);
        try {
            sdk.reportQuest("kill_10", 3);
            // waitFor gives up silently after about ten seconds, so only the assertions that
            // follow prove that the refusal happened.
            UnityHost.waitFor(() -> server.questsRefused > refused);
            assertTrue(AnalyticsRecorder.events().contains("appsflyer:kill_10 {quest_value=3.0}"));
        } finally {
            server.questsDown(false);
        }
        // One refused report leaves exactly one stored quest and adds nothing to the server's
        // accepted events.
        assertEquals(1, storedQuests().size());
        assertEquals(kept, server.questEvents.size());
        assertTrue(AnalyticsRecorder.events().contains("facebook:kill_10 3.0"));
        assertTrue(AnalyticsRecorder.events().contains("firebase:kill_10 {quest_value=3.0}"));

        // The rebuilt SDK is expected to resend what was stored; the first event past the kept
        // count is the resent one, so with kept equal to 2 it is questEvents.get(2).
        newSdk();
        UnityHost.waitFor(() -> server.questEvents.size() > kept);
        JSONObject event = server.questEvents.get(kept);
        assertEquals("kill_10", event.getJSONObject("eventData").getString("name"));
        // The uid was read from JSON as a string, but the event holds it as an int, hence the
        // parse.
        assertEquals(Integer.parseInt(uid), event.getJSONObject("userData").getInt("uid"));
        UnityHost.waitFor(() -> storedQuests().isEmpty());
        // The stored row goes only once the server has the event; the condition is asserted again
        // because waitFor itself never fails.
        assertTrue(storedQuests().isEmpty());
    }

    /**
     * Each call consumes the next intent started for a result, so calls must follow the order in
     * which pages were opened.
     */
    private Intent startedPage(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(unity.activity).getNextStartedActivityForResult();
        assertEquals(NoctuaWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private String signedQuery(String url) {
        // Reuses the timestamp from the URL under test: for "...&ts=1700&userID=..." the regex
        // yields "1700". If the URL has no "&ts=" followed by digits, the regex returns the whole
        // URL and the comparison fails. The token is the MD5 of "userId=<uid>&ts=<ts>&<product
        // code>".
        String ts = url.replaceAll(".*&ts=(\\d+).*", "$1");
        return "?productCode=" + StandInServer.PRODUCT_CODE + "&ts=" + ts + "&userID=" + uid
                + "&token=" + SDKUtils.getMD5Str("userId=" + uid + "&ts=" + ts + "&" + StandInServer.PRODUCT_CODE);
    }

    /**
     * Each kind of page must use its own request code: 200001 for claim, 200002 for redeem and
     * 200999 for any URL.
     */
    @Test
    public void pagesOpenWithTheSignedUrlAndRecordTheirOpening() throws Exception {
        sdk.openClaimQuest(unity.activity);
        Intent claim = startedPage(200001);
        String url = claim.getStringExtra("url");
        assertEquals(BASE + "quest/v1/public/quest/claim" + signedQuery(url), url);
        assertTrue(AnalyticsRecorder.events().contains("facebook:open_claim_quest_webview 1.0"));

        sdk.openRedeemReward(unity.activity);
        String plain = startedPage(200002).getStringExtra("url");
        // With no role or server given, the exchange URL still ends with both parameters, left
        // empty.
        assertEquals(BASE + "shop/v1/public/shops/exchange" + signedQuery(plain) + "&accountID=&serverID=", plain);
        sdk.openRedeemReward(unity.activity, "r7", "s2");
        Intent redeem = startedPage(200002);
        assertTrue(redeem.getStringExtra("url").endsWith("&accountID=r7&serverID=s2"));
        // The server id travels both inside the URL and as an extra of its own.
        assertEquals("s2", redeem.getStringExtra("serverId"));
        assertTrue(AnalyticsRecorder.events().contains("facebook:open_redeem_reward_webview 1.0"));

        sdk.openURL(unity.activity, "https://api-gateway.example/news");
        Intent page = startedPage(200999);
        NoctuaWebViewActivity shown = UnityHost.open(NoctuaWebViewActivity.class, page);
        // The test expects the WebView to be the first child of the content frame, and expects it
        // to have loaded the given address unchanged.
        WebView web = (WebView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://api-gateway.example/news", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * bindAccount on the page finishes it with RESULT_OK and role "r7" under "role_id"; how the
     * SDK's onActivityResult responds is then checked for each result code.
     */
    @Test
    public void aPageAsksToBindAndIsOpenedAgainAfterTheBind() throws Exception {
        sdk.openRedeemReward(unity.activity, "r7", "s2");
        NoctuaWebViewActivity page = UnityHost.open(NoctuaWebViewActivity.class, startedPage(200002));
        page.bindAccount();
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("r7", result.getStringExtra("role_id"));

        // Cleared so that the null check below only sees what the cancelled result starts.
        shadowOf(unity.activity.getApplication()).clearNextStartedActivities();
        sdk.onActivityResult(200002, Activity.RESULT_CANCELED, result);
        assertNull(shadowOf(unity.activity.getApplication()).getNextStartedActivity());
        // An OK result starts the user center, which is opened here to bind the guest to a newly
        // added account.
        sdk.onActivityResult(200002, Activity.RESULT_OK, result);
        Intent bind = shadowOf(unity.activity.getApplication()).getNextStartedActivity();
        UserCenterActivity center = UnityHost.open(UserCenterActivity.class, bind);
        server.addAccount("quest@example.com", SDKUtils.getMD5Str("master1"));
        View form = page(center, 10).requireView();
        type(form, R.id.et_email, "quest@example.com");
        type(form, R.id.et_password, "master1");
        form.findViewById(R.id.btn_submit).performClick();
        UnityHost.waitFor(() -> !SdkDataManager.getInstance().getUserData().isGuest());
        // Once the user is no longer a guest, the redeem page is opened again for a result, with
        // the same role and server, now under the extras roleId and serverId.
        Intent again = startedPage(200002);
        assertEquals("r7", again.getStringExtra("roleId"));
        assertEquals("s2", again.getStringExtra("serverId"));
        shadowOf(unity.activity.getApplication()).clearNextStartedActivities();

        // Delivering the same OK result again after the bind starts no activity.
        sdk.onActivityResult(200002, Activity.RESULT_OK, result);
        assertNull(shadowOf(unity.activity.getApplication()).getNextStartedActivity());
    }
}
