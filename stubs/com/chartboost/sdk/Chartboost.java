// Stand-in for the Chartboost SDK, which no registry serves: no Chartboost ad is ever on screen,
// so back is never taken by one.
package com.chartboost.sdk;

public class Chartboost {
    public static boolean onBackPressed() {
        return false;
    }
}
