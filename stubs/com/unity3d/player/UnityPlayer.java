package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.function.Consumer;

/**
 * Stand-in for the Unity engine's UnityPlayer: holds the current activity and hands each message
 * meant for a Unity object to whoever plays Unity's part (the example or a test), and logs it.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    /** Receives "objName|method|message"; set by whoever plays Unity's part. */
    public static Consumer<String> receiver;

    /**
     * Unity calls the object's method; this only forwards.
     */
    public static void UnitySendMessage(String objName, String method, String message) {
        Log.i("UnityPlayer", objName + "." + method + ": " + message);
        if (receiver != null) receiver.accept(objName + "|" + method + "|" + message);
    }
}
