/*
 * Builds the desktop's bottom bar, which holds a start button, a row of per-window icons and a
 * clock. The newest instance is published through the static taskbar field so the static helpers
 * and other classes can reach it. The bar can sit inside the desktop view hierarchy or be added as
 * an overlay through the window manager, and most methods check whether getParent() is a ViewGroup
 * to pick matching layout parameters and auto-hide flag. Height is read from the desktop database
 * at construction and written back by setTaskbarHeight, which also resizes the button and every
 * window icon. show and hide slide the bar by its height, and each show restarts a delayed hide on
 * the shared handler when auto-hide applies.
 */
package com.zalrenix.launcherwin.component.taskbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.DigitalClock;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrenix.launcherwin.DbDesktop;
import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenu;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenuItem;
import com.zalrenix.launcherwin.component.contextmenu.IContextMenuItemAction;
import com.zalrenix.launcherwin.component.icon.DragDropManager;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.icon.IconEvents;
import com.zalrenix.launcherwin.component.icon.IconType;
import com.zalrenix.launcherwin.component.icon.IconTypeView;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelPersonalization;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelTaskbar;
import com.zalrenix.launcherwin.service.focusmanager.FocusManager;
import com.zalrenix.launcherwin.service.focusmanager.IFocusable;

/**
 * Taskbar is the main Taskbar management for the desktop
 */
public class Taskbar extends RelativeLayout implements IFocusable {
    /**
     * Applied by init to every new instance and by changeColor to the current one.
     */
    public static int colorBackground = Color.GRAY;
    /**
     * Assigned in init, so changeColor, changeColorFont and rotateTaskbar dereference null if no
     * Taskbar has been constructed yet.
     */
    public static Taskbar taskbar;//static link to own instance
    /**
     * The start-button listener creates a menu only while this is null, and isTaskbarStartVisible
     * reports whether it is set.
     */
    protected static TaskbarStart _taskbarstart;
    /**
     * Read when the bar is embedded in a view hierarchy; onTopAutoHide is the matching flag for
     * the window-manager overlay.
     */
    public static boolean autoHide = false;
    public static boolean onTop = false;
    public static boolean onTopAutoHide = false;
    private RelativeLayout _bar;
    private DigitalClock _clock;
    public ImageButton _btn;
    private LinearLayout _lyticons;
    private RelativeLayout _subtotal;
    private int height;
    /**
     * One handler shared by internalAutohide and cancelAutohide, so removeCallbacks on it drops
     * the pending hide.
     */
    final Handler handler = new Handler();
    Runnable autohideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Storing the color first means instances built later pick it up in init as well.
     */
    public static void changeColor(int c) {
        colorBackground = c;
        //update to taskbar background
        taskbar.findViewById(R.id.taskbar_container).setBackgroundColor(Taskbar.colorBackground);
    }

    /**
     * The color is not stored, so a later instance takes ControlPanelPersonalization.colorFont
     * instead.
     */
    public static void changeColorFont(int c) {
        DigitalClock cl = (DigitalClock) taskbar.findViewById(R.id.taskbar_clock);
        cl.setTextColor(c);
    }

    /**
     * Closes an open start menu and resets the bar width to the current display width in pixels.
     */
    public static void rotateTaskbar() {
        if (_taskbarstart != null)
            _taskbarstart.close();//close start menu
        //and fix the width in current orientation
        Context context = taskbar.getContext();
        // Falls back to the activity's contexts when the view has none, and returns without
        // changes if all of them are null.
        if (context == null) {
            context = DesktopActivity.activity.getApplicationContext();
            if (context == null) {
                context = DesktopActivity.activity.getBaseContext();
                if (context == null)
                    return;
            }
        }
        DisplayMetrics display = context.getResources()
                .getDisplayMetrics();
        // Embedded bars only need new RelativeLayout params, but an overlay must go through
        // updateViewLayout so the window manager applies the width.
        if (taskbar.getParent() instanceof ViewGroup) {
            RelativeLayout.LayoutParams llayout = (RelativeLayout.LayoutParams) taskbar.getLayoutParams();
            llayout.width = display.widthPixels;
            taskbar.setLayoutParams(llayout);
        } else {
            WindowManager.LayoutParams layout = (WindowManager.LayoutParams) taskbar.getLayoutParams();
            layout.width = display.widthPixels;
            DesktopActivity.windowManager.updateViewLayout(taskbar, layout);

        }
    }

    //constructors and controls
    public Taskbar(Context context) {
        super(context);
        init();
    }

    public Taskbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Taskbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public int getTaskbarHeight() {
        return height;
    }

    /**
     * Saves to the database and resizes in separate try blocks, so a database failure still
     * resizes the views. For newValue 48 the button becomes 48 by 60 (48 + 48/4) and each icon 48
     * by 57 (48 + 48/5, integer division).
     */
    public void setTaskbarHeight(int newValue) {
        height = newValue;
        //update db
        try {
            DbDesktop db = new DbDesktop(getContext());
            db.updateTaskbarSize(newValue);
            db.close();
        }
        catch (Exception ex) {
            Log.e("Taskbar", "setTaskbarHeight(1): " + ex.getMessage());
        }
        try {
            RelativeLayout.LayoutParams btnP = (RelativeLayout.LayoutParams) _btn.getLayoutParams();
            btnP.height = newValue;
            btnP.width = newValue + (newValue / 4);
            _btn.setLayoutParams(btnP);
            // Overlay case: the window itself is resized, and y is reset to 0 so it stays flush
            // with the bottom under the BOTTOM gravity from getNewWindowManagerLayoutParams.
            if (!(this.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) this.getLayoutParams();
                p.y = 0;
                p.height = newValue;
                DesktopActivity.windowManager.updateViewLayout(this, p);
            }
            int count = _lyticons.getChildCount();
            for (int i = 0; i < count; i++) {
                View icon = _lyticons.getChildAt(i);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) icon.getLayoutParams();
                param.height = newValue;
                param.width = newValue + (newValue / 5);
                icon.setLayoutParams(param);
            }
        } catch (Exception ex) {
            Log.e("Taskbar", "setTaskbarHeight: " + ex.getMessage());
        }
    }

    public static boolean isTaskbarStartVisible() {
        return _taskbarstart != null;
    }

    public static View getTaskbarStart() {
        return _taskbarstart;
    }

    /**
     * Inflates into this view, registers the static instance and reads the saved height, which
     * stays 0 if the read throws because that catch is empty. The button is then sized with width
     * = height + height/4, the same rule setTaskbarHeight uses.
     */
    private void init() {
        inflate(getContext(), R.layout.taskbar, this);
        taskbar = this;
        //taskbar height
        try {
            DbDesktop db = new DbDesktop(getContext());
            height = db.getTaskbarSize();
            db.close();
        } catch (Exception ex) {

        }
        _clock = (DigitalClock) findViewById(R.id.taskbar_clock);
        // Opens a calendar only when none is showing, because TaskbarCalendar.init sets the
        // singleton. It does so only from Honeycomb on, where CalendarView exists, and attaches
        // the calendar to the same kind of host as the bar.
        _clock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TaskbarCalendar.singleton == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        TaskbarCalendar calendar = new TaskbarCalendar(DesktopActivity.activity);
                        if (Taskbar.this.getParent() instanceof ViewGroup) {
                            DesktopActivity.windowLayout.addView(calendar,
                                    new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        } else{
                            DesktopActivity.windowManager.addView(calendar, calendar.getNewWindowManagerLayoutParams());
                        }
                    }
                }
            }
        });
        _bar = (RelativeLayout) findViewById(R.id.taskbar_container);
        _btn = (ImageButton) findViewById(R.id.taskbar_button);
        _btn.setOnClickListener(new OnClickTaskbarStartButtonListener());
        RelativeLayout.LayoutParams btnP = (RelativeLayout.LayoutParams) _btn.getLayoutParams();
        btnP.height = height;
        btnP.width = height + (height / 4);
        _btn.setLayoutParams(btnP);
        _lyticons = (LinearLayout) findViewById(R.id.taskbar_icons);
        // _bar and _subtotal refer to the same container, so show and hide only toggle the
        // container's visibility while the Taskbar view stays attached.
        _subtotal = (RelativeLayout) findViewById(R.id.taskbar_container);
        //update colors
        findViewById(R.id.taskbar_container).setBackgroundColor(Taskbar.colorBackground);
        _clock.setTextColor(ControlPanelPersonalization.colorFont);
        // Returning false leaves the touch unconsumed. onAttachedToWindow replaces this listener
        // with a swipe listener.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FocusManager.requestFocus((Taskbar) v);
                return false;
            }
        });
        //add button icon
        Bitmap icon = ControlPanelTaskbar.loadTaskbarIcon();
        if (icon != null) {
            _btn.setImageBitmap(icon);
        } else {
            _btn.setImageResource(R.mipmap.ic_launcher);
        }
    }

    /**
     * Requires an open start menu; with none, _taskbarstart is null.
     */
    public void closeTaskbarStart() {
        _taskbarstart.close();
    }

    //taskbar show/hide routines
    public void show() {
        // Slides up from one bar height below to its place over 250 ms, with the container visible
        // right away, then restarts the auto-hide timer.
        TranslateAnimation aniUp = new TranslateAnimation(1.0f, 1.0f, this.height, 0.0f);
        aniUp.setDuration(250);
        this.startAnimation(aniUp);
        this._subtotal.setVisibility(View.VISIBLE);
        startAutohide();
    }

    /**
     * Uses autoHide when embedded and onTopAutoHide when overlaid, matching the flag checks in
     * onAttachedToWindow.
     */
    public void startAutohide() {
        if (getParent() instanceof ViewGroup) {
            if (Taskbar.autoHide) {
                internalAutohide();
            }
        } else {
            if (Taskbar.onTopAutoHide) {
                internalAutohide();
            }
        }

    }

    private void internalAutohide() {
        // Hides 3 seconds after the last show, unless cancelled: an earlier pending hide is
        // dropped first.
        handler.removeCallbacks(autohideRunnable);
        handler.postDelayed(autohideRunnable, 3000);
    }

    public void cancelAutohide() {
        handler.removeCallbacks(autohideRunnable);
    }

    public void hide() {
        // Slides down by the bar height over 250 ms; the container becomes invisible after 200 ms
        // through a separate handler that cancelAutohide does not touch.
        TranslateAnimation aniDown = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.height);
        aniDown.setDuration(250);
        this.startAnimation(aniDown);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                _subtotal.setVisibility(View.INVISIBLE);
            }
        }, 200);
    }

    /**
     * Becomes true only once the delayed runnable in hide has made the container invisible, not
     * when the animation starts.
     */
    public boolean isHide() {
        return this._subtotal.getVisibility() != View.VISIBLE;
    }

    /**
     * Get the windows layout parameters when using it on WindowManager
     */
    public WindowManager.LayoutParams getNewWindowManagerLayoutParams() {
        // Overlay window anchored bottom-left, with the current bar height and the screen width
        // from DesktopActivity.ScreenSize.
        WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,//always above all
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE    //other apps can get focus
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL//touches outside go to the windows behind
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR//lay out inside the screen decorations
                , PixelFormat.TRANSLUCENT);
        myParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        //windows height as taskbar height
        myParams.height = this.height;
        //width of screen
        myParams.width = DesktopActivity.ScreenSize.x;
        return myParams;
    }

    /**
     * Get the windows layout parameters when using it on a RelativeLayout
     */
    public RelativeLayout.LayoutParams getNewRelativeLayoutParams() {
        // Pinned to the bottom.
        RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The value 1 acts as the true flag for this verb-only rule.
        rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        return rLParams;
    }

    /**
     * Adds a non-draggable, label-less icon tagged with its Window, which removeWindowIcon and
     * updateWindowIcon later find by identity. The icon is height + height/5 wide with a 1 px
     * margin on each side, the same size rule setTaskbarHeight reapplies.
     */
    public void addWindowIcon(Window win) {
        final Icon icon = new Icon(getContext(), IconTypeView.ICON_MEDIUM);
        icon.setBackgroundResource(R.drawable.taskbar_iconwindow_selector);
        icon.defineIntent(true, "", IconType.APP_INTERNAL, win.getClass().getSimpleName(), null);
        icon.setImage(win.getIcon());
        icon.dragEnable = false;
        icon.setTag(win);
        icon.setIconEvents(new IconEvents() {
            @Override
            public void IconRemove(Icon icon) {
            }

            @Override
            public void IconDown(Icon icon, MotionEvent e) {
                icon.setBackgroundResource(R.drawable.taskbar_iconwindow_selected);
            }

            @Override
            public void IconUp(Icon icon, MotionEvent e) {
                icon.setBackgroundResource(R.drawable.taskbar_iconwindow_shape);
            }

            @Override
            public void IconClick(Icon icon, MotionEvent e) {
                // Toggles the window: minimizes it if it has focus and is not minimized, otherwise
                // shows it.
                Window win = (Window) icon.getTag();
                if (FocusManager.getFocused() == win && !win.isMinimized())
                    win.minimize(true);
                else
                    win.show();
            }

            @Override
            public void IconDoubleClick(Icon icon, MotionEvent e) {
            }

            @Override
            public void IconLongClick(Icon icon, MotionEvent e) {
                // Opens a one-item menu at the screen coordinates of the touch; the item closes
                // the window read from the icon's tag when clicked.
                ContextMenu menu = new ContextMenu(DesktopActivity.activity);
                ContextMenuItem item = new ContextMenuItem(DesktopActivity.activity);
                menu.addMenuItem(item);
                item.setIcon(R.drawable.window_btn_close_pressed);
                item.setText(R.string.taskbar_icon_menu_close);
                item.setAction(new IContextMenuItemAction() {
                    @Override
                    public void ContextMenuItemClick(ContextMenuItem item) {
                        ((Window) icon.getTag()).close();
                    }
                });
                menu.show(e.getRawX(), e.getRawY());
            }

            @Override
            public void IconRenamed(Icon icon, String oldLabel, String newLabel) {
            }

            @Override
            public void IconStartDrag(Icon icon, MotionEvent e) {
            }
        });
        icon.findViewById(R.id.icon_label).setVisibility(View.GONE);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(this.height + (this.height / 5), this.height);
        param.rightMargin = 1;
        param.leftMargin = 1;
        _lyticons.addView(icon, param);
    }

    /**
     * Compares tags by reference and stops at the first match, so the loop never reads past the
     * shifted children after a removal.
     */
    public void removeWindowIcon(Window win) {
        int count = _lyticons.getChildCount();
        for (int i = 0; i < count; i++) {
            View icon = _lyticons.getChildAt(i);
            if (icon.getTag() == win) {
                _lyticons.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Uses the same reference lookup as removeWindowIcon and replaces only the image of the first
     * matching icon.
     */
    public void updateWindowIcon(Window win, Drawable draw) {
        int count = _lyticons.getChildCount();
        for (int i = 0; i < count; i++) {
            View icon = _lyticons.getChildAt(i);
            if (icon.getTag() == win) {
                Icon realIcon = (Icon) icon;
                realIcon.setImage(draw);
                break;
            }
        }
    }

    public int countWindowIcons() {
        return _lyticons.getChildCount();
    }

    /**
     * Installs the swipe listener for the current host and applies the matching auto-hide flag at
     * once: it hides a visible bar when the flag is on and shows a hidden one when it is off.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //attach different handlers for position
        if (getParent() instanceof ViewGroup) {
            this.setOnTouchListener(new TaskbarOnSwipeTouchListenerRelativeLayout());
            if (Taskbar.autoHide) {
                if (!isHide()) hide();
            } else {
                if (isHide()) show();
            }
        } else {
            this.setOnTouchListener(new TaskbarOnSwipeTouchListenerWindowManager());
            if (Taskbar.onTopAutoHide) {
                if (!isHide()) hide();
            } else {
                if (isHide()) show();
            }
        }
    }

    /**
     * Estimates the icons' right edge as the row's left edge plus the first icon's width times the
     * icon count, capped at the row's right edge. With the row at 60, 57 px icons and 3 icons the
     * edge is 231. A touch at x=200 skips requestFocus, while x=250 gives the taskbar focus. Both
     * paths run onTouchEvent and return false, so children still receive the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //interceptamos los eventos del taskbar para capturarlos (donde ponemos el focus, etc...)
        //captura el taskbar
        int x = (int) ev.getX();
        int li = _lyticons.getLeft();
        int ri = _lyticons.getWidth() + li;
        if (x >= li && x <= ri) {
            int countIcons = countWindowIcons();
            if (countIcons > 0) {
                li += _lyticons.getChildAt(0).getWidth() * countIcons;
                //if > than taskbar width, then, use taskbar width
                if (li > ri) li = ri;
                //if ( x < last icon of total icons with width) process here
                if (x <= li) {
                    this.onTouchEvent(ev);
                    return false;
                }
            }
        }
        FocusManager.requestFocus(this);
        this.onTouchEvent(ev);
        return false;
    }

    @Override
    public void focusGained() {
    }

    @Override
    public void focusLost() {
    }

    public void setButtonImage(@Nullable Bitmap image) {
        if (image == null)
            _btn.setImageResource(R.mipmap.ic_launcher);
        else
            _btn.setImageBitmap(image);
    }

    /**
     * Opens a start menu only when none is open and stops auto-hide first. Its bottom margin is
     * the bar height, so the menu sits above the bar. It is then sized to 60% of screen width and
     * 60% of screen height minus the bar in portrait, or 35% and 85% in landscape. On a 1080x1920
     * portrait screen with a 100 px bar that gives 648 by 1052.
     */
    private final class OnClickTaskbarStartButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (_taskbarstart == null) {
                //stop autohide while the start menu is open
                taskbar.cancelAutohide();
                _taskbarstart = new TaskbarStart(getContext());
                RelativeLayout.LayoutParams param;
                if (getParent() instanceof ViewGroup) {
                    param = (RelativeLayout.LayoutParams) _taskbarstart._all.getLayoutParams();
                    param.bottomMargin = DesktopActivity.taskbar.height;
                    _taskbarstart._all.setLayoutParams(param);
                    //added to desktop directly (fullscreen activity
                    DesktopActivity.windowLayout.addView(_taskbarstart,
                            _taskbarstart.getNewRelativeLayoutParams());
                } else {
                    param = (RelativeLayout.LayoutParams) _taskbarstart._all.getLayoutParams();
                    param.bottomMargin = DesktopActivity.taskbar.height;
                    _taskbarstart._all.setLayoutParams(param);
                    //added to a window
                    DesktopActivity.windowManager.addView(_taskbarstart,
                            _taskbarstart.getNewWindowManagerLayoutParams());
                }
                param = (RelativeLayout.LayoutParams) _taskbarstart._all.getLayoutParams();
                if (DesktopActivity.ScreenSize.x < DesktopActivity.ScreenSize.y) {
                    param.height = (int) (DesktopActivity.ScreenSize.y * 0.6 - height);
                    param.width = (int) (DesktopActivity.ScreenSize.x * 0.6);
                } else {
                    param.height = (int) (DesktopActivity.ScreenSize.y * 0.85 - height);
                    param.width = (int) (DesktopActivity.ScreenSize.x * 0.35);
                }
                _taskbarstart._all.setLayoutParams(param);
            }
        }
    }

    /**
     * Drop-zone callbacks that only log the coordinates of drops and zone crossings.
     */
    public DragDropManager.DropZoneListener dropEvents = new DragDropManager.DropZoneListener() {
        @Override
        public void OnDropped(View view, Icon dragInfo, int x, int y) {
            Log.v("Taskbar Drop time", String.valueOf(x) + " - " + String.valueOf(y));
        }

        @Override
        public void OnDragZoneLeft(View view, Icon dragInfo, int x, int y) {
            Log.v("Taskbar Zone Left", String.valueOf(x) + " - " + String.valueOf(y));
        }

        @Override
        public void OnDragZoneEntered(View view, Icon dragInfo, int x, int y) {
            Log.v("Taskbar Zone Enter", String.valueOf(x) + " - " + String.valueOf(y));
        }
    };
}
