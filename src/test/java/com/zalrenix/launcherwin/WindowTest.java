/*
 * Robolectric tests for launcher windows. Windows are opened through
 * WinProgramInfo.executeApplication, driven with Host touch helpers, and checked through their
 * AbsoluteLayout params and background colour. The first test covers dragging, edge resizing,
 * maximizing by button and by double tap, rotation, minimizing and closing. The second covers
 * focus colours, how focus is handed back when a window closes, and a modal Msgbox that blocks its
 * owner.
 */
package com.zalrenix.launcherwin;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.service.focusmanager.FocusManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    @Before
    public void setUp() {
        Host.storage();
        Host.start();
    }

    private static AbsoluteLayout.LayoutParams bounds(Window win) {
        return (AbsoluteLayout.LayoutParams) win.getLayoutParams();
    }

    private static String geometry(Window win) {
        AbsoluteLayout.LayoutParams p = bounds(win);
        return p.x + "," + p.y + " " + p.width + "x" + p.height;
    }

    private static int color(Window win) {
        return ((ColorDrawable) win.getBackground()).getColor();
    }

    /**
     * Each drag is one down, one move and one up, so the expected result is the total
     * displacement, followed by a short idle and Host.pause.
     */
    private static void drag(Window win, float fromX, float fromY, float toX, float toY) {
        Host.touch(win, MotionEvent.ACTION_DOWN, fromX, fromY);
        Host.touch(win, MotionEvent.ACTION_MOVE, toX, toY);
        Host.touch(win, MotionEvent.ACTION_UP, toX, toY);
        Host.idle(10);
        Host.pause();
    }

    @Test
    public void windowsMoveResizeMaximizeMinimizeCloseAndRotate() {
        Window win = WinProgramInfo.executeApplication("Notepad", null);
        // Starting geometry is read after a 100 ms idle, and every later expectation is stated
        // relative to these values.
        Host.idle(100);
        String start = geometry(win);
        AbsoluteLayout.LayoutParams p = bounds(win);
        int x = p.x, y = p.y, width = p.width, height = p.height;

        // Grabbing at 50,10 and moving by 20,20 shifts the position by 20,20 and leaves the size
        // as it was.
        drag(win, 50, 10, 70, 30);
        assertEquals((x + 20) + "," + (y + 20) + " " + width + "x" + height, geometry(win));

        int right = win.getApplicationLayout().getRight();
        // A touch 2 px past the right edge of the application layout resizes instead of moving;
        // ending at x 150 sets the width to 150 and keeps the position and height.
        drag(win, right + 2, 100, 150, 100);
        assertEquals((x + 20) + "," + (y + 20) + " 150x" + height, geometry(win));
        String moved = geometry(win);

        // Maximized, the window fills windowLayout's measured width and its height minus the
        // taskbar height; a second click restores the moved geometry.
        win.getButtonMaximize().performClick();
        int parentHeight = DesktopActivity.windowLayout.getMeasuredHeight();
        assertEquals("0,0 " + DesktopActivity.windowLayout.getMeasuredWidth() + "x"
                + (parentHeight - DesktopActivity.taskbar.getTaskbarHeight()), geometry(win));
        win.getButtonMaximize().performClick();
        assertEquals(moved, geometry(win));

        // A double tap toggles maximize in the same way as the button.
        Host.doubleTap(win);
        assertTrue(win.isMaximized());
        Host.doubleTap(win);
        assertEquals(moved, geometry(win));

        Configuration landscape = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // In landscape both the position and the size are transposed: x takes y+20, y takes x+20,
        // width takes the old height and height takes the old width of 150.
        Host.controller.configurationChange(landscape);
        assertEquals((y + 20) + "," + (x + 20) + " " + height + "x150", geometry(win));

        // A minimized window stays in openedWindows; only close removes it and detaches it from
        // its parent.
        win.getButtonMinimize().performClick();
        assertTrue(win.isMinimized());
        assertTrue(Window.openedWindows.contains(win));
        win.show();
        assertFalse(win.isMinimized());
        win.getButtonClose().performClick();
        assertFalse(Window.openedWindows.contains(win));
        assertNull(win.getParent());
        // Checks that the drags really changed the geometry, so the restore comparisons above are
        // meaningful.
        assertFalse(start.equals(moved));
    }

    @Test
    public void focusColoursWindowsAndModalDialogBlocksItsOwner() {
        Window first = WinProgramInfo.executeApplication("Notepad", null);
        Window second = WinProgramInfo.executeApplication("IExplorer", null);
        Host.idle(100);
        Host.tap(second);
        assertSame(second, FocusManager.getFocused());
        // The focused window uses primaryColor and every other window is light gray.
        assertEquals(Window.primaryColor, color(second));
        assertEquals(Color.LTGRAY, color(first));

        Host.tap(first);
        assertSame(first, FocusManager.getFocused());
        assertEquals(Window.primaryColor, color(first));
        assertEquals(Color.LTGRAY, color(second));

        // Closing the focused window hands focus back to the one before it.
        second.close();
        Host.tap(first);
        Window third = WinProgramInfo.executeApplication("IExplorer", null);
        Host.tap(third);
        // Focus was on first just before third opened, so closing third returns focus to first.
        third.close();
        assertSame(first, FocusManager.getFocused());
        // ... unless that one is minimized.
        Window fourth = WinProgramInfo.executeApplication("IExplorer", null);
        Host.tap(fourth);
        // First is minimized while fourth holds focus, so closing fifth hands focus to fourth
        // rather than first.
        first.minimize(true);
        Window fifth = WinProgramInfo.executeApplication("IExplorer", null);
        Host.tap(fifth);
        fifth.close();
        assertSame(fourth, FocusManager.getFocused());
        // Focus handed back leaves with its holder when that closes too.
        fourth.close();
        assertNull(FocusManager.getFocused());

        // A message box modal to the notepad takes its touches and focus; the notepad stays put.
        first.show();
        ((com.zalrenix.launcherwin.program.notepad.Notepad) first).setText("unsaved");
        first.close();
        Msgbox ask = Host.window(Msgbox.class);
        String before = geometry(first);
        // Neither the tap nor the drag on the owner moves it or takes focus away from the message
        // box.
        Host.tap(first);
        drag(first, 50, 10, 90, 50);
        assertEquals(before, geometry(first));
        assertSame(ask, FocusManager.getFocused());
        assertTrue(Window.openedWindows.contains(first));
    }
}
