/*
 * Checks start-up without the shared test setup: the application is App, opening MainActivity
 * makes it UnityPlayer.currentActivity, and the login screen's fragment tagged "1" contains the
 * guest login button.
 */
package com.garsanor.sdknct;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.login.activity.LoginActivity;
import com.torrora.android.sdk.login.ui.LoginIndexFragment;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsAndLoginOpensItsFirstPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity main = UnityHost.open(MainActivity.class, null);
        assertSame(main, UnityPlayer.currentActivity);

        LoginActivity login = UnityHost.open(LoginActivity.class, null);
        LoginIndexFragment page = (LoginIndexFragment) login.getSupportFragmentManager().findFragmentByTag("1");
        assertNotNull(page.requireView().findViewById(R.id.btn_guest_login));
        // Destroys both activities so that none stays active during later tests.
        UnityHost.closeAll();
    }
}
