/*
 * Toggles the window-manager taskbar with vertical swipes, using fractions of the window height
 * from its WindowManager params. It declines every event while the bar's params are AbsoluteLayout
 * params. With a 100 px window, a hidden bar tracks only presses below y=90 and shows on release
 * at or above 50. A visible bar tracks presses below y=10 and hides on release at or below 50.
 */
package com.zalrenix.launcherwin.component.taskbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

public class TaskbarOnSwipeTouchListenerWindowManager implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The cast below requires WindowManager params, so the AbsoluteLayout case is declined
            // before it.
            if (Taskbar.taskbar.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) return false;
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) Taskbar.taskbar.getLayoutParams();
            if (Taskbar.taskbar.isHide()) {
                if (event.getY() > (layoutParams.height * 0.9))
                    ret = true;
                else ret = false;
            } else {
                if (event.getY() > (layoutParams.height * 0.1))
                    ret = true;
                else ret = false;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Taskbar.taskbar.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) return false;
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) Taskbar.taskbar.getLayoutParams();
            // A release in the upper half shows a hidden bar, and a release in the lower half
            // hides a visible one; other releases return false.
            if (Taskbar.taskbar.isHide()) {
                if (event.getY() > (layoutParams.height * 0.5))
                    ret = false;
                else Taskbar.taskbar.show();
            } else {
                if (event.getY() < (layoutParams.height * 0.5))
                    ret = false;
                else Taskbar.taskbar.hide();
            }
        }
        return ret;
    }
}
