/*
 * Stand-in for the NativeMob ad SDK, which no package registry serves. It shows no ad: the
 * launcher's calls run and nothing is displayed.
 */
package com.nativemob.client;

import android.app.Activity;

public class NativeAPI {
    public static void showAdaptiveInterstitial(Activity activity) {
    }
}
