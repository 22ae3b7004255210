/*
 * Callbacks set on an Icon with setIconEvents, covering press, release, click, long click, double
 * click, drag start, rename and removal, each receiving the icon involved.
 */
package com.zalrenix.launcherwin.component.icon;

import android.view.MotionEvent;

public interface IconEvents {
    void IconDown(Icon icon, final MotionEvent e);
    void IconUp(Icon icon, final MotionEvent e);
    void IconClick(Icon icon, final MotionEvent e);
    void IconLongClick(Icon icon, final MotionEvent e);
    void IconDoubleClick(Icon icon, final MotionEvent e);
    void IconStartDrag(Icon icon, final MotionEvent e);
    void IconRenamed(Icon icon, String oldText, String newText);
    void IconRemove(Icon icon);
}
