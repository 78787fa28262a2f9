// Stand-in for the Chartboost ad SDK (not served by any registry here). No ad server is reachable,
// so no ad is ever on screen and Back is never taken to close one.
package com.chartboost.sdk;

public class Chartboost {
    private Chartboost() {
    }

    public static boolean onBackPressed() {
        return false;
    }
}
