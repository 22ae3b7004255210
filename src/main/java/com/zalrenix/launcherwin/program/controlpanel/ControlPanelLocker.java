/*
 * Control-panel page for the screen locker, covering whether it is on, a password change and the
 * lock-screen picture. init inflates the layout, loads the stored state from DbDesktop and wires
 * the listeners. Edits stay pending in the widgets and in _newImagePath until Save. Save checks
 * and stores the password first, then writes any new picture, then stores the enabled flag and
 * copies it into ScreenLocker.isEnabled. Dialogs are anchored on the Window four parents above
 * this view, so the page must sit at exactly that depth inside a Window.
 */
package com.zalrenix.launcherwin.program.controlpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenix.launcherwin.DbDesktop;
import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.filepicker.FilePicker;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.msgbox.MsgboxButtons;
import com.zalrenix.launcherwin.component.msgbox.MsgboxIcon;
import com.zalrenix.launcherwin.component.screenlocker.ScreenLocker;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.component.window.OnWindowClose;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import java.io.FileOutputStream;
import java.io.IOException;

public class ControlPanelLocker extends RelativeLayout {
    private CheckBox _enabled;
    private CheckBox _changepassword;
    private TextView _lbloldpassword;
    private EditText _oldpassword;
    private EditText _password;
    private EditText _repeatpassword;
    private ImageView _image;
    private Button _save;
    /**
     * Full path of a picked image awaiting Save; null when none is pending or after a save
     * attempt.
     */
    private String _newImagePath;

    public ControlPanelLocker(Context context) {
        super(context);

        init(context);
    }

    public ControlPanelLocker(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ControlPanelLocker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Every constructor ends here; the context argument is used only to open the database, while
     * the layout is inflated with getContext().
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.ctrlpnl_locker, this);

        _enabled = (CheckBox) findViewById(R.id.ctrllocker_enabled);
        _changepassword = (CheckBox) findViewById(R.id.ctrllocker_changepassword);
        _lbloldpassword = (TextView) findViewById(R.id.ctrllocker_lbloldpassword);
        _oldpassword = (EditText) findViewById(R.id.ctrllocker_oldpassword);
        _password = (EditText) findViewById(R.id.ctrllocker_password);
        _repeatpassword = (EditText) findViewById(R.id.ctrllocker_repeatpassword);
        _image = (ImageView) findViewById(R.id.ctrllocker_image);
        _save = (Button) findViewById(R.id.ctrllocker_save);

        _enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The password fields follow the change-password box rather than this one, and any
                // toggle enables Save.
                _changepassword.setEnabled(isChecked);
                _image.setEnabled(isChecked);
                _oldpassword.setEnabled(_changepassword.isChecked());
                _password.setEnabled(_changepassword.isChecked());
                _repeatpassword.setEnabled(_changepassword.isChecked());
                _save.setEnabled(true);
            }
        });

        DbDesktop db = new DbDesktop(context);
        // The listener is already attached, so checking the box here runs it and also enables
        // Save.
        if (db.getLockerEnable()) {
            _enabled.setChecked(true);
            _changepassword.setEnabled(true);
        }
        // Attached after the stored state is applied, so loading does not run it.
        _changepassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _oldpassword.setEnabled(isChecked);
                _password.setEnabled(isChecked);
                _repeatpassword.setEnabled(isChecked);
            }
        });

        // Hidden from the start when no password is stored; Save shows them again once one is
        // stored.
        if (!db.hasLockerPassword()) {
            _lbloldpassword.setVisibility(View.GONE);
            _oldpassword.setVisibility(View.GONE);
        }
        db.close();

        // Falls back to the bundled lock-screen image when no locker picture loads.
        Bitmap bmp = ScreenLocker.loadLockerPick();
        if (bmp != null)
            _image.setImageBitmap(bmp);
        else
            _image.setImageResource(R.drawable.lockscreen);

        _image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the DCIM folder, filtered to common image extensions, with the Window
                // four parents up as owner.
                final FilePicker fp = FilePicker.showPicker((Window)getParent().getParent().getParent().getParent(), false, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), new String[] {".jpg", ".jpeg", ".gif", ".png", ".bmp"});
                fp.setOnCloseEvent(new OnWindowClose() {
                    @Override
                    public void onClose(Window win) {
                        if (fp.getDialogResult() == DialogResult.OK) {
                            // Only recorded here; the picture itself is written when Save is
                            // pressed.
                            _newImagePath = fp.getFilePath();

                            Bitmap bmp = null;
                            try {
                                // A 64x112 preview only. If memory runs out, the preview is
                                // cleared, but the path stays set and Save still tries the
                                // full-size image.
                                bmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(_newImagePath), 64, 112);
                            } catch (OutOfMemoryError e) {
                                Toast.makeText(DesktopActivity.activity, "Out of memory", Toast.LENGTH_SHORT).show();
                            }
                            _image.setImageBitmap(bmp);
                            _save.setEnabled(true);
                        }
                    }
                });
            }
        });

        _save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DbDesktop db = new DbDesktop(getContext());

                // The password fields are ignored unless the change box is checked.
                if (_changepassword.isChecked()) {
                    // Checked before the database call, so a mismatch such as "abc" against "abd"
                    // stores nothing. Each early return closes the database and leaves the
                    // picture, the enabled flag and the Save button as they were.
                    if (!_password.getText().toString().equals(_repeatpassword.getText().toString())) {
                        Msgbox msg = new Msgbox(getContext());
                        msg.setStyle(getResources().getString(R.string.notmatchpassword), MsgboxButtons.OK, MsgboxIcon.ERROR);
                        Msgbox.showModal(msg, (Window) getParent().getParent().getParent().getParent());
                        db.close();
                        return;
                    }
                    // A false result is reported as a wrong password and ends the save the same
                    // way as a mismatch.
                    if (!db.changeLockerPassword(_oldpassword.getText().toString(), _password.getText().toString())) {
                        Msgbox msg = new Msgbox(getContext());
                        msg.setStyle(getResources().getString(R.string.wrongpassword), MsgboxButtons.OK, MsgboxIcon.ERROR);
                        Msgbox.showModal(msg, (Window) getParent().getParent().getParent().getParent());
                        db.close();
                        return;
                    }
                    // Unchecking runs its listener, which disables the password fields again. The
                    // old-password field is shown whenever a password is now stored.
                    _changepassword.setChecked(false);
                    _lbloldpassword.setVisibility(db.hasLockerPassword() ? View.VISIBLE : View.GONE);
                    _oldpassword.setVisibility(_lbloldpassword.getVisibility());
                }
                // Written after the password step, so a failed password check keeps the new
                // picture pending too.
                if (_newImagePath != null)
                    saveNewPicture();
                db.setLockerEnable(_enabled.isChecked());
                // Kept equal to the value just stored in the database.
                ScreenLocker.isEnabled = _enabled.isChecked();
                db.close();
                // Stays disabled until the next edit re-enables it.
                _save.setEnabled(false);
            }
        });
    }

    /**
     * Crops and scales the image to a square of the longer screen side, for example 1920x1920 on a
     * 1080x1920 screen, and writes it as a PNG. Failures are only logged, or shown when memory runs
     * out. The pending path is cleared either way, so a failed save is not retried.
     */
    private void saveNewPicture() {
        // The target side is the longer of the two screen dimensions.
        Point size = DesktopActivity.getSizeScreen();
        int max = Math.max(size.x, size.y);

        Bitmap bmp = null;
        try {
            bmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(_newImagePath), max, max);
        } catch (OutOfMemoryError e) {
            Toast.makeText(DesktopActivity.activity, "Out of memory", Toast.LENGTH_SHORT).show();
        }
        FileOutputStream fos = null;
        try {
            // Opened without append, so the previous locker image is replaced; an image that
            // could not be decoded leaves it as it was.
            if (bmp != null) {
                fos = new FileOutputStream(FilesUtilities.PATH_USERFOLDER + "/AppData/Local/locker.png", false);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the stream is released even when compress throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        _newImagePath = null;
    }
}
