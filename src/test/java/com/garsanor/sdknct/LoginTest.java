package com.garsanor.sdknct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.data.SdkDataManager;
import com.torrora.android.sdk.login.activity.LoginActivity;
import com.torrora.android.sdk.login.ui.AutoLoginFragment;
import com.torrora.android.sdk.login.ui.GuestBindFragment;
import com.torrora.android.sdk.login.ui.GuestNotificationFragment;
import com.torrora.android.sdk.login.ui.LoginIndexFragment;
import com.torrora.android.sdk.model.LocalTokenManager;
import com.torrora.android.sdk.util.SDKUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTest {

    /** Marks that this device logged in before, as MsgHandler does after a login. */
    private void notFirst() {
        MsgHandler.Instance().getSharedPreferences().edit().putBoolean("notfirst", true).apply();
    }

    /** Builds the login screen that the SDK just asked to start. */
    private LoginActivity openedLoginScreen() {
        Intent started = shadowOf(unity.activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return UnityHost.open(LoginActivity.class, started);
    }

    static Fragment page(FragmentActivity screen, int index) {
        return screen.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
    }

    static boolean shown(FragmentActivity screen, int index) {
        Fragment page = page(screen, index);
        return page != null && page.isVisible();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void firstLoginIsTheGuestThenTheStoredTokenLogsInAgain() throws Exception {
        JSONObject first = unity.request("nct.login", "f1", "");
        JSONObject user = new JSONObject(first.getString("data"));
        assertTrue(user.getBoolean("isguest"));
        assertEquals("guest", user.getString("logintype"));
        assertEquals(unity.activity.getSharedPreferences("qg_device", 0).getString("id", ""), user.getString("device_id"));
        assertEquals("google_play", user.getString("channel_id"));
        assertEquals(LocalTokenManager.getInstance().getLocalToken().getToken(), user.getString("token"));

        U3DBridgeRequest("nct.login", "f2");
        LoginActivity screen = openedLoginScreen();
        assertTrue(page(screen, 2) instanceof AutoLoginFragment);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        UnityHost.waitFor(() -> shown(screen, 6));
        assertTrue(page(screen, 6) instanceof GuestNotificationFragment);
        page(screen, 6).requireView().findViewById(R.id.btn_continue).performClick();
        JSONObject again = new JSONObject(unity.reply("f2").getString("data"));
        assertEquals(user.getString("uid"), again.getString("uid"));
        assertTrue(screen.isFinishing());
    }

    private void U3DBridgeRequest(String cmd, String session) {
        com.garsanor.u2a.U3DBridge.request(cmd, session, "");
        UnityHost.idle();
    }

    @Test
    public void emailLoginChecksThePasswordAndKeepsSubmitForValidInput() throws Exception {
        server.addAccount("ann@example.com", SDKUtils.getMD5Str("secret1"));
        notFirst();
        U3DBridgeRequest("nct.login", "e1");
        LoginActivity screen = openedLoginScreen();
        View form = page(screen, 1).requireView();
        assertTrue(page(screen, 1) instanceof LoginIndexFragment);

        type(form, R.id.et_email, "not-an-email");
        type(form, R.id.et_password, "secret1");
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());

        type(form, R.id.et_email, "ann@example.com");
        type(form, R.id.et_password, "wrong12");
        form.findViewById(R.id.btn_submit).performClick();
        TextView error = form.findViewById(R.id.tv_et_password_error);
        UnityHost.waitFor(() -> error.isShown());
        assertEquals(screen.getString(R.string.qg_login_error), error.getText().toString());
        assertTrue(unity.messages.stream().noneMatch(m -> m.contains("\"e1\"")));

        type(form, R.id.et_password, "secret1");
        form.findViewById(R.id.btn_submit).performClick();
        JSONObject user = new JSONObject(unity.reply("e1").getString("data"));
        assertFalse(user.getBoolean("isguest"));
        assertEquals("ann@example.com", LocalTokenManager.getInstance().getLocalToken().getAccount());
        assertEquals(server.account("ann@example.com").uid, SdkDataManager.getInstance().getUserData().getUid());
        assertTrue(screen.isFinishing());
        assertFalse(SdkDataManager.getInstance().getAgreementUrl().isEmpty());
    }

    @Test
    public void guestButtonContinuesWithTheDeviceGuestAfterTheNotice() throws Exception {
        notFirst();
        U3DBridgeRequest("nct.login", "g1");
        LoginActivity screen = openedLoginScreen();
        page(screen, 1).requireView().findViewById(R.id.btn_guest_login).performClick();
        UnityHost.waitFor(() -> shown(screen, 6));
        page(screen, 6).requireView().findViewById(R.id.btn_continue).performClick();
        assertTrue(new JSONObject(unity.reply("g1").getString("data")).getBoolean("isguest"));
    }

    @Test
    public void refusedStoredTokenAndSwitchButtonGoToTheLoginPage() throws Exception {
        LocalTokenManager.getInstance().saveToken("old@example.com", "expired-token", false);
        notFirst();
        U3DBridgeRequest("nct.login", "a1");
        LoginActivity screen = openedLoginScreen();
        TextView account = page(screen, 2).requireView().findViewById(R.id.tv_userName);
        assertTrue(account.getText().toString().contains("old@example.com"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        UnityHost.waitFor(() -> shown(screen, 1));
        assertEquals("Login expired, please log in again", ShadowToast.getTextOfLatestToast());

        LoginActivity second = UnityHost.open(LoginActivity.class,
                new Intent(unity.activity, LoginActivity.class).putExtra("pageIndex", 2));
        page(second, 2).requireView().findViewById(R.id.btn_switch).performClick();
        UnityHost.idle();
        assertTrue(shown(second, 1));
        // closed during the countdown: the timer ends with the page
        UnityHost.close(UnityHost.open(LoginActivity.class,
                new Intent(unity.activity, LoginActivity.class).putExtra("pageIndex", 2)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shown(second, 1));
        assertNull(SdkDataManager.getInstance().getUserData());
        screen.onMessageEvent(new com.torrora.android.sdk.event.EventMessage(0));
        assertEquals("LOGIN_CANCEL", unity.reply("a1").getString("msg"));
    }

    @Test
    public void cancelRefusedGuestAndPendingLogin() throws Exception {
        notFirst();
        U3DBridgeRequest("nct.login", "c1");
        assertEquals("pending", unity.request("nct.login", "c2", "").getString("msg"));
        LoginActivity screen = openedLoginScreen();
        page(screen, 1).requireView().findViewById(R.id.btn_register).performClick();
        UnityHost.idle();
        page(screen, 3).requireView().findViewById(R.id.ib_exit).performClick();
        UnityHost.idle();
        assertEquals("LOGIN_CANCEL", unity.reply("c1").getString("msg"));
        assertTrue(screen.isFinishing());

        MsgHandler.Instance().getSharedPreferences().edit().clear().apply();
        server.refuseGuests(true);
        try {
            assertEquals("LOGIN_FAILED", unity.request("nct.login", "c3", "").getString("msg"));
        } finally {
            server.refuseGuests(false);
        }
    }

    @Test
    public void logoutFromUnityAndFromAnSdkScreen() throws Exception {
        unity.request("nct.login", "o1", "");
        assertEquals("success", unity.request("nct.logout", "o2", "").getString("code"));
        assertNull(SdkDataManager.getInstance().getUserData());

        MsgHandler.Instance().getSharedPreferences().edit().clear().apply();
        unity.request("nct.login", "o3", "");
        U3DBridgeRequest("nct.login", "o4");
        LoginActivity screen = UnityHost.open(LoginActivity.class, null);
        assertTrue(page(screen, 1) instanceof GuestBindFragment);
        unity.messages.clear();
        page(screen, 1).requireView().findViewById(R.id.btn_switch).performClick();
        assertEquals("LOGOUTED", unity.reply("o4").getString("msg"));
        assertTrue(unity.messages.contains("UnityGame|OnMessage|{\"cmd\":\"logouted\",\"session\":\"\"}"));
    }
}
