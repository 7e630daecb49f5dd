package com.garsanor.sdknct;

import static com.garsanor.sdknct.LoginTest.page;
import static com.garsanor.sdknct.LoginTest.shown;
import static com.garsanor.sdknct.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garsanor.u2a.U3DBridge;
import com.standin.server.StandInServer;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.data.SdkDataManager;
import com.torrora.android.sdk.event.EventMessage;
import com.torrora.android.sdk.login.activity.AfterPayGuestBindTipsActivity;
import com.torrora.android.sdk.login.activity.LoginActivity;
import com.torrora.android.sdk.model.LocalTokenManager;
import com.torrora.android.sdk.util.SDKUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LoginScreensTest extends AppTest {

    /** A login screen on its first page, with a login pending from Unity under that session. */
    private LoginActivity loginScreen(String session, int pageIndex) {
        MsgHandler.Instance().getSharedPreferences().edit().putBoolean("notfirst", true).apply();
        U3DBridge.request("nct.login", session, "");
        return UnityHost.open(LoginActivity.class, new Intent(unity.activity, LoginActivity.class).putExtra("pageIndex", pageIndex));
    }

    /** Logs in the device's guest account, as the first login does. */
    private String guest() throws Exception {
        return new JSONObject(unity.request("nct.login", "guest", "").getString("data")).getString("uid");
    }

    static View go(FragmentActivity screen, int from, int id, int to) throws Exception {
        page(screen, from).requireView().findViewById(id).performClick();
        UnityHost.waitFor(() -> shown(screen, to));
        assertTrue(shown(screen, to));
        return page(screen, to).requireView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks send code and waits for the code the stand-in mails. */
    static String sendCode(StandInServer server, View form, String email, int type) throws Exception {
        form.findViewById(R.id.btn_send_code).performClick();
        assertFalse(form.findViewById(R.id.btn_send_code).isEnabled());
        UnityHost.waitFor(() -> server.mailedCode(email, type) != null);
        return server.mailedCode(email, type);
    }

    @Test
    public void registerChecksTheCodeAndTheEmailThenLogsIn() throws Exception {
        server.addAccount("taken@example.com", SDKUtils.getMD5Str("secret1"));
        LoginActivity screen = loginScreen("r1", 1);
        View form = go(screen, 1, R.id.btn_register, 3);
        type(form, R.id.et_email, "taken@example.com");
        form.findViewById(R.id.btn_send_code).performClick();
        UnityHost.waitFor(() -> form.findViewById(R.id.btn_send_code).isEnabled());
        assertEquals("Account already registered", text(form, R.id.tv_et_code_error));

        type(form, R.id.et_email, "late@example.com");
        String code = sendCode(server, form, "late@example.com", 1);
        type(form, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        type(form, R.id.et_password, "secret2");
        form.findViewById(R.id.btn_submit).performClick();
        UnityHost.waitFor(() -> form.findViewById(R.id.ll_et_code_error).isShown());
        assertEquals("Verification code error", text(form, R.id.tv_et_code_error));

        server.addAccount("late@example.com", SDKUtils.getMD5Str("other12"));
        type(form, R.id.et_code, code);
        form.findViewById(R.id.btn_submit).performClick();
        UnityHost.waitFor(() -> form.findViewById(R.id.ll_et_password_error).isShown());
        assertEquals(screen.getString(R.string.qg_register_error_had_register), text(form, R.id.tv_et_password_error));

        go(screen, 3, R.id.ib_back, 1);
        View again = go(screen, 1, R.id.btn_register, 3);
        type(again, R.id.et_email, "new@example.com");
        type(again, R.id.et_code, sendCode(server, again, "new@example.com", 1));
        type(again, R.id.et_password, "secret2");
        again.findViewById(R.id.btn_submit).performClick();
        JSONObject user = new JSONObject(unity.reply("r1").getString("data"));
        assertEquals(server.account("new@example.com").uid, user.getString("uid"));
        assertFalse(user.getBoolean("isguest"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        StandInServer.Account account = server.addAccount("fp@example.com", SDKUtils.getMD5Str("oldpass1"));
        LoginActivity screen = loginScreen("f1", 1);
        View email = go(screen, 1, R.id.btn_forgot_password, 41);
        type(email, R.id.et_email, "nobody@example.com");
        email.findViewById(R.id.btn_submit).performClick();
        UnityHost.waitFor(() -> email.findViewById(R.id.ll_et_email_error).isShown());
        assertEquals(screen.getString(R.string.qg_user_account_not_register), text(email, R.id.tv_et_email_error));

        type(email, R.id.et_email, "fp@example.com");
        View reset = go(screen, 41, R.id.btn_submit, 40);
        String code = sendCode(server, reset, "fp@example.com", 4);
        type(reset, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        type(reset, R.id.et_password, "newpass1");
        reset.findViewById(R.id.btn_submit).performClick();
        UnityHost.waitFor(() -> reset.findViewById(R.id.ll_et_code_error).isShown());
        assertEquals(screen.getString(R.string.qg_vcode_error), text(reset, R.id.tv_et_code_error));

        // back for another email: the page shown again mails the code to it and resets it
        StandInServer.Account other = server.addAccount("fp2@example.com", SDKUtils.getMD5Str("oldpass2"));
        go(screen, 40, R.id.ib_back, 41);
        type(email, R.id.et_email, "fp2@example.com");
        go(screen, 41, R.id.btn_submit, 40);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        type(reset, R.id.et_code, sendCode(server, reset, "fp2@example.com", 4));
        reset.findViewById(R.id.btn_submit).performClick();
        assertEquals(other.uid, new JSONObject(unity.reply("f1").getString("data")).getString("uid"));
        assertEquals(SDKUtils.getMD5Str("newpass1"), other.password);
        assertEquals(SDKUtils.getMD5Str("oldpass1"), account.password);
    }

    @Test
    public void guestBindsAnEmailThatIsNotRegistered() throws Exception {
        String guest = guest();
        LoginActivity screen = loginScreen("b1", 1);
        View bind = page(screen, 1).requireView();
        type(bind, R.id.et_email, "bind@example.com");
        type(bind, R.id.et_password, "secret3");
        View register = go(screen, 1, R.id.btn_submit, 72);
        assertEquals("bind@example.com", ((EditText) register.findViewById(R.id.et_email)).getText().toString());
        type(register, R.id.et_code, sendCode(server, register, "bind@example.com", 2));
        type(register, R.id.et_password, "secret3");
        register.findViewById(R.id.btn_submit).performClick();
        JSONObject user = new JSONObject(unity.reply("b1").getString("data"));
        assertEquals(guest, user.getString("uid"));
        assertFalse(user.getBoolean("isguest"));
        assertEquals(guest, server.account("bind@example.com").uid);
    }

    @Test
    public void guestBindsToAFreeAccountWithItsPassword() throws Exception {
        String guest = guest();
        StandInServer.Account master = server.addAccount("master@example.com", SDKUtils.getMD5Str("master1"));
        LoginActivity screen = loginScreen("b2", 1);
        View bind = page(screen, 1).requireView();
        type(bind, R.id.et_email, "master@example.com");
        type(bind, R.id.et_password, "master1");
        bind.findViewById(R.id.btn_submit).performClick();
        JSONObject user = new JSONObject(unity.reply("b2").getString("data"));
        assertEquals(master.uid, user.getString("uid"));
        assertFalse(SdkDataManager.getInstance().getUserData().isGuest());
        assertEquals(guest, master.boundGuest);
    }

    @Test
    public void accountBoundElsewhereOffersAnotherLoginOrLogout() throws Exception {
        guest();
        server.addAccount("bound@example.com", SDKUtils.getMD5Str("bound12")).boundGuest = "1";
        LoginActivity screen = loginScreen("b3", 1);
        View bind = page(screen, 1).requireView();
        type(bind, R.id.et_email, "bound@example.com");
        type(bind, R.id.et_password, "bound12");
        View registered = go(screen, 1, R.id.btn_submit, 73);
        assertTrue(text(registered, R.id.tv_content).contains("bound@example.com"));
        screen.onMessageEvent(new EventMessage(7));
        go(screen, 73, R.id.btn_login_another, 1);

        screen.onMessageEvent(new EventMessage(73, "bound@example.com"));
        LocalTokenManager.getInstance().saveToken("bound@example.com", "stored", false);
        page(screen, 73).requireView().findViewById(R.id.btn_logout).performClick();
        assertEquals("LOGOUTED", unity.reply("b3").getString("msg"));
        assertNull(LocalTokenManager.getInstance().getLocalToken());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestNoticeEndsTheLoginOrGoesToBinding() throws Exception {
        guest();
        LoginActivity screen = loginScreen("n1", 6);
        go(screen, 6, R.id.btn_bind, 7);
        // rotated: the page stays, and the next switch hides it
        LoginActivity turned = UnityHost.recreate(screen);
        assertTrue(shown(turned, 7));
        turned.onMessageEvent(new EventMessage(6));
        UnityHost.idle();
        assertFalse(shown(turned, 7));
        page(turned, 6).requireView().findViewById(R.id.ib_exit).performClick();
        assertTrue(new JSONObject(unity.reply("n1").getString("data")).getBoolean("isguest"));
    }

    @Test
    public void afterPayNoticeClosesOrBindsTheGuest() throws Exception {
        guest();
        Intent afterPay = new Intent(unity.activity, AfterPayGuestBindTipsActivity.class);
        AfterPayGuestBindTipsActivity first = UnityHost.open(AfterPayGuestBindTipsActivity.class, afterPay);
        first.getSupportFragmentManager().findFragmentByTag("6").requireView().findViewById(R.id.btn_continue).performClick();
        AfterPayGuestBindTipsActivity second = UnityHost.open(AfterPayGuestBindTipsActivity.class, afterPay);
        second.getSupportFragmentManager().findFragmentByTag("6").requireView().findViewById(R.id.ib_exit).performClick();
        assertTrue(first.isFinishing() && second.isFinishing());

        StandInServer.Account master = server.addAccount("paid@example.com", SDKUtils.getMD5Str("master1"));
        AfterPayGuestBindTipsActivity third = UnityHost.open(AfterPayGuestBindTipsActivity.class, afterPay);
        third.getSupportFragmentManager().findFragmentByTag("6").requireView().findViewById(R.id.btn_bind).performClick();
        UnityHost.idle();
        AfterPayGuestBindTipsActivity turned = UnityHost.recreate(third);
        assertFalse(shown(turned, 6));
        View bind = turned.getSupportFragmentManager().findFragmentByTag("7").requireView();
        type(bind, R.id.et_email, "paid@example.com");
        type(bind, R.id.et_password, "master1");
        bind.findViewById(R.id.btn_submit).performClick();
        UnityHost.waitFor(turned::isFinishing);
        assertEquals(master.uid, SdkDataManager.getInstance().getUserData().getUid());
    }
}
