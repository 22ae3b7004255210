/*
 * Checks a first start on empty storage. It stores the default user "User", creates that user's
 * Desktop and AppData/Local folders, and sets the user-folder path. It applies the default window
 * and font colors, shows the taskbar with its clock and start button, and lists the one file
 * placed on the desktop beforehand as the only icon.
 */
package com.zalrenix.launcherwin;

import android.graphics.Color;

import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelPersonalization;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        Host.storage();
    }

    @Test
    public void startStoresUserMakesFoldersAndShowsDesktop() throws Exception {
        // Written before the start so the first desktop load already finds it.
        Host.write(new File(Host.desktopFolder(), "readme.txt"), "hi");

        DesktopActivity activity = Host.start();

        DbDesktop db = new DbDesktop(activity);
        assertEquals("User", db.getUsernames().get(0));
        db.close();
        assertEquals("User", DesktopActivity.getUserLogged());
        assertTrue(new File(Host.STORAGE, "Windroid/Users/User/Desktop").isDirectory());
        assertTrue(new File(Host.STORAGE, "Windroid/Users/User/AppData/Local").isDirectory());
        // The user-folder path is absolute and rooted in the test storage.
        assertEquals(new File(Host.STORAGE, "Windroid/Users/User").getAbsolutePath(), FilesUtilities.PATH_USERFOLDER);
        assertEquals(Color.rgb(77, 162, 232), Window.primaryColor);
        assertEquals(Color.WHITE, ControlPanelPersonalization.colorFont);
        // The default white font color reaches the icon labels.
        assertEquals(Color.WHITE, Host.desktopIcons().get(0).getTextView().getCurrentTextColor());
        assertNotNull(Taskbar.taskbar.getParent());
        assertTrue(Taskbar.taskbar.findViewById(R.id.taskbar_clock).isShown());
        assertTrue(Taskbar.taskbar._btn.isShown());
        assertEquals(1, Host.desktopIcons().size());
        assertEquals("readme.txt", Host.desktopIcons().get(0).getLabel());
    }
}
