/*
 * Handles touches for windows inside an AbsoluteLayout. A press above the content area drags the
 * window, and a press within 5 pixels of the content area's right or bottom edge resizes it. Two
 * releases within the double-tap timeout toggle maximize. ACTION_DOWN picks the gesture and stores
 * it as an action code, and the following ACTION_MOVE events apply it to the window's
 * AbsoluteLayout params.
 */
package com.zalrenix.launcherwin.component.window;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;

import com.zalrenix.launcherwin.component.taskbar.Taskbar;

public final class WindowOnTouchListenerAbsoluteLayout implements View.OnTouchListener{
    /**
     * Touch point of the last ACTION_DOWN, relative to the window.
     */
    private int _x ;
    private int _y;
    /**
     * Gesture chosen on ACTION_DOWN: 0 none, 1 width, 2 height, 3 both at the corner, 10 drag.
     */
    private int _action;
    /**
     * Time of the last single release; reset to 0 after a double tap so a third tap starts over.
     */
    private long _lastClick = 0;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        Window window = ((Window)view);
        View father = ((View)window.getParent());

        if(window.getModalFather() != null)
            return false; //Windows blocked by a modal window can't be moved, resized or maximized

        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                _x = (int) motionEvent.getX();
                _y = (int) motionEvent.getY();
                window.bringToFront();

                // Maximized windows keep code 0, so they can be neither dragged nor resized.
                _action = 0;
                if(!window.isMaximized()) {
                    if (_y <= window.getApplicationLayout().getTop()) { //Drag the window
                        _action = 10;
                        break;
                    }
                    // The edge checks add up: the right band gives 1 and the bottom band 2, so a
                    // press in the bottom-right corner gives 3.
                    if (_x >= window.getApplicationLayout().getRight() - 5)//x resize
                        _action += 1;

                    if (_y >= window.getApplicationLayout().getBottom() - 5) //y resize
                        _action += 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(_action == 10) {
                    // Shifts the window by how far the finger moved from its press point. For a
                    // window at x 100 pressed at 20, a move to 35 gives 115. The press point stays
                    // valid because the window moves with the finger.
                    int posX = params.x + (int) motionEvent.getX() - _x;
                    int posY = params.y + (int) motionEvent.getY() - _y;

                    // The close button's width is the margin kept on screen: x may not pass the
                    // parent width less it, and y must stay that far above the taskbar.
                    int min = window.getButtonClose().getLayoutParams().width;

                    if(posX <= father.getMeasuredWidth() - min)
                        params.x = posX;
                    if(posY > 0 && posY <= father.getMeasuredHeight() - Taskbar.taskbar.getTaskbarHeight() - min) //Don't allow you move the window behind the taskbar
                        params.y = posY;
                    view.setLayoutParams(params);
                } else if (window.getSizeable()) {
                    if (_action == 1) {
                        // Touch x is relative to the window's left edge, so it becomes the new
                        // width directly, kept between the minimum width and the parent's width.
                        int width = (int) motionEvent.getX();
                        if (width >= window.getMinimumWidth() && width <= father.getMeasuredWidth()) {
                            params.width = width;
                            view.setLayoutParams(params);
                        }
                    } else if (_action == 2) {
                        int height = (int) motionEvent.getY();
                        if (height >= window.getMinimumHeight() && height <= father.getMeasuredHeight()) {
                            params.height = height;
                            view.setLayoutParams(params);
                        }
                    } else if(_action == 3) {
                        // Each axis is checked on its own, so a corner resize still changes one
                        // dimension when the other is out of range.
                        boolean changed = false;
                        int width = (int) motionEvent.getX();
                        if (width >= window.getMinimumWidth() && width <= father.getMeasuredWidth()) {
                            params.width = width;
                            changed = true;
                        }
                        int height = (int) motionEvent.getY();
                        if (height >= window.getMinimumHeight() && height <= father.getMeasuredHeight()) {
                            params.height = height;
                            changed = true;
                        }
                        if(changed)
                            view.setLayoutParams(params);
                    }
                }
                else
                    return false;
                break;
            case MotionEvent.ACTION_UP:
                long instante = System.currentTimeMillis();
                // Any release, including the end of a drag, counts as a tap; two within the
                // double-tap timeout toggle maximize.
                if(instante - _lastClick <= ViewConfiguration.getDoubleTapTimeout()) {
                    if (window.isMaximized())
                        window.maximizeRestore();
                    else
                        window.maximize();

                    _lastClick = 0;
                    break;
                }
                else
                    _lastClick = instante;
        }
        return true;
    }
}
