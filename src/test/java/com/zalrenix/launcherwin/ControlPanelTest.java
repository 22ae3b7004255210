/*
 * Robolectric tests of Control Panel's pages. Each page is reached by opening WinExplorer on the
 * special path sp|controlpanel and double tapping the page's icon. setUp puts a real PNG, a text
 * file and a JPEG-named text file into DCIM, so the file picker's image filter is checked every
 * time a picture is picked. Each test changes settings through the page's views and confirms the
 * effect in three places: static launcher state, the views that show it, and what DbDesktop reads
 * back. Covered are the user page, personalization colours and wallpaper, taskbar options and
 * size, the screen locker, and the colour picker's channels.
 */
package com.zalrenix.launcherwin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrenix.launcherwin.component.colorpicker.ColorPicker;
import com.zalrenix.launcherwin.component.filepicker.FilePicker;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.screenlocker.ScreenLocker;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelPersonalization;
import com.zalrenix.launcherwin.program.winexplorer.WinExplorer;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {
    @Before
    public void setUp() throws Exception {
        Host.storage();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Files.copy(new File("src/main/res/drawable/iexplorer.png").toPath(), new File(dcim, "photo.png").toPath());
        Host.write(new File(dcim, "notes.txt"), "not an image");
        // scan.jpeg holds text rather than image data, yet the picker lists it, so its filter goes
        // by file name and not content.
        Host.write(new File(dcim, "scan.jpeg"), "jpeg");
    }

    /** Opens Control Panel and double taps one of its pages. */
    static View page(String name) {
        WinExplorer explorer = (WinExplorer) WinProgramInfo.executeApplication("WinExplorer", new String[]{"sp|controlpanel"});
        Host.idle(100);
        Host.doubleTap(Host.find(explorer.getApplicationLayout(), Icon.class, name));
        Host.idle(100);
        // The page's views live in the explorer's special layout, so ids are looked up there.
        return explorer.getSpecialLayout();
    }

    /** Picks DCIM/photo.png in the open file picker, which lists images only. */
    static void pickPhoto() {
        Host.idle(100);
        FilePicker picker = Host.window(FilePicker.class);
        // The picker opens in DCIM, hides notes.txt, and lists both image names.
        assertTrue(picker.getCurrentPath().endsWith("DCIM"));
        assertEquals(null, Host.find(picker.getApplicationLayout(), Icon.class, "notes.txt"));
        assertNotNull(Host.find(picker.getApplicationLayout(), Icon.class, "scan.jpeg"));
        // A single tap selects the file and the Open button confirms it.
        Host.tap(Host.find(picker.getApplicationLayout(), Icon.class, "photo.png"));
        Host.find(picker, Button.class, "Open").performClick();
        Host.idle(100);
    }

    static void click(View page, int id) {
        page.findViewById(id).performClick();
        Host.idle(100);
    }

    @Test
    public void usersPageRenamesTheUserAndSavesAPicture() throws Exception {
        // Written before start so that, after the rename, the test can show the desktop file moved
        // with the user folder.
        Host.write(new File(Host.desktopFolder(), "d.txt"), "d");
        Host.start();
        View page = page("Users");

        ((EditText) page.findViewById(R.id.ctrlpnl_user_name)).setText("Ann");
        click(page, R.id.ctrlpnl_user_save);
        // Saving the name updates four places: the logged user, the first stored username, and the
        // folder, which moves from Windroid/Users/User to Windroid/Users/Ann. PATH_USERFOLDER and
        // the desktop icons' paths then point into the new folder.
        assertEquals("Ann", DesktopActivity.getUserLogged());
        DbDesktop db = new DbDesktop(DesktopActivity.activity);
        assertEquals("Ann", db.getUsernames().get(0));
        db.close();
        File ann = new File(Host.STORAGE, "Windroid/Users/Ann");
        assertTrue(new File(ann, "Desktop/d.txt").exists());
        assertFalse(new File(Host.STORAGE, "Windroid/Users/User").exists());
        assertEquals(ann.getAbsolutePath(), FilesUtilities.PATH_USERFOLDER);
        assertEquals(new File(ann, "Desktop/d.txt").getAbsolutePath(), Host.desktopIcons().get(0).getAbsolutePathFile());

        click(page, R.id.ctrlpnl_user_pick);
        pickPhoto();
        // A picked picture enables Save again; saving writes AppData/Local/pick.png in the user
        // folder.
        assertTrue(page.findViewById(R.id.ctrlpnl_user_save).isEnabled());
        click(page, R.id.ctrlpnl_user_save);
        assertTrue(new File(ann, "AppData/Local/pick.png").length() > 0);
        // The start button opens the start menu, whose user picture now holds a bitmap, as does
        // the locker's user image.
        Taskbar.taskbar._btn.performClick();
        Host.idle(100);
        ImageView userpic = (ImageView) Taskbar.getTaskbarStart().findViewById(R.id.taskbarstart_userpic);
        assertTrue(userpic.getDrawable() instanceof BitmapDrawable);
        DesktopActivity.activity.showLocker();
        assertTrue(((ImageView) DesktopActivity._locker.findViewById(R.id.locker_userimage)).getDrawable() instanceof BitmapDrawable);
    }

    private static ColorPicker pickColor(View page, int id, int color) {
        click(page, id);
        ColorPicker picker = Host.window(ColorPicker.class);
        ((SeekBar) picker.findViewById(R.id.colorpicker_red)).setProgress(Color.red(color));
        ((SeekBar) picker.findViewById(R.id.colorpicker_green)).setProgress(Color.green(color));
        ((SeekBar) picker.findViewById(R.id.colorpicker_blue)).setProgress(Color.blue(color));
        ((SeekBar) picker.findViewById(R.id.colorpicker_transp)).setProgress(Color.alpha(color));
        picker.findViewById(R.id.colorpicker_ok).performClick();
        Host.idle(100);
        return picker;
    }

    @Test
    public void personalizationChangesWallpaperWindowAndFontColours() throws Exception {
        Host.write(new File(Host.desktopFolder(), "d.txt"), "d");
        DesktopActivity activity = Host.start();
        View page = page("Personalization");

        click(page, R.id.ctrlpnl_per_wallpaper);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The wallpaper button starts a chooser wrapping an ACTION_SET_WALLPAPER intent rather
        // than picking a file itself.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        int green = Color.argb(255, 10, 200, 30);
        pickColor(page, R.id.ctrlpnl_per_changewincolor, green);
        // The window colour reaches Window.primaryColor, the taskbar background and the stored
        // window colour.
        assertEquals(green, Window.primaryColor);
        assertEquals(green, ((ColorDrawable) Taskbar.taskbar.findViewById(R.id.taskbar_container).getBackground()).getColor());
        DbDesktop db = new DbDesktop(activity);
        assertEquals(green, db.getWindowsColor());

        int red = Color.argb(255, 220, 20, 20);
        pickColor(page, R.id.ctrlpnl_per_changefont, red);
        // The font colour reaches the static field, open window titles, the taskbar clock, desktop
        // icon labels and the stored font colour.
        assertEquals(red, ControlPanelPersonalization.colorFont);
        assertEquals(red, Host.window(WinExplorer.class).getTextViewTitle().getCurrentTextColor());
        assertEquals(red, ((TextView) Taskbar.taskbar.findViewById(R.id.taskbar_clock)).getCurrentTextColor());
        assertEquals(red, Host.desktopIcons().get(0).getTextView().getCurrentTextColor());
        assertEquals(red, db.getFontColor());
        db.close();
    }

    @Test
    public void taskbarPageStoresOptionsSizeAndButtonImage() throws Exception {
        DesktopActivity activity = Host.start();
        View page = page("Taskbar");
        DbDesktop db = new DbDesktop(activity);

        CheckBox onTopAutohide = (CheckBox) page.findViewById(R.id.taskbarOntopAutohide);
        // "On top and auto-hide" stays disabled until "On top" is checked.
        assertFalse(onTopAutohide.isEnabled());
        ((CheckBox) page.findViewById(R.id.taskbarAutohide)).performClick();
        // The auto-hide flag is set at once, but the taskbar only hides after some idle time.
        assertTrue(Taskbar.autoHide);
        Host.idle(300);
        assertTrue(Taskbar.taskbar.isHide());
        ((CheckBox) page.findViewById(R.id.taskbarOnTop)).performClick();
        assertTrue(onTopAutohide.isEnabled());
        onTopAutohide.performClick();
        // Clearing the static flags and reloading them for user "User" proves all three were
        // stored, not just held in memory.
        Taskbar.autoHide = Taskbar.onTop = Taskbar.onTopAutoHide = false;
        db.loadTaskbarValues("User");
        assertTrue(Taskbar.autoHide && Taskbar.onTop && Taskbar.onTopAutoHide);
        // Opening the page again shows all three and keeps them.
        assertTrue(((CheckBox) page("Taskbar").findViewById(R.id.taskbarOntopAutohide)).isChecked());
        Taskbar.autoHide = Taskbar.onTop = Taskbar.onTopAutoHide = false;
        db.loadTaskbarValues("User");
        assertTrue(Taskbar.autoHide && Taskbar.onTop && Taskbar.onTopAutoHide);

        SeekBar size = (SeekBar) page.findViewById(R.id.taskbarSize);
        // A press and release at the far right of the SeekBar choose its largest size; the
        // resulting height, over 30, is also stored.
        Host.touch(size, android.view.MotionEvent.ACTION_DOWN, size.getWidth() - 1, size.getHeight() / 2f);
        Host.touch(size, android.view.MotionEvent.ACTION_UP, size.getWidth() - 1, size.getHeight() / 2f);
        int height = Taskbar.taskbar.getTaskbarHeight();
        assertTrue(height > 30);
        assertEquals(height, db.getTaskbarSize());
        db.close();

        click(page, R.id.taskbarImage);
        pickPhoto();
        // The chosen taskbar image is saved to AppData/Local/taskbar.png and shown as a bitmap on
        // the start button.
        assertTrue(new File(FilesUtilities.PATH_USERFOLDER, "AppData/Local/taskbar.png").length() > 0);
        assertTrue(Taskbar.taskbar._btn.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void lockerPageEnablesSetsPasswordAndBackground() throws Exception {
        DesktopActivity activity = Host.start();
        View page = page("Screen locker");
        View save = page.findViewById(R.id.ctrllocker_save);

        // Change password is disabled until the locker is enabled.
        assertFalse(page.findViewById(R.id.ctrllocker_changepassword).isEnabled());
        page.findViewById(R.id.ctrllocker_enabled).performClick();
        page.findViewById(R.id.ctrllocker_changepassword).performClick();
        ((EditText) page.findViewById(R.id.ctrllocker_password)).setText("12");
        ((EditText) page.findViewById(R.id.ctrllocker_repeatpassword)).setText("13");
        // With mismatched passwords "12" and "13", saving shows an error box and stores no
        // password.
        click(page, R.id.ctrllocker_save);
        Msgbox error = Host.window(Msgbox.class);
        assertNotNull(Host.find(error, TextView.class, "The passwords do not match"));
        Host.find(error, Button.class, "OK").performClick();
        DbDesktop db = new DbDesktop(activity);
        assertFalse(db.hasLockerPassword());

        ((EditText) page.findViewById(R.id.ctrllocker_repeatpassword)).setText("12");
        click(page, R.id.ctrllocker_save);
        // Matching passwords are saved: "12" verifies, the locker is enabled both in the database
        // and in ScreenLocker.isEnabled, and Save is disabled until something changes.
        assertTrue(db.verifyLockerPassword("12"));
        assertTrue(db.getLockerEnable());
        assertTrue(ScreenLocker.isEnabled);
        assertFalse(save.isEnabled());

        click(page, R.id.ctrllocker_image);
        pickPhoto();
        // A picked background enables Save again and is saved as AppData/Local/locker.png.
        assertTrue(save.isEnabled());
        click(page, R.id.ctrllocker_save);
        assertTrue(new File(FilesUtilities.PATH_USERFOLDER, "AppData/Local/locker.png").length() > 0);

        // With a password set, changing it needs the current one.
        page = page("Screen locker");
        assertEquals(View.VISIBLE, page.findViewById(R.id.ctrllocker_oldpassword).getVisibility());
        page.findViewById(R.id.ctrllocker_changepassword).performClick();
        ((EditText) page.findViewById(R.id.ctrllocker_oldpassword)).setText("99");
        ((EditText) page.findViewById(R.id.ctrllocker_password)).setText("34");
        ((EditText) page.findViewById(R.id.ctrllocker_repeatpassword)).setText("34");
        // The wrong current password "99" is refused, and the stored password stays "12".
        click(page, R.id.ctrllocker_save);
        assertNotNull(Host.find(Host.window(Msgbox.class), TextView.class, "The current password is wrong"));
        assertTrue(db.verifyLockerPassword("12"));
        db.close();
    }

    @Test
    public void colourPickerKeepsFourChannels() {
        Host.start();
        // The picker is shown modally over a Notepad window.
        ColorPicker picker = ColorPicker.showModal(WinProgramInfo.executeApplication("Notepad", null));
        int color = Color.argb(128, 1, 2, 3);
        // argb(128, 1, 2, 3) reads back unchanged with green at 2. Moving only blue to 255 gives
        // argb(128, 1, 2, 255), with the other three channels kept.
        picker.setColor(color);
        assertEquals(color, picker.getColor());
        assertEquals(2, ((SeekBar) picker.findViewById(R.id.colorpicker_green)).getProgress());
        ((SeekBar) picker.findViewById(R.id.colorpicker_blue)).setProgress(255);
        assertEquals(Color.argb(128, 1, 2, 255), picker.getColor());
        // Cancel leaves the dialog result as CANCEL.
        picker.findViewById(R.id.colorpicker_cancel).performClick();
        assertEquals(com.zalrenix.launcherwin.component.window.DialogResult.CANCEL, picker.getDialogResult());
    }
}
