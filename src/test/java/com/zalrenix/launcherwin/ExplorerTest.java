/*
 * Drives WinExplorer windows opened through WinProgramInfo. Folders are opened by double tap,
 * files by the view intent they start, and items are renamed and deleted from their context menus.
 * Every check reads the explorer's current path, the icons in its application layout, or files
 * under the test storage. One test runs the explorer on the Desktop folder and checks that the
 * desktop icons and their DbDesktop rows follow each rename and delete. Another checks that back
 * steps up one level, both for real folders and for the sp| control panel paths.
 */
package com.zalrenix.launcherwin;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.iconlayout.IconLayout;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.winexplorer.WinExplorer;
import com.zalrenix.launcherwin.service.focusmanager.FocusManager;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
    private File desktop;

    /**
     * Docs/a.txt sits at the storage root and d.txt on the Desktop; both exist before any test
     * starts the launcher.
     */
    @Before
    public void setUp() throws Exception {
        Host.storage();
        desktop = Host.desktopFolder();
        Host.write(new File(Host.STORAGE, "Docs/a.txt"), "a");
        Host.write(new File(desktop, "d.txt"), "d");
    }

    /**
     * The folder is passed as the program's only argument; the idle lets the listing, which
     * reaches the main looper, show up before items are searched.
     */
    private static WinExplorer open(String path) {
        WinExplorer explorer = (WinExplorer) WinProgramInfo.executeApplication("WinExplorer", new String[]{path});
        Host.idle(100);
        return explorer;
    }

    private static Icon item(WinExplorer explorer, String label) {
        // Searches only the explorer's content area, so title and toolbar text never match; null
        // when no item has that label.
        return Host.find(explorer.getApplicationLayout(), Icon.class, label);
    }

    private static void openItem(WinExplorer explorer, String label) {
        Host.doubleTap(item(explorer, label));
        Host.idle(100);
    }

    private static void back(WinExplorer explorer) {
        explorer.findViewById(R.id.winexplorer_btnback).performClick();
        Host.idle(100);
    }

    private static void rename(WinExplorer explorer, String from, String to) {
        Host.longPress(item(explorer, from));
        Host.menu("Rename");
        TextView label = item(explorer, from).getTextView();
        label.setText(to);
        label.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle(100);
    }

    private static void delete(WinExplorer explorer, String label) {
        Host.longPress(item(explorer, label));
        Host.menu("Delete");
        Host.find(Host.window(Msgbox.class), Button.class, "Yes").performClick();
        Host.idle(100);
    }

    /**
     * Takes the next recorded intent, checks it is a view intent and returns its data path, so
     * callers can check which file was opened.
     */
    private static String opened() {
        Intent view = shadowOf(DesktopActivity.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getData().getPath();
    }

    @Test
    public void explorerBrowsesOpensAndManagesFiles() throws Exception {
        Host.start();
        WinExplorer explorer = open(FilesUtilities.PATH_MYCOMPUTER);
        // On this host My computer lists Local disk but no External storage entry.
        assertNotNull(item(explorer, "Local disk"));
        assertNull(item(explorer, "External storage"));

        openItem(explorer, "Local disk");
        assertEquals(Host.STORAGE.getAbsolutePath(), explorer.getCurrentPath());
        openItem(explorer, "Docs");
        assertEquals(new File(Host.STORAGE, "Docs").getAbsolutePath(), explorer.getCurrentPath());
        openItem(explorer, "a.txt");
        assertTrue(opened().endsWith("Docs/a.txt"));
        // Docs is reached from My computer in two steps, so two backs return to PATH_MYCOMPUTER.
        back(explorer);
        back(explorer);
        assertEquals(FilesUtilities.PATH_MYCOMPUTER, explorer.getCurrentPath());
        assertNotNull(item(explorer, "Local disk"));

        explorer = open(new File(Host.STORAGE, "Docs").getAbsolutePath());
        // The long press goes to the icon layout itself at (170, 100), away from the listed items,
        // so the folder's own menu opens.
        Host.longPress(Host.find(explorer, IconLayout.class, null), 170, 100);
        Host.menu("New folder");
        assertTrue(new File(Host.STORAGE, "Docs/New folder").isDirectory());
        assertTrue(item(explorer, "New folder").getTextView().isClickable());
        Host.longPress(Host.find(explorer, IconLayout.class, null), 170, 100);
        Host.menu("New folder");
        // A second New folder in the same place gets the name "New folder (2)".
        assertTrue(new File(Host.STORAGE, "Docs/New folder (2)").isDirectory());

        // A renamed file opens under its new name.
        rename(explorer, "a.txt", "b.txt");
        assertTrue(new File(Host.STORAGE, "Docs/b.txt").exists());
        openItem(explorer, "b.txt");
        assertTrue(opened().endsWith("Docs/b.txt"));
        delete(explorer, "b.txt");
        assertFalse(new File(Host.STORAGE, "Docs/b.txt").exists());
        assertNull(item(explorer, "b.txt"));

        // A missing folder gives an error box modal to the explorer.
        WinExplorer missing = open(new File(Host.STORAGE, "Gone").getAbsolutePath());
        Msgbox error = Host.window(Msgbox.class);
        assertNotNull(Host.find(error, TextView.class, "The folder does not exist"));
        // The error box is the explorer's modal father, so it blocks the explorer until the box is
        // closed.
        assertSame(error, missing.getModalFather());
        // Closed while blocked, it lets go of the box, whose OK then hands it no focus.
        missing.close();
        assertNull(error.getModalChild());
        Host.find(error, Button.class, "OK").performClick();
        // Only a weaker claim is checked: focus does not go back to the closed explorer.
        assertFalse(FocusManager.getFocused() == missing);
    }

    @Test
    public void explorerOnTheDesktopFolderKeepsTheDesktopInStep() throws Exception {
        Host.start();
        // f.txt is written after start, so the desktop never shows it; that is why one icon is
        // left after the rename and none after the delete.
        Host.write(new File(desktop, "f.txt"), "f");
        WinExplorer explorer = open(desktop.getAbsolutePath());

        // A taken name gives an error box and the item keeps its name.
        rename(explorer, "d.txt", "f.txt");
        // The error box is closed with OK before the item's name is checked.
        Host.find(Host.window(Msgbox.class), Button.class, "OK").performClick();
        assertNotNull(item(explorer, "d.txt"));
        rename(explorer, "d.txt", "e.txt");
        assertTrue(new File(desktop, "e.txt").exists());
        assertNotNull(DesktopActivity.desktop.getIcon(new File(desktop, "e.txt").getAbsolutePath()));
        assertEquals("e.txt", Host.desktopIcons().get(0).getLabel());
        // One database stays open across the rename and the delete and is closed at the end.
        DbDesktop db = new DbDesktop(DesktopActivity.activity);
        assertNotNull(db.selectIcon("e.txt"));
        openItem(explorer, "e.txt");
        assertTrue(opened().endsWith("Desktop/e.txt"));

        delete(explorer, "e.txt");
        assertFalse(new File(desktop, "e.txt").exists());
        assertTrue(Host.desktopIcons().isEmpty());
        assertNull(db.selectIcon("e.txt"));
        db.close();
    }

    @Test
    public void backGoesUpOneLevelInFoldersAndTheControlPanel() {
        Host.start();
        WinExplorer explorer = open(new File(Host.STORAGE, "Docs").getAbsolutePath());
        back(explorer);
        assertEquals(Host.STORAGE.getAbsolutePath(), explorer.getCurrentPath());

        // Special paths use the sp| prefix; a control panel page shows a special layout instead of
        // an icon list.
        explorer = open("sp|controlpanel/users");
        assertNotNull(explorer.getSpecialLayout());
        back(explorer);
        assertEquals("sp|controlpanel", explorer.getCurrentPath());
        assertNull(explorer.getSpecialLayout());
        assertNotNull(item(explorer, "Screen locker"));
        // sp|controlpanel is the top level, so a second back stays there and still lists the Users
        // entry.
        back(explorer);
        assertEquals("sp|controlpanel", explorer.getCurrentPath());
        assertNotNull(item(explorer, "Users"));
    }
}
