/*
 * Drives the launcher desktop as a user would, through the Host helpers, and checks both the
 * screen and what is kept behind it. Files and shortcut files are written into the Desktop folder
 * before the launcher starts, so the desktop loads them at start. Each test then taps,
 * long-presses or drags icons, picks context menu items and checks three things: the icons' cells
 * in the layout, the rows DbDesktop keeps for each file name, and the files on disk. Opening an
 * item is checked either by the window that appears or by the intent the activity recorded.
 */
package com.zalrenix.launcherwin;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelPersonalization;
import com.zalrenix.launcherwin.program.notepad.Notepad;
import com.zalrenix.launcherwin.program.winexplorer.WinExplorer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMimeTypeMap;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesktopTest {
    /**
     * Desktop folder under the emptied storage, made fresh in setUp for each test.
     */
    private File desktop;

    @Before
    public void setUp() {
        Host.storage();
        desktop = Host.desktopFolder();
    }

    /**
     * Returns the first desktop icon whose label matches exactly, or null, so tests can assert an
     * icon is gone.
     */
    private static Icon icon(String label) {
        for (Icon icon : Host.desktopIcons())
            if (icon.getLabel().equals(label))
                return icon;
        return null;
    }

    /**
     * Opens and closes its own DbDesktop on each call, so every read sees what the launcher stored
     * up to that point; null means the name has no row.
     */
    private static Point stored(String name) {
        DbDesktop db = new DbDesktop(DesktopActivity.activity);
        Point p = db.selectIcon(name);
        db.close();
        return p;
    }

    /**
     * Typing the text alone changes nothing; the IME done action commits the rename, and the idle
     * lets its follow-up work run before the caller checks.
     */
    private static void rename(Icon icon, String name) {
        icon.getTextView().setText(name);
        icon.getTextView().onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle(100);
    }

    @Test
    public void desktopShowsEachItemAtItsStoredPositionAndOpensIt() throws Exception {
        new File(desktop, "Photos").mkdirs();
        Host.write(new File(desktop, "notes.txt"), "text");
        // Shortcut files are plain text in [PATH], [LABEL], [TYPE] and [PARAMETERS] lines; below,
        // this one opens the Notepad window and the next one launches the installed package.
        Host.write(new File(desktop, "pad.lnk"), "[PATH]Notepad\n[LABEL]My notes\n[TYPE]10\n[PARAMETERS]");
        Host.write(new File(desktop, "app.lnk"), "[PATH]com.example.app\n[LABEL]Example\n[TYPE]11\n[PARAMETERS]");
        // Only notes.txt gets a row before start, so it must appear at (160, 80), while the other
        // three items are placed by the launcher.
        DbDesktop db = new DbDesktop(RuntimeEnvironment.getApplication());
        db.addIcon("notes.txt", 160, 80);
        db.close();
        DesktopActivity activity = Host.start();
        ShadowMimeTypeMap mime = shadowOf(android.webkit.MimeTypeMap.getSingleton());
        // The text/plain type asserted on the view intent comes from this mapping, which only has
        // to exist before the double tap.
        mime.addExtensionMimeTypeMapping("txt", "text/plain");
        ComponentName app = Host.installApp();

        // Four icons: the folder, the text file and the two shortcuts, which are found by their
        // [LABEL] and not by their file names.
        assertEquals(4, Host.desktopIcons().size());
        assertEquals(new Point(160, 80), Host.position(icon("notes.txt")));
        // Icons seen for the first time store the cell they were given.
        for (Icon icon : Host.desktopIcons())
            assertEquals(Host.position(icon), stored(new File(icon.getAbsolutePathFile()).getName()));
        assertNotNull(icon("My notes"));
        assertTrue(icon("My notes").isShortcut());
        // The badge is looked up before it is removed, so the test can check afterwards that it
        // was detached from its parent.
        View badge = icon("My notes").findViewById(111111);
        icon("My notes").removeShortcutImage();
        assertNull(badge.getParent());
        assertFalse(icon("My notes").hasShortcutImage());

        Host.doubleTap(icon("Photos"));
        Host.idle(100);
        WinExplorer explorer = Host.window(WinExplorer.class);
        assertEquals(new File(desktop, "Photos").getAbsolutePath(), explorer.getCurrentPath());

        Host.doubleTap(icon("notes.txt"));
        // getNextStartedActivity takes the recorded intent off the queue, so each check reads the
        // intent of the tap just made.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().endsWith("Desktop/notes.txt"));

        Host.doubleTap(icon("My notes"));
        assertNotNull(Host.window(Notepad.class));

        Host.doubleTap(icon("Example"));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(app, launch.getComponent());
    }

    @Test
    public void desktopMenuMakesFolderOpensWidgetPickerAndPersonalization() throws Exception {
        Host.write(new File(desktop, "a.txt"), "a");
        DesktopActivity activity = Host.start();

        // A long press on empty desktop space opens the desktop menu, and Host.menu clicks the
        // newest overlay item whose text starts with the given words.
        Host.longPress(DesktopActivity.desktop, 200, 300);
        Host.menu("New folder");
        assertTrue(new File(desktop, "New folder").isDirectory());
        Icon folder = icon("New folder");
        assertTrue(folder.getTextView().isClickable());
        // The new folder gets a row at the cell it was shown in, just as an icon seen at start
        // does.
        assertEquals(Host.position(folder), stored("New folder"));

        Host.longPress(DesktopActivity.desktop, 200, 300);
        Host.menu("Add widget");
        // The widget picker is started for a result, so it is read from the for-result queue, not
        // from getNextStartedActivity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());

        Host.longPress(DesktopActivity.desktop, 200, 300);
        Host.menu("Personalization");
        WinExplorer explorer = Host.window(WinExplorer.class);
        assertTrue(explorer.getSpecialLayout() instanceof ControlPanelPersonalization);
    }

    @Test
    public void iconMenuOpensDeletesAndRenames() throws Exception {
        new File(desktop, "Old").mkdirs();
        Host.write(new File(desktop, "a.txt"), "a");
        Host.write(new File(desktop, "b.txt"), "b");
        Host.write(new File(desktop, "pad.lnk"), "[PATH]Notepad\n[LABEL]Pad\n[TYPE]10\n[PARAMETERS]");
        Host.start();

        // A double tap held into a long press gives the menu; the next lone tap opens nothing.
        Host.tap(icon("Old"));
        Host.longPress(icon("Old"));
        Host.menu("Open");
        WinExplorer opened = Host.window(WinExplorer.class);
        assertEquals(new File(desktop, "Old").getAbsolutePath(), opened.getCurrentPath());
        // No second WinExplorer appears, so the window found is still the one opened from the
        // menu.
        Host.tap(icon("Old"));
        assertSame(opened, Host.window(WinExplorer.class));

        Host.longPress(icon("a.txt"));
        Host.menu("Rename");
        // b.txt already exists, so the rename is refused with an error box and the icon keeps the
        // label a.txt.
        rename(icon("a.txt"), "b.txt");
        Msgbox error = Host.window(Msgbox.class);
        assertNotNull(error);
        assertTrue(Host.find(error, android.widget.TextView.class, "A file or folder").isShown());
        assertEquals("a.txt", icon("a.txt").getLabel());
        // The box is dismissed here so that the next long press and menu reach the desktop.
        Host.find(error, android.widget.Button.class, "OK").performClick();

        Host.longPress(icon("a.txt"));
        Host.menu("Rename");
        rename(icon("a.txt"), "c.txt");
        assertTrue(new File(desktop, "c.txt").exists());
        assertFalse(new File(desktop, "a.txt").exists());
        // The rename carries the stored row over to the new name and leaves no row under the old
        // one.
        assertNotNull(stored("c.txt"));
        assertNull(stored("a.txt"));

        // The renamed icon is deleted under its new name, file and row.
        Host.longPress(icon("c.txt"));
        Host.menu("Delete");
        // Delete asks first, and only the Yes button removes the file and its row.
        Host.find(Host.window(Msgbox.class), android.widget.Button.class, "Yes").performClick();
        Host.idle(100);
        assertFalse(new File(desktop, "c.txt").exists());
        assertNull(stored("c.txt"));
        assertNull(icon("c.txt"));

        // A shortcut keeps its file; the label inside it is rewritten.
        Host.longPress(icon("Pad"));
        Host.menu("Rename");
        rename(icon("Pad"), "Writer");
        assertTrue(Host.read(new File(desktop, "pad.lnk")).contains("[LABEL]Writer"));
        assertTrue(Host.read(new File(desktop, "pad.lnk")).startsWith("[PATH]Notepad"));
    }

    /** Starts dragging an icon the way a finger does: hold, then leave the icon. */
    private static void drag(Icon icon) {
        Host.touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        // The finger is held for a second before it moves, so the press counts as a long press and
        // starts the drag.
        Host.idle(1000);
        // Moving to x = -30 takes the pointer outside the icon's left edge, 35 pixels from where
        // it went down.
        Host.touch(icon, MotionEvent.ACTION_MOVE, -30, 5);
    }

    /** Moves the dragged icon to a screen point and lets go there. */
    private static void drop(float x, float y) {
        // Once the drag has started, the move and release go to the window's decor view, not to
        // the icon.
        View decor = DesktopActivity.activity.getWindow().getDecorView();
        Host.touch(decor, MotionEvent.ACTION_MOVE, x, y);
        Host.touch(decor, MotionEvent.ACTION_UP, x, y);
        Host.idle(100);
    }

    @Test
    public void dragMovesIconsAndDropsShortcutsOnDesktopAndFolders() throws Exception {
        Host.write(new File(desktop, "a.txt"), "a");
        Host.write(new File(desktop, "b.txt"), "b");
        new File(desktop, "Docs").mkdirs();
        DbDesktop db = new DbDesktop(RuntimeEnvironment.getApplication());
        db.addIcon("a.txt", 0, 0);
        db.addIcon("b.txt", 80, 0);
        db.addIcon("Docs", 0, 160);
        db.close();
        Host.start();

        // a.txt lands on b.txt's cell and pushes b.txt down the column; both positions are stored.
        drag(icon("a.txt"));
        // The drop at (120, 40) is expected to land at (80, 0), b.txt's cell; b.txt then moves
        // down one 80-pixel step to (80, 80), and Docs at (0, 160) keeps its row.
        drop(120, 40);
        assertEquals(new Point(80, 0), Host.position(icon("a.txt")));
        assertEquals(new Point(80, 80), Host.position(icon("b.txt")));
        assertEquals(new Point(80, 0), stored("a.txt"));
        assertEquals(new Point(80, 80), stored("b.txt"));
        assertEquals(new Point(0, 160), stored("Docs"));

        // Notepad dragged out of the start menu becomes a shortcut on the desktop.
        DesktopActivity.taskbar._btn.performClick();
        Host.idle(100);
        Icon notepad = Host.find(com.zalrenix.launcherwin.component.taskbar.Taskbar.getTaskbarStart(), Icon.class, "Notepad");
        drag(notepad);
        drop(200, 300);
        Icon shortcut = icon("Notepad");
        assertTrue(shortcut.isShortcut());
        // The shortcut's .lnk name is not set by the test, so it is read back from the icon before
        // the file and its row are checked.
        File lnk = new File(shortcut.getAbsolutePathFile());
        assertTrue(Host.read(lnk).startsWith("[PATH]Notepad"));
        assertNotNull(stored(lnk.getName()));

        // b.txt dropped on an explorer showing Docs becomes a shortcut in Docs.
        Host.doubleTap(icon("Docs"));
        Host.idle(100);
        WinExplorer explorer = Host.window(WinExplorer.class);
        drag(icon("b.txt"));
        // The point (160, 220) is expected to be over the explorer opened on Docs; the drop makes
        // one .lnk there labelled b.txt, and the explorer lists it.
        drop(160, 220);
        String[] inDocs = new File(desktop, "Docs").list();
        assertEquals(1, inDocs.length);
        assertTrue(inDocs[0].endsWith(".lnk"));
        assertTrue(Host.read(new File(desktop, "Docs/" + inDocs[0])).contains("[LABEL]b.txt"));
        assertNotNull(Host.find(explorer, Icon.class, "b.txt"));
    }
}
