/*
 * Robolectric tests that drive the desktop's widget flow from start to finish. A long press on the
 * desktop opens a menu; "Add widget" starts a picker, and the test binds a provider to the
 * picker's id on the shadow AppWidgetManager before handing the result back. Each test then checks
 * where the WidgetHost lands in widgetLayout and whether a row for that id exists in
 * tblDesktopWidget. After every Host.start the test reads DesktopActivity's static fields again,
 * so it always sees the current activity's layout.
 */
package com.zalrenix.launcherwin;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.zalrenix.launcherwin.component.widget.WidgetHost;
import com.zalrenix.launcherwin.component.widget.WidgetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private DesktopActivity activity;

    @Before
    public void setUp() {
        Host.storage();
        activity = Host.start();
    }

    /**
     * Minimum width is fixed at 100. The configure flag decides whether a setup activity is
     * declared, and the first test expects that activity to hold back placement until its result
     * arrives.
     */
    private static AppWidgetProviderInfo provider(int minHeight, boolean configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Clock");
        info.configure = configure ? new ComponentName("com.example.clock", "com.example.clock.Setup") : null;
        info.minWidth = 100;
        info.minHeight = minHeight;
        return info;
    }

    /** Add widget from the desktop menu; the host's picker binds the provider to the new id. */
    private int pick(AppWidgetProviderInfo info) {
        Host.longPress(DesktopActivity.desktop, 200, 300);
        Host.menu("Add widget");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The same id read here, or -1 if the picker intent carries none, is registered and sent
        // back in the result.
        int id = picker.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // Provider info is registered before the result is delivered, so the id already has info
        // when the activity handles it.
        shadowOf(AppWidgetManager.getInstance(activity)).putWidgetInfo(id, info);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        return id;
    }

    private static WidgetHost widget() {
        // The last child is taken as the most recently added widget.
        return (WidgetHost) DesktopActivity.widgetLayout.getChildAt(DesktopActivity.widgetLayout.getChildCount() - 1);
    }

    private static String bounds(WidgetHost widget) {
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) widget.getLayoutParams();
        return p.x + "," + p.y + " " + p.width + "x" + p.height;
    }

    private static int stored(int id) {
        DbDesktop db = new DbDesktop(DesktopActivity.activity);
        // Only the row count is used: 1 means the widget is stored and 0 means it was removed.
        int count = db.getReadableDatabase().rawQuery("SELECT * FROM tblDesktopWidget WHERE widgetid = ?", new String[]{String.valueOf(id)}).getCount();
        db.close();
        return count;
    }

    @Test
    public void widgetIsConfiguredPlacedRestoredMovedResizedAndRemoved() {
        int id = pick(provider(40, true));
        Intent configure = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.getAction());
        // While configuration is pending, no widget is placed yet.
        assertEquals(0, DesktopActivity.widgetLayout.getChildCount());
        shadowOf(activity).receiveResult(configure, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The minimum height of 40 is raised to 75, and the widget lands at 50,50.
        assertEquals("50,50 100x75", bounds(widget()));
        assertEquals(id, widget().getAppWidgetId());
        assertEquals(1, stored(id));

        // A new start puts it back 30 s later.
        activity = Host.start();
        // A fresh start shows no widget at once; it appears only after 30000 ms of idling.
        assertEquals(0, DesktopActivity.widgetLayout.getChildCount());
        Host.idle(30000);
        WidgetHost widget = widget();
        assertEquals("50,50 100x75", bounds(widget));

        // A short tap leaves it as it is; a long press starts edit mode: a drag moves it, the
        // size button resizes it.
        Host.touch(widget, MotionEvent.ACTION_DOWN, 40, 40);
        Host.touch(widget, MotionEvent.ACTION_UP, 40, 40);
        Host.idle(1000);
        // A tap without a pause shows no Size button, so edit mode has not started.
        assertNull(Host.find(widget, Button.class, "Size"));
        Host.touch(widget, MotionEvent.ACTION_DOWN, 40, 40);
        // Holding down for 1000 ms before release counts as the long press that enters edit mode.
        Host.idle(1000);
        Host.touch(widget, MotionEvent.ACTION_UP, 40, 40);
        Host.touch(widget, MotionEvent.ACTION_DOWN, 40, 40);
        // Moving from 40,40 to 60,50 shifts the widget by 20,10, so 50,50 becomes 70,60.
        Host.touch(widget, MotionEvent.ACTION_MOVE, 60, 50);
        // Past the screen's edge it stays, and is stored, where the last move left it.
        Host.touch(widget, MotionEvent.ACTION_MOVE, 3000, 40);
        Host.touch(widget, MotionEvent.ACTION_UP, 3000, 40);
        assertEquals("70,60 100x75", bounds(widget));
        Host.find(widget, Button.class, "Size").performClick();
        // The resulting 150x120 equals the last touch point, not the old 100x75 plus the 60,50
        // drag.
        Host.touch(widget, MotionEvent.ACTION_DOWN, 90, 70);
        Host.touch(widget, MotionEvent.ACTION_MOVE, 150, 120);
        Host.touch(widget, MotionEvent.ACTION_UP, 150, 120);
        assertEquals("70,60 150x120", bounds(widget));

        // The moved and resized bounds come back after another restart.
        activity = Host.start();
        Host.idle(30000);
        assertEquals("70,60 150x120", bounds(widget()));

        widget = widget();
        Host.longPress(widget, 40, 40);
        // Removal must clear the layout, the database row and the open-widget list.
        Host.find(widget, Button.class, "X").performClick();
        assertEquals(0, DesktopActivity.widgetLayout.getChildCount());
        assertEquals(0, stored(id));
        assertFalse(WidgetManager.widgetsOpenned.contains(widget));
    }

    @Test
    public void widgetWithoutSetupIsPlacedAtOnceNoLowerThan75dp() {
        // A minimum height of 120 is above 75 and is kept; the next widget's 40 is raised to 75.
        pick(provider(120, false));
        assertEquals("50,50 100x120", bounds(widget()));
        pick(provider(40, false));
        assertEquals("50,50 100x75", bounds(widget()));
        assertNotNull(widget().getAppWidgetInfo());
    }
}
