/*
 * Lets the user move, resize and maximize a floating window by touch, working directly on the
 * WindowManager layout params of the view it is attached to, so that view must be a Window added
 * through the window manager. ACTION_DOWN records the grab offset and picks one gesture into
 * _action. ACTION_MOVE applies that gesture through updateViewLayout. ACTION_UP counts taps for a
 * double-tap toggle of maximize. The fields carry this state from one event to the next, so a
 * listener instance tracks the gestures of one window.
 */
package com.zalrenix.launcherwin.component.window;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.zalrenix.launcherwin.DesktopActivity;

final public class WindowOnTouchListenerWindowManager implements View.OnTouchListener {

    /**
     * Gesture picked on the last ACTION_DOWN and used by every ACTION_MOVE until the next press.
     */
    private int _action;
    /**
     * Offset of the finger from the window origin at the press, in raw screen pixels, so a drag
     * keeps the grabbed point under the finger.
     */
    private int _x;
    private int _y;
    /**
     * Time of the last unpaired ACTION_UP in milliseconds; 0 means no first tap is pending.
     */
    private long _lastClick = 0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams)view.getLayoutParams();
        Window window = (Window)view;

        // A window with an open modal child can't be moved, resized or maximized.
        if (window.getModalFather() != null)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // For example, a press at raw x 300 on a window at x 100 gives 200; moving to raw
                // x 350 then places the window at 150.
                _x = Math.round(event.getRawX() - params.x);
                _y = Math.round(event.getRawY() - params.y);
                window.bringToFront();
                // Reset on each press, so a maximized window keeps 0 and moves neither drag nor
                // resize it.
                _action = 0;
                // 10 = drag by title bar; 1 = resize right edge, 2 = bottom edge, 3 = corner
                if (!window.isMaximized()) {
                    if (event.getY() <= window.getApplicationLayout().getTop()){
                        _action = 10;}
                    else {
                        // Edge tests run only below the title bar and use view-local coordinates;
                        // the right edge adds 1 and the bottom adds 2, so a press within 5 pixels
                        // of both gives 3.
                        if (event.getX() >= window.getApplicationLayout().getRight() - 5) {
                                _action++;}
                        if (event.getY() >= window.getApplicationLayout().getBottom() - 5) {
                            _action += 2;}
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                long instante = System.currentTimeMillis();
                // Every ACTION_UP counts, including the end of a drag or resize, and the gap is
                // measured from one release to the next.
                if (instante - _lastClick <= ViewConfiguration.getDoubleTapTimeout()) {
                    if (window.isMaximized())
                        window.maximizeRestore();
                    else
                        window.maximize();
                    // Cleared so a third quick tap starts a new pair instead of toggling back.
                    _lastClick = 0;
                } else {
                    _lastClick = instante;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (_action == 10) {
                    int x = Math.round(event.getRawX() - _x);
                    int y = Math.round(event.getRawY() - _y);

                    params.x = x;
                    params.y = y;
                    try {
                        DesktopActivity.windowManager.updateViewLayout(window, params);
                    } catch (Exception ex) {

                    }

                } else {
                    // A non-sizeable window returns false here, leaving the move unconsumed; with
                    // _action 0 a sizeable one just consumes it.
                    if (window.getSizeable()) {
                        if (_action == 1) {
                            // The local x is the distance from the window's left edge, so it
                            // becomes the new width; with a minimum of 200 on a 1080-pixel screen,
                            // x 150 is ignored and x 600 sets width 600.
                            int x = (int)event.getX();
                            int widthScreen = view.getContext().getResources().getDisplayMetrics().widthPixels;

                            if (x >= window.getMinimumWidth() && x <= widthScreen) {
                                params.width = x;
                                try {
                                    DesktopActivity.windowManager.updateViewLayout(window, params);
                                } catch (Exception ex) {

                                }
                            }
                        } else {
                            if (_action == 2) {
                                int y = (int)event.getY();
                                int heigthScreen = view.getContext().getResources().getDisplayMetrics().heightPixels;

                                if (y >= window.getMinimumHeight() && y <= heigthScreen) {
                                    params.height = y;

                                    try {
                                        DesktopActivity.windowManager.updateViewLayout(window, params);
                                    } catch (Exception ex) {

                                    }
                                }
                            } else {
                                if (_action == 3) {
                                    // Each axis is checked on its own, so a drag past the screen
                                    // on one axis still resizes the other; the layout is updated
                                    // only if at least one axis changed.
                                    boolean changed = false;
                                    DisplayMetrics screen = view.getContext().getResources().getDisplayMetrics();
                                    int widthScreen = screen.widthPixels;
                                    int heigthScreen = screen.heightPixels;
                                    int x = (int)event.getX();
                                    if (x >= window.getMinimumWidth() && x <= widthScreen) {
                                        params.width = x;
                                        changed = true;
                                    }
                                    int y= (int)event.getY();
                                    if (y >= window.getMinimumHeight() && y <= heigthScreen) {
                                        params.height = y;
                                        changed = true;
                                    }

                                    if (changed) {
                                        try {
                                            DesktopActivity.windowManager.updateViewLayout(window, params);
                                        } catch (Exception ex) {

                                        }
                                    }
                                }
                            }
                        }
                    } else
                        return false;
                }
                break;
        }

        return true;
    }
}
