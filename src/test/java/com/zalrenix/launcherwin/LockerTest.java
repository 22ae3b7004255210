/*
 * Exercises the lock screen. With a password, the cover has to be slid well up and the exact
 * password typed, after which the locker hides and its static reference is later cleared. With no
 * password, the screen going off locks again and a slide alone unlocks. The second test checks
 * that pausing the activity starts the on-top service, which minimizes open windows and moves the
 * taskbar into its own window, and that resuming returns the taskbar to the desktop layout.
 * Settings go into the database before a restart so that the start reads them.
 */
package com.zalrenix.launcherwin;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.service.componentontop.ServiceComponentsOnTop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockerTest {
    @Before
    public void setUp() {
        Host.storage();
        Host.start();
    }

    /**
     * Both helpers read from the static locker, so they fail while it is null.
     */
    private static View cover() {
        return DesktopActivity._locker.findViewById(R.id.locker_cover);
    }

    private static EditText password() {
        return (EditText) DesktopActivity._locker.findViewById(R.id.locker_password);
    }

    /**
     * A 300 px upward drag (from y 400 to y 100), then 100 ms of idling so the cover can finish
     * moving.
     */
    private static void slideUp() {
        Host.touch(cover(), MotionEvent.ACTION_DOWN, 100, 400);
        Host.touch(cover(), MotionEvent.ACTION_MOVE, 100, 100);
        Host.touch(cover(), MotionEvent.ACTION_UP, 100, 100);
        Host.idle(100);
    }

    /**
     * The power manager is marked non-interactive only around the pause, so the pause sees the
     * screen off while the resume sees it on again.
     */
    private static void screenOff() {
        PowerManager pm = (PowerManager) DesktopActivity.activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        Host.controller.pause();
        shadowOf(pm).setIsInteractive(true);
        Host.controller.resume();
        Host.idle(100);
    }

    @Test
    public void lockerUnlocksWithTheRightPasswordOrBySlidingWithoutOne() {
        DbDesktop db = new DbDesktop(DesktopActivity.activity);
        db.setLockerEnable(true);
        db.changeLockerPassword("", "1234");
        db.close();

        Host.start();
        assertNotNull(DesktopActivity._locker);
        assertTrue(DesktopActivity._locker.isShown());
        assertEquals(View.VISIBLE, cover().getVisibility());

        // A short slide lets the cover fall back.
        Host.touch(cover(), MotionEvent.ACTION_DOWN, 100, 400);
        // Only 20 px of travel (400 to 380), too short to lift the cover.
        Host.touch(cover(), MotionEvent.ACTION_MOVE, 100, 380);
        Host.touch(cover(), MotionEvent.ACTION_UP, 100, 380);
        assertEquals(View.VISIBLE, cover().getVisibility());

        slideUp();
        assertEquals(View.INVISIBLE, cover().getVisibility());
        assertTrue(DesktopActivity._locker.isShown());

        // A wrong digit and a longer string both keep the locker up; only the exact password hides
        // it.
        password().setText("1235");
        assertTrue(DesktopActivity._locker.isShown());
        password().setText("12345");
        assertTrue(DesktopActivity._locker.isShown());
        password().setText("1234");
        assertFalse(DesktopActivity._locker.isShown());
        // The static field is cleared only some time after hiding, hence the 2 s idle.
        Host.idle(2000);
        assertNull(DesktopActivity._locker);

        // With no password, the screen going off locks and a slide unlocks.
        db = new DbDesktop(DesktopActivity.activity);
        assertTrue(db.changeLockerPassword("1234", ""));
        db.close();
        screenOff();
        assertTrue(DesktopActivity._locker.isShown());
        assertEquals(View.INVISIBLE, password().getVisibility());
        // Held locally because the unlock may clear the static reference before the check.
        View locker = DesktopActivity._locker;
        slideUp();
        assertFalse(locker.isShown());
    }

    @Test
    public void taskbarGoesOnTopWhenLeavingAndComesBack() {
        DbDesktop db = new DbDesktop(DesktopActivity.activity);
        db.updateTaskbar(DesktopActivity.getUserLogged(), false, true, false);
        db.close();
        Host.start();
        Window notepad = WinProgramInfo.executeApplication("Notepad", null);

        Host.controller.pause();
        // Pausing must have queued a start of the on-top service. Creating it by hand runs its
        // onCreate, which is what minimizes Notepad and lifts the taskbar here.
        Intent service = shadowOf(DesktopActivity.activity).getNextStartedService();
        assertEquals(ServiceComponentsOnTop.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ServiceComponentsOnTop.class, service).create();
        assertTrue(notepad.isMinimized());
        assertNotNull(Taskbar.taskbar.getParent());
        // A parent that is not a ViewGroup means the bar sits in its own window, not in the
        // desktop layout.
        assertFalse(Taskbar.taskbar.getParent() instanceof android.view.ViewGroup);
        assertTrue(Host.overlays().contains(Taskbar.taskbar));

        Host.controller.resume();
        Host.idle(100);
        assertTrue(Taskbar.taskbar.getParent() == DesktopActivity.totalLayout);
        assertFalse(Host.overlays().contains(Taskbar.taskbar));
        notepad.show();
        assertFalse(notepad.isMinimized());
    }
}
