// Stand-in for the Unity engine (no registry serves it): logs each message as the engine would deliver it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Only logs; Unity instead calls the named method, with the argument, on the GameObject of
     * that name.
     */
    public static void UnitySendMessage(String object, String method, String argument) {
        Log.i("Unity", object + "." + method + "(" + argument + ")");
    }
}
