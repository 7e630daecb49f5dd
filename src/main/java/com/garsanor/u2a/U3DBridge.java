/*
 * Routes messages between a Unity scene and Java plugins kept in a static listener list. Calls
 * from Unity enter through request or response and are offered to each listener in order until one
 * reports them handled. Outgoing requests and replies are serialized to JSON and delivered with
 * UnitySendMessage to the object and method stored by init. The class initializer registers the
 * W4G singleton first, ahead of anything added later through AddListener.
 */
package com.garsanor.u2a;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class U3DBridge {

    private static final String TAG = "U3DBridge";

    /**
     * These name the Unity target for every outgoing message; until init runs they stay empty.
     */
    private static String objName = "";
    private static String objMethod = "";
    private static final List<PluginBasic> listeners = new ArrayList<>();

    static {
        AddListener(W4G.Instance());
    }

    public static void init(String name, String method) {
        Log.i(TAG, String.format("Init(%s, %s)", name, method));
        objName = name;
        objMethod = method;
    }

    /**
     * The first listener returning true ends the walk. An exception stops dispatch at once and
     * becomes a "failure" reply carrying e.toString(), so later listeners never see the request.
     * If every listener returns false, Unity gets "unknown request: <cmd>".
     */
    private static void handleRequest(String cmd, String session, String data) {
        for (PluginBasic plugin : listeners) {
            try {
                boolean result = plugin.handleRequest(cmd, session, data);
                if (result) {
                    return;
                }
            } catch (Exception e) {
                u3drep(session, "failure", e.toString(), null);
                Log.e(TAG, "handleRequest", e);
                return;
            }
        }
        u3drep(session, "failure", "unknown request: " + cmd, null);
    }

    /**
     * Unlike requests, an exception here is only logged and the next listener is still tried;
     * nothing is sent back to Unity.
     */
    private static void handleResponse(String cmd, String session, String code, String data) {
        for (PluginBasic plugin : listeners) {
            try {
                boolean result = plugin.handleResponse(cmd, session, code, data);
                if (result) {
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "handleResponse", e);
            }
        }
        Log.e(TAG, "un handled message");
    }

    public static void request(String cmd, String session, String data) {
        Log.v(TAG, String.format("req (%s,%s) %s", cmd, session, data));
        handleRequest(cmd, session, data);
    }

    public static void response(String cmd, String session, String code, String data) {
        Log.v(TAG, String.format("req (%s,%s) %s %s", cmd, session, code, data));
        handleResponse(cmd, session, code, data);
    }

    /**
     * A null session or data leaves that key out, so {"cmd":"x"} is sent when both are null.
     */
    public static void u3dreq(String cmd, String session, String data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cmd", cmd);
        if (session != null) json.put("session", session);
        if (data != null) json.put("data", data);
        u3dreq(json.toString());
    }

    public static void  u3drep(String session, String code, String msg, String data) {
        try {

            // With an empty session nothing is sent. A null session throws NullPointerException
            // here, which the JSONException handler does not catch.
            if (session.equals(""))
                return;
            JSONObject json = new JSONObject();
            json.put("session", session);
            json.put("code", code);
            json.put("msg", msg);
            if (data != null)
                json.put("data", data);
            u3drep(json.toString());
        } catch (JSONException e) {
            Log.e(TAG, "u3drep", e);
        }
    }

    /**
     * Both raw senders hand the same target the string unchanged, so Unity can only tell requests
     * from replies by their keys, "cmd" versus "code".
     */
    static void u3dreq(String msg) {
        Log.v(TAG, String.format("req (%s, %s) %s", objName, objMethod, msg));
        UnityPlayer.UnitySendMessage(objName, objMethod, msg);
    }

    static void u3drep(String msg) {
        Log.v(TAG, String.format("rep (%s, %s) %s", objName, objMethod, msg));
        UnityPlayer.UnitySendMessage(objName, objMethod, msg);
    }

    public static void AddListener(PluginBasic listener) {
        listeners.add(listener);
    }
}
