/*
 * Shows a calendar in the bottom-right corner, above the taskbar, on a full-size backdrop that
 * closes it when tapped. The static singleton is set at the end of a successful init and cleared
 * by close. Taskbar's clock handler checks it so that only one calendar opens at a time. close
 * detaches the view from either kind of host, a view hierarchy or the window manager.
 */
package com.zalrenix.launcherwin.component.taskbar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.RelativeLayout;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.component.window.Window;

public class TaskbarCalendar extends RelativeLayout implements View.OnClickListener {
    public TaskbarCalendar(Context context) {
        super(context);
        init(context);
    }

    public TaskbarCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskbarCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sizes the calendar to 220 dp rounded to pixels, with a height of 80% of that; at density 2
     * this gives 440 by 352. The bottom margin equals the taskbar height so the calendar clears
     * the bar. If any step throws, the error is logged and singleton is not set.
     */
    private void init(Context context)
    {
        try {
            this.setId(1234);
            this.setOnClickListener(this);
            CalendarView calendar = new CalendarView(context);
            calendar.setId(1654);
            GradientDrawable border = new GradientDrawable();
            border.setColor(0xFFEBEBEB); //light grey background
            border.setStroke(7, Window.primaryColor); //border in the window primary color
            // setBackground needs API 16, so older releases use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                calendar.setBackgroundDrawable(border);
            } else {
                calendar.setBackground(border);
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int px = (int) (220 * metrics.density + 0.5f);
            int py = (int)(px * 0.80);
            LayoutParams p = new LayoutParams(px, py);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p.bottomMargin = Taskbar.taskbar.getTaskbarHeight();
            this.addView(calendar, p);
            singleton = this;
        }
        catch (Exception ex)
        {
            Log.e("TaskbarCalendar", "init: " +  ex.getMessage());
        }
    }

    /**
     * The listener is registered on the backdrop, so a tap there dismisses the calendar.
     */
    @Override
    public void onClick(View view) {
        close();
    }

    /**
     * Removes the children, then detaches from a ViewGroup parent directly, or through the window
     * manager when the parent is not a ViewGroup and the view is still attached. Window-manager
     * errors are logged, and singleton is cleared at the end so the clock can open a new calendar.
     */
    public void close()
    {
        this.removeAllViews();
        if (this.getParent() instanceof ViewGroup)
            ((ViewGroup)this.getParent()).removeView(this);
        else {
            if (this.getParent() != null)
                try {
                    DesktopActivity.windowManager.removeView(this);
                }
                catch (Exception ex)
                {
                    Log.e("TaskbarCalendar", "close: " + ex.getMessage());
                }
        }
        singleton = null;
    }

    public static TaskbarCalendar singleton = null;

    /**
     * Get the windows layout parameters when using it on WindowManager
     */
    public WindowManager.LayoutParams getNewWindowManagerLayoutParams() {
        DisplayMetrics metrics = this.getContext().getResources()
                .getDisplayMetrics();
        WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,//always above all
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE    //other apps can get focus
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL//touches outside go to the windows behind
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR//lay out inside the screen decorations
                , PixelFormat.TRANSLUCENT);
        // Top-right overlay spanning the screen width, with a height of the screen minus the bar
        // height plus 5 px.
        myParams.gravity = Gravity.RIGHT | Gravity.TOP;
        //screen height above the taskbar
        myParams.height = metrics.heightPixels - Taskbar.taskbar.getTaskbarHeight() + 5;
        //width of screen
        myParams.width = metrics.widthPixels;
        return myParams;
    }
}
