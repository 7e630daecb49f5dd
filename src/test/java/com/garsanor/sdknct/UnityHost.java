package com.garsanor.sdknct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.garsanor.u2a.U3DBridge;
import com.standin.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays Unity's part: starts the game activity, initialises the bridge, sends requests and
 * collects every message that reaches UnityPlayer.UnitySendMessage.
 */
public class UnityHost {
    /**
     * Copy-on-write, so reply can iterate the list while messages are added from other threads.
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final MainActivity activity;

    /**
     * Static, so closeAll reaches every activity opened by any host or test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Opens an activity as the system would; closeAll ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Recreates an opened activity, as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T opened) {
        // Only activities opened through open can be recreated; for any other, get() throws
        // NoSuchElementException. The controller stays in OPENED and now holds the new activity.
        return (T) OPENED.stream().filter(c -> c.get() == opened).findFirst().get().recreate().get();
    }

    /** Ends one opened activity, as the system does once it is closed. */
    public static void close(Activity opened) {
        // destroy runs only for the matching activity and returns its controller, which is not
        // null, so that entry is removed. An activity not opened here is left alone.
        OPENED.removeIf(c -> c.get() == opened && c.destroy() != null);
    }

    /** Ends every activity opened so far, so none listens on the event bus in the next test. */
    public static void closeAll() {
        OPENED.forEach(ActivityController::destroy);
        OPENED.clear();
    }

    public UnityHost() throws Exception {
        // Started before the game activity, so its start-up requests reach the server.
        StandInServer.start();
        // a device as the game sees it: mounted storage for the OBB folder, and this process's id
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("sdcard").toString());
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // Set before the activity opens, so messages sent during start-up are recorded too.
        UnityPlayer.receiver = messages::add;
        activity = open(MainActivity.class, null);
        U3DBridge.init("UnityGame", "OnMessage");
        // Runs the work posted during start-up.
        idle();
    }

    /** Sends a request and returns the reply to its session, or null when none comes. */
    public JSONObject request(String cmd, String session, String data) throws Exception {
        U3DBridge.request(cmd, session, data);
        return reply(session);
    }

    /** Waits up to 10 s, running the main looper, for the reply to a session. */
    public JSONObject reply(String session) throws Exception {
        // 500 rounds of 20 ms make the 10 s limit.
        for (int i = 0; i < 500; i++) {
            idle();
            for (String message : messages) {
                // A message is "object|method|json". The limit of 3 keeps any '|' inside the json,
                // and a message without two '|' throws.
                JSONObject json = new JSONObject(message.split("\\|", 3)[2]);
                // Only a message with a code counts as the reply. Messages for the same session
                // without one are skipped.
                if (session.equals(json.optString("session")) && json.has("code")) {
                    return json;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Returns quietly after 10 s even if the condition still fails, so callers assert it
        // afterwards. The last idle runs work posted after the condition came true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
