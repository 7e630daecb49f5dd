package com.garsanor.sdknct;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's start: the Unity player activity with the SDK bridge and the event push plugged in.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs after super.onCreate so the Unity player exists before the bridge and the push
        // start.
        super.onCreate(savedInstanceState);
        MsgHandler.Instance().Init(this);
        DataPush.Instance().Init();
    }
}
