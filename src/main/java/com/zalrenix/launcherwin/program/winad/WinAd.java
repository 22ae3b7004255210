package com.zalrenix.launcherwin.program.winad;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.utilities.ConnectionUtilities;

/**
 * Window for showing developer ads
 */
public class WinAd extends Window {
    /**
     * Ad window with its close, minimize and maximize buttons removed. It closes only when
     * forceClose is true.
     */
    public WinAd(Context context) {
        super(context);
        init(context);
    }

    public WinAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WinAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Singleton instance
     */
    public static WinAd singleton;
    /**
     * Last time ad window was closed
     */
    /* You can modify this value to change initial timer for ad window. */
    /* One hour back plus 15 minutes, so the first ad is due 15 minutes from now */
    public static long lastCloseMilli = System.currentTimeMillis() - 1000 /* to mili */ * 60 /* to minute */ * 60 /* to hour */ + 15 /* minutes */ * 60 /* seconds */ * 1000 /* to mili */;
    /**
     * Interval time between ad
     */
    public static final int AD_INTERVAL = 1000 /* converts to mili */ * 60 /* to minute */ * 60 /* to hour */ * 1 /* hours */;

    /**
     * Whether this object can be closed
     */
    public boolean forceClose;

    /**
     * Initializes ad window
     * @param context
     */
    private void init(Context context){
        {
            // Latest instance. Cleared only by a forced close.
            singleton = this;
            RelativeLayout total = (RelativeLayout) findViewById(R.id.layoutTotal);
            setTitle(R.string.winad_title);
            total.removeView(getButtonClose());
            total.removeView(getButtonMaximize());
            total.removeView(getButtonMinimize());
            forceClose = false;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            p.setMargins(0, 0, 0, 0);
            Button btn = new Button(context);
            btn.setPadding(0, 0, 0, 0);
            btn.setText(R.string.winad_button);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (btn.getTextSize() * 0.5));
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before close() so the override actually closes the window after starting
                    // AboutActivity.
                    forceClose = true;
                    Intent about = new Intent(DesktopActivity.activity, AboutActivity.class);
                    DesktopActivity.activity.startActivity(about);
                    close();
                }
            });
            _layoutapp.addView(btn, p);
        }
    }

    /**
     * Display ad if the interval has passed, there's an internet connection and it's not displaying already;
     * close a displayed ad when the connection is lost
     */
    public static void showAd(){
        // With no window open, a new one is created only once AD_INTERVAL ms have passed since
        // lastCloseMilli and the network is available.
        if (WinAd.singleton == null){
            if (System.currentTimeMillis() - lastCloseMilli >= AD_INTERVAL){
                if (ConnectionUtilities.isNetworkAvailable()) {
                    // new Handler() needs a Looper on the calling thread. The window itself is
                    // created on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DesktopActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WinAd temp = new WinAd(DesktopActivity.activity);
                                    DesktopActivity.addWindow(temp, 0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
                                }
                            });
                        }
                    }, 1);
                }
            }
        }else{
            // With a window open and the network lost, it is force-closed after 100 ms.
            if (!ConnectionUtilities.isNetworkAvailable()){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DesktopActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WinAd.singleton.forceClose = true;
                                WinAd.singleton.close();
                            }
                        });
                    }
                },100);
            }
        }
    }

    @Override
    public void close() {
        // Without forceClose this is a no-op, so ordinary close requests leave the window open. A
        // real close restarts the interval: the next ad is due AD_INTERVAL ms later.
        if (forceClose){
            singleton = null;
            lastCloseMilli = System.currentTimeMillis();
            super.close();
        }
    }

    /**
     * Maximize is disabled.
     */
    @Override
    public void maximize() {
    }

    @Override
    public void minimize(boolean animation) {
        // Restores itself 100 ms after minimizing, so the window stays on screen.
        super.minimize(animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isMinimized())
                    minimizeRestore(false);
            }
        }, 100);
    }
}
