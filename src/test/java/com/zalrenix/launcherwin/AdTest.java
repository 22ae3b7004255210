/*
 * Robolectric test of the ad window's lifecycle. The launcher decides about the ad when it comes
 * back to the foreground, so the test pauses and resumes it. The test also sets the shadow's
 * active network and moves WinAd.lastCloseMilli into the past to make the ad's interval look
 * elapsed. One sequence covers five things: no ad too early, the ad shown after AD_INTERVAL, close
 * and minimize ignored, removal when the network goes, and the developer button opening
 * AboutActivity, whose close button refuses to finish at first.
 */
package com.zalrenix.launcherwin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.winad.AboutActivity;
import com.zalrenix.launcherwin.program.winad.WinAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @Before
    public void setUp() {
        Host.storage();
        Host.start();
    }

    /** Leaving and coming back to the launcher is when it looks at the ad. */
    private static void comeBack() {
        Host.controller.pause();
        Host.controller.resume();
        Host.idle(200);
    }

    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) DesktopActivity.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo makes the connectivity check pass; null leaves no active
        // network, which ConnectionUtilities reads as offline.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void adShowsAfterItsIntervalOpensAboutAndClosesWhenTheNetworkGoes() throws Exception {
        network(true);
        // Sixty seconds since the last close is shorter than AD_INTERVAL, so resuming shows no ad.
        WinAd.lastCloseMilli = System.currentTimeMillis() - 60000;
        comeBack();
        assertNull(WinAd.singleton);

        // A gap of exactly AD_INTERVAL is enough: the boundary counts as elapsed, and the ad is
        // added to the desktop's window layout.
        WinAd.lastCloseMilli = System.currentTimeMillis() - WinAd.AD_INTERVAL;
        comeBack();
        WinAd ad = WinAd.singleton;
        assertNotNull(ad);
        assertSame(DesktopActivity.windowLayout, ad.getParent());

        // Ordinary close and minimize leave it on screen.
        ad.close();
        ad.minimize(true);
        Host.idle(200);
        assertSame(ad, WinAd.singleton);
        assertSame(DesktopActivity.windowLayout, ad.getParent());

        // With the network gone, the next resume closes the ad and removes it from the open
        // windows.
        network(false);
        comeBack();
        assertNull(WinAd.singleton);
        assertFalse(Window.openedWindows.contains(ad));

        network(true);
        WinAd.lastCloseMilli = System.currentTimeMillis() - WinAd.AD_INTERVAL;
        comeBack();
        // The button both starts AboutActivity and closes the ad.
        Host.find(WinAd.singleton, Button.class, "More from the developer").performClick();
        Intent about = shadowOf(DesktopActivity.activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertNull(WinAd.singleton);

        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class, about).setup();
        AboutActivity page = controller.get();
        page.findViewById(R.id.winad_close).performClick();
        assertFalse(page.isFinishing());
        // The first press comes too soon and is ignored; the test then waits 5.1 s of real time,
        // and the same press finishes the page.
        Thread.sleep(5100);
        page.findViewById(R.id.winad_close).performClick();
        assertTrue(page.isFinishing());

        // Left for the background, it puts the ad back; the network's loss closes that, and the
        // page is then destroyed all the same.
        controller.pause();
        // Pausing the about page brings the ad back even though it was just closed.
        assertNotNull(WinAd.singleton);
        network(false);
        comeBack();
        assertNull(WinAd.singleton);
        controller.stop().destroy();
    }
}
