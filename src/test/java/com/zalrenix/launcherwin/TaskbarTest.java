/*
 * Tests the start menu and the taskbar. The first test checks the program list and its order, that
 * each entry opens its window and closes the menu, that the all-apps view launches an installed
 * app, and that the user name opens the user-account panel. The second checks a window's taskbar
 * button: tap to minimize and restore, and long-press Close. It also checks the clock's calendar.
 * After a taskbar setting is stored and the launcher restarted, it checks that the bar starts
 * hidden and shows and hides by swipes and by timeout.
 */
package com.zalrenix.launcherwin;

import android.content.ComponentName;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.taskbar.TaskbarCalendar;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelUserAccount;
import com.zalrenix.launcherwin.program.iexplorer.IExplorer;
import com.zalrenix.launcherwin.program.multimediaplayer.MultimediaPlayer;
import com.zalrenix.launcherwin.program.notepad.Notepad;
import com.zalrenix.launcherwin.program.tinycamera.TinyCamera;
import com.zalrenix.launcherwin.program.winexplorer.WinExplorer;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskbarTest {
    @Before
    public void setUp() {
        Host.storage();
    }

    /**
     * Clicks the start button and returns the open start menu view; the static getter returns null
     * once the menu has closed.
     */
    private static View openStart() {
        Taskbar.taskbar._btn.performClick();
        Host.idle(100);
        return Taskbar.getTaskbarStart();
    }

    /** The start menu's icons, also those scrolled out of sight. */
    private static List<Icon> programs(View start) {
        ListView list = Host.find(start, ListView.class, null);
        List<Icon> icons = new ArrayList<>();
        // Read from the adapter because the ListView only has child views for the rows currently
        // laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            icons.add((Icon) list.getAdapter().getItem(i));
        return icons;
    }

    /**
     * Returns null when no entry has that label.
     */
    private static Icon program(View start, String label) {
        for (Icon icon : programs(start))
            if (icon.getLabel().equals(label))
                return icon;
        return null;
    }

    private static void launch(String label) {
        Host.tap(program(openStart(), label));
        Host.idle(100);
        // Launching from the menu must also close it.
        assertNull(Taskbar.getTaskbarStart());
    }

    @Test
    public void startMenuListsAndLaunchesProgramsAndApps() {
        DesktopActivity activity = Host.start();
        ComponentName app = Host.installApp();

        View start = openStart();
        List<String> labels = new ArrayList<>();
        for (Icon icon : programs(start))
            labels.add(icon.getLabel());
        assertEquals("[My Computer, IExplorer, Multimedia Player, Tiny Camera, Notepad, Control Panel]", labels.toString());
        // A click on the menu's outer area closes it without launching anything.
        Host.find(start, View.class, null).findViewById(R.id.taskbarstart_total).performClick();
        assertNull(Taskbar.getTaskbarStart());

        launch("My Computer");
        Host.idle(100);
        assertEquals(FilesUtilities.PATH_MYCOMPUTER, Host.window(WinExplorer.class).getCurrentPath());
        launch("IExplorer");
        assertNotNull(Host.window(IExplorer.class));
        launch("Multimedia Player");
        assertNotNull(Host.window(MultimediaPlayer.class));
        launch("Tiny Camera");
        assertNotNull(Host.window(TinyCamera.class));
        launch("Notepad");
        assertNotNull(Host.window(Notepad.class));
        launch("Control Panel");
        Host.idle(100);
        // Control Panel opens an explorer window whose current path is the special control-panel
        // value rather than a folder.
        assertEquals("sp|controlpanel", Host.window(WinExplorer.class).getCurrentPath());

        start = openStart();
        start.findViewById(R.id.taskbarstart_allapps).performClick();
        Host.idle(100);
        Icon example = null;
        // Installed apps are found by package name, which is held as the icon path.
        for (Icon icon : programs(start))
            if (icon.getIconPath().equals("com.example.app"))
                example = icon;
        Host.tap(example);
        // Tapping the app icon starts its activity rather than opening a window.
        assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());

        openStart().findViewById(R.id.taskbarstart_username).performClick();
        Host.idle(100);
        assertTrue(Host.window(WinExplorer.class).getSpecialLayout() instanceof ControlPanelUserAccount);
    }

    private static void swipe(boolean down) {
        // Both ends sit 2 px inside the bar: a down swipe runs from y 2 to the bottom, an up swipe
        // the reverse, both at x 150.
        int bottom = Taskbar.taskbar.getTaskbarHeight() - 2;
        Host.touch(Taskbar.taskbar, MotionEvent.ACTION_DOWN, 150, down ? 2 : bottom);
        Host.touch(Taskbar.taskbar, MotionEvent.ACTION_UP, 150, down ? bottom : 2);
    }

    @Test
    public void windowButtonsClockAndAutohide() {
        Host.start();
        Notepad notepad = (Notepad) com.zalrenix.launcherwin.program.WinProgramInfo.executeApplication("Notepad", null);
        assertEquals(1, Taskbar.taskbar.countWindowIcons());
        Icon button = Host.find(Taskbar.taskbar, Icon.class, null);
        // Each window button carries its window as its tag.
        assertSame(notepad, button.getTag());

        Host.tap(button);
        assertTrue(notepad.isMinimized());
        Host.idle(500);
        Host.tap(button);
        assertFalse(notepad.isMinimized());

        Host.longPress(button);
        Host.menu("Close");
        // Close from the button's menu leaves the Notepad object minimized and removes its button.
        assertTrue(notepad.isMinimized());
        assertEquals(0, Taskbar.taskbar.countWindowIcons());

        Taskbar.taskbar.findViewById(R.id.taskbar_clock).performClick();
        assertNotNull(TaskbarCalendar.singleton);
        // The calendar opens inside the window layout, and clicking it dismisses it and clears the
        // singleton.
        assertSame(DesktopActivity.windowLayout, TaskbarCalendar.singleton.getParent());
        TaskbarCalendar.singleton.performClick();
        assertNull(TaskbarCalendar.singleton);

        DbDesktop db = new DbDesktop(DesktopActivity.activity);
        db.updateTaskbar(DesktopActivity.getUserLogged(), true, false, false);
        db.close();
        Host.start();
        // The bar is hidden soon after the restart with the stored setting.
        Host.idle(300);
        assertTrue(Taskbar.taskbar.isHide());
        // A swipe up shows the bar; it hides again 3 s later, or at once with a swipe down.
        swipe(false);
        assertFalse(Taskbar.taskbar.isHide());
        // 3.5 s is past the 3 s delay.
        Host.idle(3500);
        assertTrue(Taskbar.taskbar.isHide());
        swipe(false);
        swipe(true);
        Host.idle(300);
        assertTrue(Taskbar.taskbar.isHide());
    }
}
