/*
 * A full-screen transparent overlay, added through the window manager, that holds a vertical list
 * of ContextMenuItem rows at a touch position. show adds the overlay, places the list at the given
 * raw screen coordinates and records the menu in a static list of open menus. close takes it off
 * that list and removes it from the window manager, and any touch reaching the overlay itself
 * closes it. closeAllMenues closes every menu on the list.
 */
package com.zalrenix.launcherwin.component.contextmenu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.component.icon.Icon;

import java.util.ArrayList;
import java.util.List;

public class ContextMenu extends AbsoluteLayout {

    public Icon icon;

    /**
     * Shared by all instances; holds the menus whose overlays show has added and close has not yet
     * removed.
     */
    private static List<ContextMenu> openedMenues = new ArrayList<ContextMenu>();

    private ArrayList<ContextMenuItem> _items = new ArrayList<ContextMenuItem>();

    private LinearLayout _menu;

    public static void closeAllMenues() {

        try {
            // close() removes the menu from openedMenues, so iterate over a copy
            for (ContextMenu menu : new ArrayList<ContextMenu>(openedMenues)) {
                menu.close();
            }

        } catch (Exception ex) {

            String msg = ex.getMessage();

            // getMessage can be null, and a null log message is replaced by fallback text.
            if (msg == null)
                msg = "Excepcion con mensaje NULL";


            Log.e("ContextMenu-closeAllMen", msg);
        }
    }

    /**
     * Keeps the item both in the item list and as a child of the vertical menu layout, so it
     * appears in order of adding.
     */
    public void addMenuItem(ContextMenuItem item) {
        _items.add(item);
        _menu.addView(item);
    }

    public ContextMenu(Context context) {
        super(context);

        _menu = new LinearLayout(getContext());
        _menu.setOrientation(LinearLayout.VERTICAL);
    }

    public void show(float rawX, float rawY) {

        // Overlay window that neither takes focus nor blocks touches outside it, laid out in
        // screen coordinates.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Covers the whole screen so taps outside the menu land on this layout and close it.
        params.height = DesktopActivity.ScreenSize.y;
        params.width = DesktopActivity.ScreenSize.x;
        params.y = 0;
        params.x = 0;
        DesktopActivity.windowManager.addView(this, params);


        // Because the overlay starts at 0,0, raw touch coordinates map straight to the menu's
        // position; fractions are truncated.
        LayoutParams paramsMenu = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (int) rawX, (int) rawY);
        addView(_menu, paramsMenu);

        openedMenues.add(this);
    }

    public void close() {

        // Unregistered before removal, so a failing removeView, such as a second close or a close
        // before show, still leaves the list consistent and is only logged.
        openedMenues.remove(this);

        try {
            DesktopActivity.windowManager.removeView(this);
        } catch (Exception ex) {
            Log.e("ContextMenu", "close: " + ex.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches not consumed by a menu row reach here and dismiss the menu.
        close();
        return true;
    }
}
