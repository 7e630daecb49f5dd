package com.garsanor.sdknct;

import com.standin.server.StandInServer;
import com.torrora.android.sdk.data.SdkDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts the game with nobody logged in, plays Unity, and ends every activity it opened. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected UnityHost unity;
    protected StandInServer server;

    @Before
    public void startGame() throws Exception {
        SdkDataManager.getInstance().reset();
        unity = new UnityHost();
        server = StandInServer.start();
    }

    @After
    public void closeActivities() {
        UnityHost.closeAll();
    }
}
