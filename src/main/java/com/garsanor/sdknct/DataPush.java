/*
 * Forwards analytics event names from Unity to the QuickGameManager trackers and acknowledges the
 * other push actions. Init registers the shared instance with U3DBridge, and handleRequest then
 * receives the actions. "push.eventargs" carries a JSON object whose optional "adjust", "facebook"
 * and "firebase" strings each go through Event to their own tracker. The login, register and event
 * push actions are answered with success and do no other work.
 */
package com.garsanor.sdknct;

import android.os.Bundle;
import android.util.Log;

import com.torrora.android.sdk.QuickGameManager;
import com.unity3d.player.UnityPlayer;
import com.garsanor.u2a.PluginBasic;
import com.garsanor.u2a.U3DBridge;

import org.json.JSONObject;

public class DataPush extends PluginBasic {

    static DataPush _instance;

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static DataPush Instance() {
        if (_instance == null) {
            _instance = new DataPush();
        }
        return _instance;
    }

    final String TAG = "DataPush";

    void Init() {
        U3DBridge.AddListener(this);
    }

    @Override
    public boolean handleRequest(String action, String session, String data) throws Exception {
        switch (action) {
            case "push.eventargs":
                // Malformed data throws JSONException out of handleRequest. A missing key becomes
                // null and its tracker is skipped, so {"adjust":"lvl5"} calls only
                // trackAdjustEvent. This action returns true without calling u3drep.
                JSONObject json = new JSONObject(data);
                Event(
                        json.optString("adjust", null),
                        json.optString("facebook", null),
                        json.optString("firebase", null));
                return true;
            case "push.login":
            case "push.register":
            case "push.event":
                u3drep(session, SUCCESS, "");
                return true;
        }
        return false;
    }

    void Event(String adjust, String facebook, String firebase) {
        if(adjust !=null) {
            Log.d(TAG,"Event Adjust:" + adjust);
            QuickGameManager.getInstance().trackAdjustEvent(adjust);
        }
        if(facebook !=null) {
            Log.d(TAG,"Event Facebook:" + facebook);
            QuickGameManager.getInstance().logEvent(facebook);
        }
        if(firebase !=null) {
            Log.d(TAG,"Event Firebase:" + firebase);
            // Needs UnityPlayer.currentActivity to be set; the event is logged with an empty
            // Bundle, so it carries no parameters.
            QuickGameManager.getInstance().getFirebaseManager(UnityPlayer.currentActivity.getApplicationContext()).logCustomEvent(firebase, new Bundle());
        }
    }
}
