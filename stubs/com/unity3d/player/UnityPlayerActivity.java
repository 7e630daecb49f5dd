package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the activity that Unity's game activity extends: it sets UnityPlayer.currentActivity. */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No player view is made, unlike Unity's.
        UnityPlayer.currentActivity = this;
    }
}
