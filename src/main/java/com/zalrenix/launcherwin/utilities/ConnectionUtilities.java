/*
 * Checks network connectivity through the system ConnectivityManager, reached via the static
 * DesktopActivity.activity, which therefore must already be set; no active network counts as
 * offline.
 */
package com.zalrenix.launcherwin.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrenix.launcherwin.DesktopActivity;

public class ConnectionUtilities
{
    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) DesktopActivity.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
