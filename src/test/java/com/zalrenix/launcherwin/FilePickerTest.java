/*
 * Drives the FilePicker that Notepad opens from its File menu, for both Save and Open. The picker
 * is modal over Notepad and lists folders plus the files that match the filter. It closes only on
 * a valid choice or on Cancel, and leaves its result in getDialogResult. The tests check the
 * picker's contents, whether it is still in Window.openedWindows, the files under storage and the
 * text in Notepad.
 */
package com.zalrenix.launcherwin;

import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenix.launcherwin.component.filepicker.FilePicker;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.notepad.Notepad;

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

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    @Before
    public void setUp() throws Exception {
        // old.txt and pic.png sit at the storage root, so the filter can be seen keeping one and
        // hiding the other.
        Host.storage();
        Host.write(new File(Host.STORAGE, "old.txt"), "old");
        Host.write(new File(Host.STORAGE, "pic.png"), "png");
        Host.start();
    }

    /** Opens Notepad's File menu and picks an item. */
    static void fileMenu(Notepad notepad, String item) {
        // A down touch alone on the File label opens the menu; no up event is sent.
        Host.touch(Host.find(notepad, TextView.class, "File"), MotionEvent.ACTION_DOWN, 5, 5);
        Host.menu(item);
        Host.idle(100);
    }

    static FilePicker picker() {
        // The newest open FilePicker, or null when none is open.
        return Host.window(FilePicker.class);
    }

    static void choose(FilePicker picker, String name, String button) {
        // The name is typed first and the button is then found by its text prefix and clicked, so
        // "Save" and "Open" pick the dialog's own buttons.
        Host.find(picker, EditText.class, null).setText(name);
        Host.find(picker, Button.class, button).performClick();
        Host.idle(100);
    }

    @Test
    public void notepadPickerFiltersAddsExtensionAsksBeforeOverwritingAndCancels() throws Exception {
        Notepad notepad = (Notepad) WinProgramInfo.executeApplication("Notepad", null);
        notepad.setText("first");

        // Save: only .txt files are listed, and the extension is added to a bare name.
        fileMenu(notepad, "Save");
        FilePicker picker = picker();
        // The picker is Notepad's modal father, so Notepad is blocked while it is open.
        assertSame(picker, notepad.getModalFather());
        assertNotNull(Host.find(picker.getApplicationLayout(), Icon.class, "old.txt"));
        assertNull(Host.find(picker.getApplicationLayout(), Icon.class, "pic.png"));
        // Folders such as Windroid stay listed, even though the .txt filter hides pic.png.
        assertNotNull(Host.find(picker.getApplicationLayout(), Icon.class, "Windroid"));
        choose(picker, "memo", "Save");
        assertEquals(DialogResult.OK, picker.getDialogResult());
        // The bare name "memo" is saved as memo.txt with Notepad's current text.
        assertEquals("first", Host.read(new File(Host.STORAGE, "memo.txt")));

        // Saving over an existing file asks first, also when named without its extension; No
        // keeps the picker open.
        notepad.setText("second");
        fileMenu(notepad, "Save");
        picker = picker();
        // "memo" becomes memo.txt, which now exists, so the overwrite question appears before
        // anything is written.
        choose(picker, "memo", "Save");
        Msgbox ask = Host.window(Msgbox.class);
        assertNotNull(Host.find(ask, TextView.class, "The file already exists"));
        Host.find(ask, Button.class, "No").performClick();
        Host.idle(100);
        // Answering No leaves the picker open for another name, and the file keeps "first".
        assertTrue(Window.openedWindows.contains(picker));
        choose(picker, "memo.txt", "Save");
        Host.find(Host.window(Msgbox.class), Button.class, "Yes").performClick();
        Host.idle(100);
        // Yes closes the picker and overwrites memo.txt with "second".
        assertFalse(Window.openedWindows.contains(picker));
        assertEquals("second", Host.read(new File(Host.STORAGE, "memo.txt")));

        // Open needs an existing file; a tap on a file fills in its name.
        fileMenu(notepad, "Open");
        picker = picker();
        // No missing.txt exists, so Open does nothing and the picker stays open.
        choose(picker, "missing.txt", "Open");
        assertTrue(Window.openedWindows.contains(picker));
        Host.tap(Host.find(picker.getApplicationLayout(), Icon.class, "old.txt"));
        // A single tap on a file copies its name into the picker's name field.
        assertEquals("old.txt", picker.getFileName());
        Host.find(picker, Button.class, "Open").performClick();
        Host.idle(100);
        assertEquals("old", Host.find(notepad.getApplicationLayout(), EditText.class, null).getText().toString());

        // Cancel reports cancel and changes nothing.
        fileMenu(notepad, "Open");
        picker = picker();
        // A name is typed before Cancel to show that even an existing file is not opened.
        Host.find(picker, EditText.class, null).setText("memo.txt");
        Host.find(picker, Button.class, "Cancel").performClick();
        Host.idle(100);
        assertEquals(DialogResult.CANCEL, picker.getDialogResult());
        assertEquals("old", Host.find(notepad.getApplicationLayout(), EditText.class, null).getText().toString());
    }
}
