/*
 * Builds the user-account page of the control panel, which shows the logged-in user's name and
 * picture. Editing the name or picking a picture only stages a change and enables Save. The picker
 * hands its path to loadNewImage, which keeps it in _newImagePath and shows a preview. Save hides
 * the keyboard, renames the user when the text differs from the current name, and stores a staged
 * picture as pick.png under AppData/Local. loadUserPick later reads that file back.
 */
package com.zalrenix.launcherwin.program.controlpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.filepicker.FilePicker;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.component.window.OnWindowClose;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ControlPanelUserAccount extends RelativeLayout {
    private ImageView picture;
    private TextView username;
    private Button btnSave;

    /**
     * Path of the picture picked but not yet saved. It is null when no picture change is pending,
     * and it is cleared after every save attempt.
     */
    private String _newImagePath;

    /**
     * Reads AppData/Local/pick.png under the user folder and scales it to 150x150. A missing file
     * or any exception while decoding or scaling gives null.
     */
    @Nullable
    public static Bitmap loadUserPick() {
        Bitmap bitmap = null;

        try{
            File path = new File(FilesUtilities.PATH_USERFOLDER, "AppData/Local/pick.png");
            if(path.exists()){
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(path.getAbsolutePath(), bmOptions);
                bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            }else{
                bitmap = null;
            }
        }catch(Exception e2){
            bitmap = null;
        }

        return bitmap;
    }

    public ControlPanelUserAccount(Context context) {
        super(context);
        init();
    }

    public ControlPanelUserAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ControlPanelUserAccount(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.ctrlpnl_useraccount, this);

        picture = (ImageView) findViewById(R.id.ctrlpnl_user_pick);
        username = (TextView) findViewById(R.id.ctrlpnl_user_name);
        btnSave = (Button) findViewById(R.id.ctrlpnl_user_save);

        // The name is filled in before the watcher is attached, so this initial text does not
        // enable Save.
        username.setText(DesktopActivity.getUserLogged());
        username.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit enables Save, even one that restores the original name. Save compares
                // the text again before renaming.
                btnSave.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Bitmap img = loadUserPick();
        if(img == null){
            picture.setBackgroundResource(R.drawable.userdefault_image);
        }else{
            picture.setImageBitmap(img);
        }

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FilePicker fp = FilePicker.showPicker((Window) ControlPanelUserAccount.this.getParent().getParent().getParent().getParent(),
                        false, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), new String[]{".jpg", ".jpeg", ".gif",".png", ".bmp"});
                fp.setOnCloseEvent(new OnWindowClose() {
                    @Override
                    public void onClose(Window win) {
                        if(fp.getDialogResult() == DialogResult.OK){
                            loadNewImage(fp.getFilePath());
                        }
                    }
                });
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden through the window token of the focused view. When
                // nothing has focus there is no token, so this step is skipped.
                View _view = DesktopActivity.activity.getCurrentFocus();

                if (_view != null) {
                    InputMethodManager imm = (InputMethodManager) DesktopActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
                }

                btnSave.setEnabled(false);

                // The user is renamed only when the text differs from the current name, so saving
                // just a new picture does not rename.
                if(!username.getText().toString().equals(DesktopActivity.getUserLogged())){

                    DesktopActivity.setUserNewName(username.getText().toString());
                }

                if(_newImagePath != null){
                    FileOutputStream out = null;
                    try {
                        // The stored picture is a 64x64 centre crop that overwrites pick.png.
                        // loadUserPick later scales it to 150x150. A file that can't be decoded
                        // leaves the stored picture as it was.
                        Bitmap bmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(_newImagePath), 64, 64);
                        if (bmp == null)
                            return;
                        picture.setImageBitmap(bmp);

                        out = new FileOutputStream(FilesUtilities.PATH_USERFOLDER + "/AppData/Local/pick.png", false);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }catch (Exception | OutOfMemoryError e){
                        e.printStackTrace();
                    }finally {
                        try {
                            if(out != null) out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // This runs on every path, including the early return for an undecodable
                        // file, so a failed picture is dropped and the next Save does not retry
                        // it.
                        _newImagePath = null;
                    }
                }
            }
        });
    }

    /**
     * The path is recorded before decoding, so Save still uses it if the preview fails. The
     * preview is a 64x112 centre crop, while Save stores a 64x64 crop. On OutOfMemoryError a toast
     * appears and bmp stays null, which leaves the picture view empty.
     */
    public void loadNewImage(String path){
        _newImagePath = path;

        Bitmap bmp = null;

        try {
            bmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(_newImagePath), 64, 112);
        }catch(OutOfMemoryError e){
            Toast.makeText(DesktopActivity.activity, "Out of memory", Toast.LENGTH_SHORT).show();
        }

        picture.setImageBitmap(bmp);
        // Save is enabled even when the preview failed, because the path is still pending.
        btnSave.setEnabled(true);
    }
}
