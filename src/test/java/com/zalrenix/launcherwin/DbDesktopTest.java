/*
 * Checks, on a started launcher, that DbDesktop writes and reads back the three taskbar flags for
 * a user, and that the locker password can only be set, changed or cleared when the current one is
 * given.
 */
package com.zalrenix.launcherwin;

import com.zalrenix.launcherwin.component.taskbar.Taskbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbDesktopTest {
    @Test
    public void taskbarOptionsAreStoredAsBitsAndLockerPasswordNeedsTheOldOne() {
        Host.storage();
        Host.start();
        DbDesktop db = new DbDesktop(DesktopActivity.activity);

        db.updateTaskbar("User", true, false, true);
        // The static flags are set to the opposite of what was stored, so the asserts after
        // loadTaskbarValues can only pass if the values came from the database.
        Taskbar.autoHide = false;
        Taskbar.onTop = true;
        Taskbar.onTopAutoHide = false;
        db.loadTaskbarValues("User");
        assertTrue(Taskbar.autoHide);
        assertFalse(Taskbar.onTop);
        assertTrue(Taskbar.onTopAutoHide);
        db.updateTaskbar("User", false, true, false);
        db.loadTaskbarValues("User");
        assertFalse(Taskbar.autoHide);
        assertTrue(Taskbar.onTop);
        assertFalse(Taskbar.onTopAutoHide);

        assertFalse(db.hasLockerPassword());
        // With no password yet, a non-empty old value is refused, while an empty one sets "1234",
        // whose length is then reported as 4.
        assertFalse(db.changeLockerPassword("guess", "1234"));
        assertTrue(db.changeLockerPassword("", "1234"));
        assertEquals(4, db.getLockerPasswordLenght());
        // Once a password exists, the empty old value no longer works, and neither does a wrong
        // one.
        assertFalse(db.changeLockerPassword("", "5678"));
        assertFalse(db.changeLockerPassword("4321", "5678"));
        assertTrue(db.verifyLockerPassword("1234"));
        // An empty new password clears it, so hasLockerPassword is false again.
        assertTrue(db.changeLockerPassword("1234", ""));
        assertFalse(db.hasLockerPassword());
        db.close();
    }
}
