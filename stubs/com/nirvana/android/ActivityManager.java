// Stand-in for the host game engine's channel framework (com.nirvana, the host, not part of this
// SDK): the game's current activity, set by the host.
package com.nirvana.android;

import android.app.Activity;

public class ActivityManager {

    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }
}
