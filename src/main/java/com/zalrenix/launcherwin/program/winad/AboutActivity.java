/*
 * A full-screen activity shows an interstitial ad and keeps its close button and the back and
 * app-switch keys inert for 5 seconds after it is created or resumed. It works with the WinAd
 * window: when the activity is left, onPause puts a WinAd window on the desktop if none is open,
 * and coming back or destroying the activity force-closes that window.
 */
package com.zalrenix.launcherwin.program.winad;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.window.Window;
import com.nativemob.client.NativeAPI;

/**
 * AboutActivity program, for showing developers ads
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        NativeAPI.showAdaptiveInterstitial(this);

        findViewById(R.id.winad_background).setBackgroundColor(Window.primaryColor);
        findViewById(R.id.winad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 5000 ms of openedMili are ignored.
                if (System.currentTimeMillis() - openedMili > 5000)
                    finish();
            }
        });
        openedMili = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // WinAd.close() does nothing unless forceClose is set first. The window may already be
        // gone, closed when the network was lost.
        if (WinAd.singleton != null) {
            WinAd.singleton.forceClose = true;
            WinAd.singleton.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On leaving, an ad window is put at the desktop's top-left at its minimum size, unless
        // one is already open.
        if (WinAd.singleton == null){
            WinAd ad = new WinAd(DesktopActivity.activity);
            DesktopActivity.addWindow(ad, 0,0, ad.getMinimumWidth(), ad.getMinimumHeight());

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back removes the window that onPause placed.
        if (WinAd.singleton != null) {
            WinAd.singleton.forceClose = true;
            WinAd.singleton.close();
        }
        // Each resume starts the 5-second lock again.
        openedMili = System.currentTimeMillis();
    }

    private long openedMili;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press 3000 ms after resume returns false without calling super, so the default
        // back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            if (System.currentTimeMillis() - openedMili > 5000)
                return super.onKeyDown(keyCode, event);
            else
                return false;
        }
        // Every other key also skips super and is reported as unhandled.
        return false;
    }
}
