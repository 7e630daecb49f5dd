package com.garsanor.sdknct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.standin.analytics.AnalyticsRecorder;
import com.standin.billing.StoreBilling;
import com.torrora.android.sdk.login.activity.AfterPayGuestBindTipsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PayTest extends AppTest {
    private String uid;

    @Before
    public void start() throws Exception {
        // The reply's "data" is JSON text, so it is parsed again to read the uid.
        uid = new JSONObject(unity.request("nct.login", "login", "").getString("data")).getString("uid");
    }

    /**
     * Linear search on the nested order id: when ids repeat, the first match wins, and null comes
     * back when none matches.
     */
    private JSONObject order(String id) {
        for (JSONObject order : server.orders) {
            if (order.optJSONObject("order").optString("orderId").equals(id)) return order;
        }
        return null;
    }

    @Test
    public void theStoreTakesNoPaymentUnlessTheTestPays() throws Exception {
        // The role is reported first so that the order carries its role name, Hero.
        unity.request("nct.role", "r", "{\"rid\":7,\"rname\":\"Hero\",\"sname\":\"S1\"}");
        String pay = "{\"order\":\"o-1\",\"goodsid\":\"gem100\",\"goodsname\":\"100 gems\",\"money\":\"4.99\",\"callback\":\"https://game.example/cb\"}";
        // With no payment armed the purchase is cancelled and the reply is a failure, yet the
        // order is already on the server, unpaid: goodsname becomes subject, "4.99" becomes amount
        // 4.99, currency is USD and callback becomes callbackUrl.
        JSONObject unpaid = unity.request("nct.pay", "p1", pay);
        assertEquals("failure", unpaid.getString("code"));
        assertEquals("The purchase of gem100 was cancelled", unpaid.getString("msg"));
        JSONObject kept = order("o-1");
        assertEquals(uid, kept.getString("uid"));
        assertFalse(kept.getBoolean("paid"));
        assertEquals("100 gems", kept.getJSONObject("order").getString("subject"));
        assertEquals(4.99, kept.getJSONObject("order").getDouble("amount"), 0);
        assertEquals("USD", kept.getJSONObject("order").getString("currency"));
        assertEquals("https://game.example/cb", kept.getJSONObject("order").getString("callbackUrl"));
        assertEquals("Hero", kept.getJSONObject("role").getString("roleName"));
        assertTrue(AnalyticsRecorder.events().contains("facebook:initiate_checkout [100 gems, gem100, , 1, true, USD, 4.99]"));

        // Arms exactly one payment; the new order id o-2 keeps this order separate from the
        // cancelled one.
        StoreBilling.payNextPurchase();
        assertEquals("success", unity.request("nct.pay", "p2", pay.replace("o-1", "o-2")).getString("code"));
        assertTrue(order("o-2").getBoolean("paid"));
        assertTrue(AnalyticsRecorder.events().contains("facebook:purchase 4.99 USD"));
        assertEquals(AfterPayGuestBindTipsActivity.class.getName(),
                shadowOf(unity.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badPayRequestsAreRefused() throws Exception {
        // The reply's msg is the exception text: money that is not a number fails to parse, and a
        // missing goodsid fails the JSON lookup.
        JSONObject money = unity.request("nct.pay", "b1", "{\"order\":\"o\",\"goodsid\":\"g\",\"goodsname\":\"n\",\"money\":\"lots\"}");
        assertEquals("java.lang.NumberFormatException: For input string: \"lots\"", money.getString("msg"));
        JSONObject missing = unity.request("nct.pay", "b2", "{\"order\":\"o\",\"goodsname\":\"n\",\"money\":\"1\"}");
        assertEquals("org.json.JSONException: No value for goodsid", missing.getString("msg"));
    }

    /**
     * With timing 0, a role report is sent only when the role differs from the last one sent;
     * timing 1 sends even when nothing changed.
     */
    @Test
    public void roleReportsSendOnlyChangesOrForcedTimings() throws Exception {
        assertEquals("success", unity.request("nct.role", "r1", "{\"rid\":7,\"rname\":\"Hero\",\"level\":3,\"sname\":\"S1\",\"vip\":0}").getString("code"));
        // Counted after the full report, so that only timing reports are measured.
        int before = server.roles.size();
        unity.request("nct.role_timing", "r2", "{\"timing\":0,\"role\":{\"level\":3}}");
        // Level 3 matches the last report, so nothing is sent; level 4 differs, so exactly one
        // report is sent.
        unity.request("nct.role_timing", "r3", "{\"timing\":0,\"role\":{\"level\":4}}");
        UnityHost.waitFor(() -> server.roles.size() > before);
        assertEquals(before + 1, server.roles.size());
        JSONObject role = server.roles.get(before);
        assertEquals(uid, role.getString("uid"));
        // The sent role merges the new level, which is sent as a string, with the name from the
        // earlier full report.
        assertEquals("4", role.getString("roleLevel"));
        assertEquals("Hero", role.getString("roleName"));

        // The level is the same, but timing 1 forces one more report.
        unity.request("nct.role_timing", "r4", "{\"timing\":1,\"role\":{\"level\":4}}");
        UnityHost.waitFor(() -> server.roles.size() > before + 1);
        assertEquals(before + 2, server.roles.size());
    }
}
