/*
 * Toggles an embedded taskbar with vertical swipes measured against half its height. If the bar
 * has no parent it is re-added to DesktopActivity.totalLayout first. Returning false from
 * ACTION_DOWN declines the gesture, so the later ACTION_UP never reaches this listener.
 */
package com.zalrenix.launcherwin.component.taskbar;

import android.view.MotionEvent;
import android.view.View;

import com.zalrenix.launcherwin.DesktopActivity;

public class TaskbarOnSwipeTouchListenerRelativeLayout implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = true;
        if (v.getParent() == null)
            DesktopActivity.totalLayout.addView(v);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Taskbar taskbar = (Taskbar) v;
            // Integer division happens before the float conversion, so a 45 px bar gives mid 22. A
            // hidden bar accepts only presses in the lower half, and a visible bar only presses in
            // the upper half.
            float mid = taskbar.getTaskbarHeight() / 2;
            if ((event.getY() < mid && taskbar.isHide()) || (event.getY() > mid && !taskbar.isHide()))
                ret = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Taskbar taskbar = (Taskbar) v;
            float mid = taskbar.getTaskbarHeight() / 2;
            // Together with the down check this makes an upward swipe show a hidden bar and a
            // downward swipe hide a visible one; a release on the wrong side is declined.
            if ((event.getY() < mid && !taskbar.isHide()) || (event.getY() > mid && taskbar.isHide()))
                ret = false;
            else {
                if (taskbar.isHide()) {
                    taskbar.show();
                } else {
                    taskbar.hide();
                }
            }
        }
        return ret;
    }
}
