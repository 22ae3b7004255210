/*
 * Drives Notepad through its File and Format menus and the shared file picker: saving typed text,
 * opening a file with mixed line endings, toggling word wrap, and exiting. On exit with unsaved
 * changes a message box asks first. No closes without writing, while Yes keeps the window open
 * until the picker saves, then closes it.
 */
package com.zalrenix.launcherwin;

import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenix.launcherwin.component.menustrip.MenuStrip;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.notepad.Notepad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotepadTest {
    @Before
    public void setUp() throws Exception {
        Host.storage();
        // One CRLF and one LF line ending, written before the launcher starts.
        Host.write(new File(Host.STORAGE, "crlf.txt"), "a\r\nb\n");
        Host.start();
    }

    private static EditText editor(Notepad notepad) {
        return Host.find(notepad.getApplicationLayout(), EditText.class, null);
    }

    private static Notepad openNotepad() {
        return (Notepad) WinProgramInfo.executeApplication("Notepad", null);
    }

    @Test
    public void notepadEditsOpensSavesWrapsAndAsksOnExit() throws Exception {
        Notepad notepad = openNotepad();
        editor(notepad).setText("Dear diary");

        FilePickerTest.fileMenu(notepad, "Save");
        // The typed name gets .txt appended, as the read below shows.
        FilePickerTest.choose(FilePickerTest.picker(), "diary", "Save");
        assertEquals("Dear diary", Host.read(new File(Host.STORAGE, "diary.txt")));

        FilePickerTest.fileMenu(notepad, "Open");
        FilePickerTest.choose(FilePickerTest.picker(), "crlf.txt", "Open");
        // The carriage return is dropped and the trailing newline does not survive: "a\r\nb\n"
        // reads back as "a\nb".
        assertEquals("a\nb", editor(notepad).getText().toString());

        // Word wrap is on at first; the Format menu turns it off and on.
        Host.touch(Host.find(notepad, TextView.class, "Format"), MotionEvent.ACTION_DOWN, 5, 5);
        // The check mark shows that wrap is on; choosing the item turns wrap off, which shows as
        // horizontal scrolling.
        Host.menu("Word wrap √");
        assertTrue(editor(notepad).getHorizontallyScrolling());
        Host.touch(Host.find(notepad, TextView.class, "Format"), MotionEvent.ACTION_DOWN, 5, 5);
        Host.menu("Word wrap");
        assertFalse(editor(notepad).getHorizontallyScrolling());

        // A strip laid out with an id keeps it.
        MenuStrip strip = new MenuStrip(DesktopActivity.activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@+id/layoutApp").build());
        assertEquals(R.id.layoutApp, strip.getId());

        // Nothing changed since the file was opened: Exit closes at once.
        FilePickerTest.fileMenu(notepad, "Exit");
        assertFalse(Window.openedWindows.contains(notepad));
    }

    @Test
    public void exitWithChangesAsksAndSavesOrDropsThem() throws Exception {
        Notepad notepad = openNotepad();
        editor(notepad).setText("draft");
        FilePickerTest.fileMenu(notepad, "Exit");
        Msgbox ask = Host.window(Msgbox.class);
        assertNotNull(Host.find(ask, TextView.class, "Do you want to save"));
        Host.find(ask, Button.class, "No").performClick();
        Host.idle(100);
        assertFalse(Window.openedWindows.contains(notepad));
        // Storage still holds two entries, so no draft file was written.
        assertEquals(2, Host.STORAGE.list().length);

        notepad = openNotepad();
        editor(notepad).setText("keep");
        // The close button leads to the same save prompt as File > Exit.
        notepad.getButtonClose().performClick();
        Host.find(Host.window(Msgbox.class), Button.class, "Yes").performClick();
        Host.idle(100);
        // After Yes the window stays open while the picker waits for a name; it closes only once
        // the save completes.
        assertTrue(Window.openedWindows.contains(notepad));
        FilePickerTest.choose(FilePickerTest.picker(), "kept", "Save");
        assertEquals("keep", Host.read(new File(Host.STORAGE, "kept.txt")));
        assertFalse(Window.openedWindows.contains(notepad));
    }
}
