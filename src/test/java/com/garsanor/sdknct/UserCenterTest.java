package com.garsanor.sdknct;

import static com.garsanor.sdknct.LoginScreensTest.go;
import static com.garsanor.sdknct.LoginScreensTest.sendCode;
import static com.garsanor.sdknct.LoginScreensTest.text;
import static com.garsanor.sdknct.LoginTest.page;
import static com.garsanor.sdknct.LoginTest.shown;
import static com.garsanor.sdknct.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.standin.server.StandInServer;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.account.ApiService;
import com.torrora.android.sdk.account.view.AccountFragment;
import com.torrora.android.sdk.account.view.GuestGuideFragment;
import com.torrora.android.sdk.account.view.GuestRegisterFragment;
import com.torrora.android.sdk.account.view.ModifyPasswordFragment;
import com.torrora.android.sdk.account.view.UserCenterFragment;
import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.data.SdkDataManager;
import com.torrora.android.sdk.login.activity.LoginActivity;
import com.torrora.android.sdk.net.ApiCallback;
import com.torrora.android.sdk.net.ApiError;
import com.torrora.android.sdk.user.activity.UserCenterActivity;
import com.torrora.android.sdk.user.activity.WebViewActivity;
import com.torrora.android.sdk.util.SDKUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserCenterTest extends AppTest {
    /**
     * One string per callback: "bound <success> <email bound>" or "exit"; JUnit makes a new
     * instance for each test, so the list starts empty every time.
     */
    private final List<String> bindEvents = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Replaces whatever bind callback an earlier test left on the shared game manager.
        QuickGameManager.getInstance().setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
            @Override
            public void onBindInfoChanged(String action, boolean success, QGUserBindInfo info) {
                bindEvents.add("bound " + success + " " + info.isBindEmail());
            }

            @Override
            public void onexitUserCenter() {
                bindEvents.add("exit");
            }
        });
    }

    /**
     * Adds the account on the server, then logs in through the API with the plain password; the
     * outcome is read from SDK state instead of from the callbacks, which is why both are empty.
     */
    private StandInServer.Account loginAs(String email, String password) throws Exception {
        StandInServer.Account account = server.addAccount(email, SDKUtils.getMD5Str(password));
        ApiService.INSTANCE.login(email, password, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onFailed(ApiError error) {
            }
        });
        // Login counts as done once the SDK holds user data; if it never does, waitFor gives up
        // after about ten seconds and the later steps fail.
        UnityHost.waitFor(() -> SdkDataManager.getInstance().getUserData() != null);
        return account;
    }

    /** Asks for the user center from Unity and opens the screen the SDK started. */
    private UserCenterActivity userCenter() throws Exception {
        // A new session name is used for each call because reply scans every message received so
        // far, so a reused name could match an earlier user-center reply.
        assertEquals("success", unity.request("nct.usercenter", "uc" + System.nanoTime(), "").getString("code"));
        Intent started = shadowOf(unity.activity).getNextStartedActivity();
        return UnityHost.open(UserCenterActivity.class, started);
    }

    /**
     * Takes the next activity started anywhere in the application, which must be the SDK's web
     * page; each call consumes one.
     */
    private Intent nextPage() {
        Intent web = shadowOf(unity.activity.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        return web;
    }

    /**
     * Root of the page addresses; each link is checked as this root plus a page name.
     */
    private static final String PAGES = "https://api-gtw.gamesdk.example/page/";

    /**
     * Before any login, the user center finishes at once; after login it shows the account's data,
     * and each entry opens one web page.
     */
    @Test
    public void userCenterShowsTheUserAndOpensItsPages() throws Exception {
        assertTrue(userCenter().isFinishing());

        StandInServer.Account account = loginAs("uc@example.com", "secret1");
        // Set after login but before the screen loads, so the points row shows "120".
        account.coins = 120L;
        UserCenterActivity screen = userCenter();
        assertTrue(page(screen, 10) instanceof UserCenterFragment);
        View root = page(screen, 10).requireView();
        // Data arrives asynchronously, and ll_show appears only once it has loaded.
        UnityHost.waitFor(() -> root.findViewById(R.id.ll_show).isShown());
        assertEquals("Player" + account.uid, text(root, R.id.tv_userName));
        assertEquals("uc@example.com", text(root, R.id.tv_email));
        assertEquals("120", text(root, R.id.tv_points_value));
        GridView grid = root.findViewById(R.id.gv_buttons);
        // Exactly one button is expected, the Support one clicked below.
        assertEquals(1, grid.getAdapter().getCount());

        // nextPage consumes one started intent per click, so the checks follow the click order;
        // the friends entry is checked by its title only.
        root.findViewById(R.id.ll_user_profile).performClick();
        assertEquals(PAGES + "profile", nextPage().getStringExtra("url"));
        root.findViewById(R.id.ll_user_friends).performClick();
        assertEquals(screen.getString(R.string.qg_user_friends), nextPage().getStringExtra("title"));
        root.findViewById(R.id.ll_user_points).performClick();
        assertEquals(PAGES + "coins", nextPage().getStringExtra("url"));
        grid.performItemClick(grid, 0, 0);
        Intent button = nextPage();
        assertEquals("Support", button.getStringExtra("title"));
        assertEquals(PAGES + "support", button.getStringExtra("url"));
        ((android.view.ViewGroup) root.findViewById(R.id.banner)).getChildAt(0).performClick();
        // The first child of the banner opens the event page.
        assertEquals(PAGES + "event", nextPage().getStringExtra("url"));

        // Opening the recorded Support intent loads its URL in the page's WebView.
        WebViewActivity web = UnityHost.open(WebViewActivity.class, button);
        assertEquals(PAGES + "support", shadowOf(findWebView(web)).getLastLoadedUrl());

        root.findViewById(R.id.ib_exit).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Expects the content frame's first child to be a group whose last child is the WebView; with
     * another layout, the casts throw.
     */
    private static android.webkit.WebView findWebView(android.app.Activity activity) {
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (android.webkit.WebView) page.getChildAt(page.getChildCount() - 1);
    }

    /**
     * Load failure and recovery, then logout through the switch button.
     */
    @Test
    public void refusedLoadOffersTryAgainAndSwitchLogsOut() throws Exception {
        loginAs("retry@example.com", "secret1");
        QGUserData user = SdkDataManager.getInstance().getUserData();
        // Same uid but a token the server rejects, so loading fails and only the failure frame is
        // shown.
        SdkDataManager.getInstance().setUserData(new QGUserData(user.getUid(), "stale-token", false, "email"));
        UserCenterActivity screen = userCenter();
        View root = page(screen, 10).requireView();
        UnityHost.waitFor(() -> root.findViewById(R.id.fl_load_failed).isShown());
        assertFalse(root.findViewById(R.id.ll_show).isShown());

        // With the real user restored, try again loads the content and hides the failure frame.
        SdkDataManager.getInstance().setUserData(user);
        root.findViewById(R.id.btn_try_again).performClick();
        UnityHost.waitFor(() -> root.findViewById(R.id.ll_show).isShown());
        assertFalse(root.findViewById(R.id.fl_load_failed).isShown());
        assertEquals(View.GONE, root.findViewById(R.id.ll_user_points).getVisibility());

        // Switch finishes the screen and clears the SDK's user data.
        root.findViewById(R.id.btn_switch).performClick();
        assertTrue(screen.isFinishing());
        assertNull(SdkDataManager.getInstance().getUserData());
    }

    private View menu(UserCenterActivity screen) throws Exception {
        View root = page(screen, 10).requireView();
        UnityHost.waitFor(() -> root.findViewById(R.id.ll_show).isShown());
        root.findViewById(R.id.ib_menu).performClick();
        // The popup is a Kotlin lazy property kept in the backing field popupWindow$delegate;
        // getValue returns the window the menu click made, creating it if needed.
        Field field = UserCenterFragment.class.getDeclaredField("popupWindow$delegate");
        field.setAccessible(true);
        return ((PopupWindow) ((kotlin.Lazy<?>) field.get(page(screen, 10))).getValue()).getContentView();
    }

    @Test
    public void changePasswordAndDeleteAccountFromTheMenu() throws Exception {
        StandInServer.Account account = loginAs("cp@example.com", "secret1");
        UserCenterActivity screen = userCenter();
        menu(screen).findViewById(R.id.btn_change_password).performClick();
        UnityHost.idle();
        View form = page(screen, 5).requireView();
        type(form, R.id.et_password_old, "wrong12");
        // A three-character new password keeps submit disabled, and a seven-character one enables
        // it.
        type(form, R.id.et_password_new, "123");
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
        type(form, R.id.et_password_new, "secret2");
        assertTrue(form.findViewById(R.id.btn_submit).isEnabled());
        form.findViewById(R.id.btn_submit).performClick();
        // A wrong old password leaves the user logged in and shows the server's error message.
        UnityHost.waitFor(() -> form.findViewById(R.id.ll_error).isShown());
        assertEquals("Old password is wrong", text(form, R.id.tv_error));

        // Cleared so that the check below finds the logout message caused by this change.
        unity.messages.clear();
        type(form, R.id.et_password_old, "secret1");
        form.findViewById(R.id.btn_submit).performClick();
        // A successful change logs out: user data becomes null, the server keeps the MD5 of
        // secret2, and Unity gets "logouted" with an empty session.
        UnityHost.waitFor(() -> SdkDataManager.getInstance().getUserData() == null);
        assertEquals(SDKUtils.getMD5Str("secret2"), account.password);
        assertTrue(unity.messages.contains("UnityGame|OnMessage|{\"cmd\":\"logouted\",\"session\":\"\"}"));

        loginAs("del@example.com", "secret1");
        UserCenterActivity second = userCenter();
        menu(second).findViewById(R.id.btn_delete_account).performClick();
        UnityHost.idle();
        View delete = page(second, 6).requireView();
        // The delete confirmation shows the player name, and its text must contain no "@@".
        assertTrue(text(delete, R.id.tv_userName).startsWith("Player"));
        assertFalse(text(delete, R.id.tv_content_1).contains("@@"));
        // OK opens the delete web page instead of deleting the account on this screen.
        delete.findViewById(R.id.btn_ok).performClick();
        Intent web = nextPage();
        assertEquals(second.getString(R.string.qg_delete_account), web.getStringExtra("title"));
        assertEquals(PAGES + "delete", web.getStringExtra("url"));
        // After a recreation, as on rotation, cancel on page 6 still leads back to page 10.
        UserCenterActivity turned = UnityHost.recreate(second);
        go(turned, 6, R.id.btn_cancel, 10);
        assertFalse(shown(turned, 6));
    }

    /**
     * Logs in as a guest; the user center then opens on guide page 1, and its bind button leads to
     * the register page.
     */
    private UserCenterActivity guestOnBindPage() throws Exception {
        unity.request("nct.login", "guest", "");
        UserCenterActivity screen = userCenter();
        assertTrue(page(screen, 1) instanceof GuestGuideFragment);
        go(screen, 1, R.id.btn_to_bind, 10);
        assertTrue(page(screen, 10) instanceof GuestRegisterFragment);
        return screen;
    }

    private void submitBind(UserCenterActivity screen, String email, String password) {
        View bind = page(screen, 10).requireView();
        type(bind, R.id.et_email, email);
        type(bind, R.id.et_password, password);
        bind.findViewById(R.id.btn_submit).performClick();
    }

    /**
     * Bound means: the user center page is back, the user is no longer a guest, the success toast
     * is shown, and exactly one bind event has been recorded, successful and with an email bound.
     */
    private void assertBound(UserCenterActivity screen) throws Exception {
        UnityHost.waitFor(() -> shown(screen, 10) && page(screen, 10) instanceof UserCenterFragment);
        assertTrue(page(screen, 10) instanceof UserCenterFragment);
        assertFalse(SdkDataManager.getInstance().getUserData().isGuest());
        assertEquals(screen.getString(R.string.qg_bind_success_tips),
                text(ShadowToast.getLatestToast().getView(), R.id.tv_content));
        assertEquals("[bound true true]", bindEvents.toString());
    }

    /**
     * An unknown email first leads to registration; when the email becomes taken before submit,
     * registration is refused, and a fresh email then completes the bind.
     */
    @Test
    public void guestRegistersAnEmailToTheAccount() throws Exception {
        UserCenterActivity screen = guestOnBindPage();
        submitBind(screen, "taken-later@example.com", "secret1");
        UnityHost.waitFor(() -> shown(screen, 3));
        View form = page(screen, 3).requireView();
        assertTrue(page(screen, 3) instanceof AccountFragment);
        // The email from the bind page is carried over into the register form on page 3.
        assertEquals("taken-later@example.com", ((EditText) form.findViewById(R.id.et_email)).getText().toString());
        type(form, R.id.et_code, sendCode(server, form, "taken-later@example.com", 2));
        // The password field drops the non-ASCII characters, leaving "secret1".
        type(form, R.id.et_password, "sec中re中t1");
        assertEquals("secret1", text(form, R.id.et_password));
        // The account is created only after the code was sent, so submit is refused as already
        // registered.
        server.addAccount("taken-later@example.com", "x");
        form.findViewById(R.id.btn_submit).performClick();
        UnityHost.waitFor(() -> form.findViewById(R.id.ll_et_password_error).isShown());
        assertEquals(screen.getString(R.string.qg_register_error_had_register), text(form, R.id.tv_et_password_error));

        go(screen, 3, R.id.ib_back, 10);
        submitBind(screen, "ucnew@example.com", "secret1");
        UnityHost.waitFor(() -> shown(screen, 3));
        View again = page(screen, 3).requireView();
        type(again, R.id.et_code, sendCode(server, again, "ucnew@example.com", 2));
        type(again, R.id.et_password, "secret1");
        again.findViewById(R.id.btn_submit).performClick();
        assertBound(screen);
    }

    /**
     * bindUser opens the user center straight on the bind page; the credentials of an existing
     * unbound account bind the guest to it, so the SDK's uid becomes that account's uid.
     */
    @Test
    public void bindUserOpensBindingAndBindsToAFreeAccount() throws Exception {
        unity.request("nct.login", "guest", "");
        StandInServer.Account master = server.addAccount("ucmaster@example.com", SDKUtils.getMD5Str("master1"));
        QuickGameManager.getInstance().bindUser("13");
        Intent started = shadowOf(unity.activity.getApplication()).getNextStartedActivity();
        UserCenterActivity screen = UnityHost.open(UserCenterActivity.class, started);
        assertTrue(page(screen, 10) instanceof GuestRegisterFragment);
        submitBind(screen, "ucmaster@example.com", "master1");
        assertBound(screen);
        assertEquals(master.uid, SdkDataManager.getInstance().getUserData().getUid());
    }

    @Test
    public void accountBoundElsewhereLogsOutAndLeavingWithoutBindingIsReported() throws Exception {
        UserCenterActivity screen = guestOnBindPage();
        // boundGuest marks the account as already bound to a guest, so the bind leads to page 4
        // instead of binding.
        server.addAccount("ucbound@example.com", SDKUtils.getMD5Str("bound12")).boundGuest = "1";
        submitBind(screen, "ucbound@example.com", "bound12");
        UnityHost.waitFor(() -> shown(screen, 4));
        assertTrue(page(screen, 4) instanceof ModifyPasswordFragment);
        page(screen, 4).requireView().findViewById(R.id.btn_logout).performClick();
        assertTrue(screen.isFinishing());
        assertNull(SdkDataManager.getInstance().getUserData());
        // The exit is reported only after the activities are destroyed, and no bound event is
        // recorded.
        UnityHost.closeAll();
        assertEquals("[exit]", bindEvents.toString());
    }

    @Test
    public void guestResetsAPasswordAndSwitchesAccount() throws Exception {
        StandInServer.Account account = server.addAccount("ucfp@example.com", SDKUtils.getMD5Str("oldpass1"));
        UserCenterActivity screen = guestOnBindPage();
        // The forgot path goes from page 10 to page 40 for the email, then to page 41 for the code
        // and the new password.
        View email = go(screen, 10, R.id.btn_forgot_password, 40);
        type(email, R.id.et_email, "ucfp@example.com");
        View code = go(screen, 40, R.id.btn_submit, 41);
        String mailed = sendCode(server, code, "ucfp@example.com", 4);
        // The wrong code is picked so that it always differs from the mailed one: 111111, or
        // 222222 when 111111 was mailed.
        type(code, R.id.et_code, mailed.equals("111111") ? "222222" : "111111");
        type(code, R.id.et_password, "newpass1");
        code.findViewById(R.id.btn_submit).performClick();
        UnityHost.waitFor(() -> code.findViewById(R.id.ll_et_code_error).isShown());
        assertEquals("Verification code error", text(code, R.id.tv_et_code_error));
        type(code, R.id.et_code, mailed);
        code.findViewById(R.id.btn_submit).performClick();
        // The correct code resets the stored hash and returns to page 10.
        UnityHost.waitFor(() -> shown(screen, 10));
        assertEquals(SDKUtils.getMD5Str("newpass1"), account.password);

        // forgot again with another email: the code page shown again mails and resets that one
        StandInServer.Account other = server.addAccount("ucfp2@example.com", SDKUtils.getMD5Str("oldpass2"));
        // The email and code views from the first round are reused, so the same pages are expected
        // to be shown again.
        go(screen, 10, R.id.btn_forgot_password, 40);
        type(email, R.id.et_email, "ucfp2@example.com");
        go(screen, 40, R.id.btn_submit, 41);
        // Runs main-looper tasks due within 60 seconds of simulated time before the second code is
        // requested.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        type(code, R.id.et_code, sendCode(server, code, "ucfp2@example.com", 4));
        type(code, R.id.et_password, "newpass2");
        code.findViewById(R.id.btn_submit).performClick();
        UnityHost.waitFor(() -> shown(screen, 10));
        assertEquals(SDKUtils.getMD5Str("newpass2"), other.password);
        // Only the second account's password changed.
        assertEquals(SDKUtils.getMD5Str("newpass1"), account.password);

        // From guide page 1, switch finishes the user center and starts the login screen.
        go(screen, 10, R.id.ib_back, 1);
        page(screen, 1).requireView().findViewById(R.id.btn_switch).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
