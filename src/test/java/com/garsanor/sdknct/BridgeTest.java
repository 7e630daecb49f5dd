package com.garsanor.sdknct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garsanor.u2a.U3DBridge;
import com.garsanor.u2a.W4G;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.standin.analytics.AnalyticsRecorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

public class BridgeTest extends AppTest {

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void dispatchAnswersUnknownAndFailingRequestsAndSkipsEmptySessions() throws Exception {
        JSONObject unknown = unity.request("no.such", "d1", "");
        assertEquals("failure", unknown.getString("code"));
        assertEquals("unknown request: no.such", unknown.getString("msg"));

        JSONObject thrown = unity.request("nct.role", "d2", "not json");
        assertEquals("failure", thrown.getString("code"));
        assertTrue(thrown.getString("msg").startsWith("org.json.JSONException"));

        unity.messages.clear();
        U3DBridge.request("no.such", "", "");
        assertTrue(unity.messages.isEmpty());
    }

    @Test
    public void textAssetRepliesWithTheTextOrTheError() throws Exception {
        assertEquals("hello from the assets\n", unity.request("w4g.textasset", "t1", "hello.txt").getString("data"));
        JSONObject missing = unity.request("w4g.textasset", "t2", "missing.txt");
        assertEquals("failure", missing.getString("code"));
        assertTrue(missing.getString("msg").contains("FileNotFoundException"));
    }

    @Test
    public void obbPathAndSystemInfo() throws Exception {
        String expected = unity.activity.getObbDir().getPath() + "/main."
                + unity.activity.getPackageManager().getPackageInfo(unity.activity.getPackageName(), 0).versionCode
                + "." + unity.activity.getPackageName() + ".obb";
        assertEquals(expected, unity.request("w4g.obbpath", "o1", "").getString("data"));

        String[] statm = Files.readAllLines(Paths.get("/proc/self/statm")).get(0).split(" ");
        JSONObject info = new JSONObject(unity.request("w4g.sysinfo", "o2", "").getString("data"));
        assertEquals(6, info.length());
        assertTrue(info.getInt("size") > 0);
        assertEquals(Integer.parseInt(statm[3]), info.getInt("trs"));
    }

    @Test
    public void exitEndsTheGameAndTheDialogAsksFirst() throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        JSONObject exit = unity.request("nct.exit", "e1", "");
        assertEquals("java.lang.SecurityException: exit 0", exit.getString("msg"));
        assertTrue(unity.activity.isFinishing());

        UnityHost other = new UnityHost();
        W4G.Instance().tipsEndGame(other.activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals(other.activity.getString(com.garsanor.u2a.R.string.BACK_DIALOG_TITLE), shown.getTitle().toString());
        assertEquals(other.activity.getString(com.garsanor.u2a.R.string.BACK_DIALOG_MSG), shown.getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnityHost.idle();
        assertTrue(!dialog.isShowing() && !other.activity.isFinishing());
        W4G.Instance().tipsEndGame(other.activity);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        try {
            UnityHost.idle();
        } catch (RuntimeException expected) {
            assertTrue(String.valueOf(expected).contains("exit 0"));
        }
        assertTrue(other.activity.isFinishing());

        other.messages.clear();
        W4G.Instance().notifyback();
        assertEquals("UnityGame|OnMessage|{\"cmd\":\"w4g.notifyback\",\"session\":\"\"}", other.messages.get(0));
    }

    @Test
    public void marketOpensTheStorePageOrRepliesTheError() throws Exception {
        assertEquals("success", unity.request("market", "m1", "").getString("code"));
        Intent store = shadowOf(unity.activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + unity.activity.getPackageName(), store.getDataString());

        shadowOf(unity.activity.getApplication()).checkActivities(true);
        JSONObject none = unity.request("market.review", "m2", "");
        assertEquals("error", none.getString("code"));
        assertTrue(none.getString("msg").startsWith("android.content.ActivityNotFoundException"));
    }

    @Test
    public void pushEventsReachTheirChannels() throws Exception {
        unity.request("push.eventargs", "p1", "{\"adjust\":\"adj1\",\"firebase\":\"fb_tutorial\"}");
        assertTrue(AnalyticsRecorder.events().contains("adjust:adj1"));
        assertTrue(AnalyticsRecorder.events().contains("firebase:fb_tutorial {}"));
        assertTrue(AnalyticsRecorder.events().stream().noneMatch(e -> e.startsWith("facebook:")));
        for (String cmd : new String[] {"push.login", "push.register", "push.event"}) {
            assertEquals("success", unity.request(cmd, cmd, "").getString("code"));
        }
    }

    @Test
    public void sdkRefusesRequestsUntilInitFinishesAndRelaysPushMessages() throws Exception {
        MsgHandler.Instance().Init(unity.activity);
        JSONObject early = unity.request("nct.logout", "i1", "");
        assertEquals("SDK init failure", early.getString("msg"));
        assertTrue(ShadowLog.getLogsForTag("NCTMSG").stream().anyMatch(l -> l.msg.equals("onGetToken!")));

        UnityHost.idle();
        assertEquals("success", unity.request("nct.logout", "i2", "").getString("code"));
        FirebaseMessaging.getInstance().send(new RemoteMessage("Hi", "A gift is waiting"));
        assertTrue(ShadowLog.getLogsForTag("NCTMSG").stream().anyMatch(l -> l.msg.equals("body:A gift is waiting")));
    }

}
