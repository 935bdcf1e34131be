// Stand-in for the Adjust SDK (an analytics service, not rebuilt): events are only logged.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "event " + event);
    }
}
