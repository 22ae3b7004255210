/*
 * Builds the taskbar page of the control panel, with three auto-hide checkboxes, a height seek bar
 * and a button for a custom taskbar image. Every checkbox change goes through CheckListener. It
 * copies all three boxes into Taskbar's static flags and into DbDesktop, then hides or shows the
 * taskbar. SizeListener maps seek bar steps to pixel heights in a straight line, and init uses the
 * inverse of that mapping to place the thumb. A picked image is cropped, applied to the button and
 * the taskbar, and saved as taskbar.png, which loadTaskbarIcon reads back. In init the listeners
 * are attached before the saved state is loaded into the controls, so that loading goes through
 * them.
 */
package com.zalrenix.launcherwin.program.controlpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zalrenix.launcherwin.DbDesktop;
import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.filepicker.FilePicker;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.component.window.OnWindowClose;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ControlPanelTaskbar extends RelativeLayout {
    private CheckBox ckAutohide;
    private CheckBox ckOnTop;
    private CheckBox ckOntopAutohide;
    private SeekBar skSize;
    private ImageButton btnImage;

    /**
     * The taskbar height, in dp, at seek bar progress 0. SizeListener converts it to pixels.
     */
    public static final int MIN_SIZE_DP = 20;

    /**
     * Reads AppData/Local/taskbar.png under the user folder and scales it to 64x64. A missing file
     * gives null, and so does any exception while decoding or scaling, so callers need to handle
     * only null.
     */
    @Nullable
    public static Bitmap loadTaskbarIcon() {
        Bitmap bitmap = null;

        try{
            File path = new File(FilesUtilities.PATH_USERFOLDER, "AppData/Local/taskbar.png");

            if(path.exists()){
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(path.getAbsolutePath(), bmOptions);
                bitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
            }else{
                bitmap = null;
            }
        }catch(Exception e2){
            bitmap = null;
        }

        return bitmap;
    }

    public ControlPanelTaskbar(Context context) {
        super(context);
        init();
    }

    public ControlPanelTaskbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ControlPanelTaskbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        inflate(getContext(), R.layout.ctrlpnl_taskbar, this);

        ckAutohide = (CheckBox) findViewById(R.id.taskbarAutohide);
        ckOnTop = (CheckBox) findViewById(R.id.taskbarOnTop);
        ckOntopAutohide = (CheckBox) findViewById(R.id.taskbarOntopAutohide);
        skSize = (SeekBar) findViewById(R.id.taskbarSize);
        btnImage = (ImageButton) findViewById(R.id.taskbarImage);

        CheckListener ckListener = new CheckListener();
        ckAutohide.setOnCheckedChangeListener(ckListener);
        ckOnTop.setOnCheckedChangeListener(ckListener);
        ckOntopAutohide.setOnCheckedChangeListener(ckListener);

        ControlPanelTaskbar.SizeListener sizeListener = new ControlPanelTaskbar.SizeListener();
        skSize.setOnSeekBarChangeListener(sizeListener);

        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens in the public DCIM folder, lists only the five image
                // extensions, and is owned by the fourth ancestor window.
                final FilePicker fp = FilePicker.showPicker((Window) ControlPanelTaskbar.this.getParent().getParent().getParent().getParent(),
                        false, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), new String[]{".jpg", ".jpeg", ".gif", ".png", ".bmp"});
                fp.setOnCloseEvent(new OnWindowClose() {
                    @Override
                    public void onClose(Window win) {
                        if(fp.getDialogResult() == DialogResult.OK){
                            FileOutputStream out = null;

                            try {
                                // Crops the centre of the decoded image to 77 pixels wide by 64
                                // high.
                                Bitmap bmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(fp.getFilePath()), 77, 64);
                                // A file that can't be decoded changes nothing.
                                if (bmp == null)
                                    return;
                                // The image is applied to the button and the taskbar before it is
                                // written. If the write fails, the new image is shown but not
                                // stored.
                                btnImage.setImageBitmap(bmp);
                                Taskbar.taskbar.setButtonImage(bmp);

                                // The second argument, false, overwrites any earlier taskbar.png
                                // instead of appending to it.
                                out = new FileOutputStream(FilesUtilities.PATH_USERFOLDER + "/AppData/Local/taskbar.png", false);
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                try {
                                    if(out != null) out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
            }
        });


        // The check listeners are already attached. Each setChecked that changes a box runs
        // CheckListener, which copies all three boxes into Taskbar and the database, so the saved
        // options are read before the first box is set.
        boolean onTop = Taskbar.onTop, onTopAutoHide = Taskbar.onTopAutoHide;
        ckAutohide.setChecked(Taskbar.autoHide);
        ckOnTop.setChecked(onTop);

        ckOntopAutohide.setChecked(onTopAutoHide);
        ckOntopAutohide.setEnabled(onTop);

        // This is the inverse of SizeListener's mapping, rounded down by integer division and
        // capped at the bar's maximum. Example at density 2: SIZE_MIN is 40 px and SIZE_SCALE is
        // 5, so a 62 px taskbar gives progress (62-40)/5 = 4, which maps back to 60 px.
        skSize.setProgress(
                Math.min(((Taskbar.taskbar.getTaskbarHeight() - sizeListener.SIZE_MIN) / sizeListener.SIZE_SCALE),
                        skSize.getMax()));

        // With no stored image, the button shows the launcher icon.
        Bitmap icon = ControlPanelTaskbar.loadTaskbarIcon();
        if(icon != null){
            btnImage.setImageBitmap(icon);
        }else{
            btnImage.setImageResource(R.mipmap.ic_launcher);
        }

    }

    /**
     * Converts MIN_SIZE_DP to pixels once per listener and truncates the float to an int. Each
     * seek bar step adds one eighth of that. At density 1.5: SIZE_MIN = 30 px and SIZE_SCALE = 3
     * px, so progress 10 gives 60 px.
     */
    private final class SizeListener implements SeekBar.OnSeekBarChangeListener{
        public int SIZE_MIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_SIZE_DP, DesktopActivity.activity.getResources().getDisplayMetrics());
        public int SIZE_SCALE = SIZE_MIN / 8;

        public SizeListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only moves made by the user resize the taskbar. The setProgress call in init passes
            // fromUser false, so placing the thumb never writes a height back.
            if(fromUser){
                Taskbar.taskbar.setTaskbarHeight(SIZE_MIN + (SIZE_SCALE * progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Whichever box changed, all three are copied into Taskbar and saved for the logged-in user.
     * The static flags and the database stay in step even for changes made by setChecked calls in
     * code.
     */
    private final class CheckListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Taskbar.autoHide = ckAutohide.isChecked();
            Taskbar.onTop = ckOnTop.isChecked();
            Taskbar.onTopAutoHide = ckOntopAutohide.isChecked();

            DbDesktop db = new DbDesktop(DesktopActivity.activity);
            db.updateTaskbar(DesktopActivity.getUserLogged(), Taskbar.autoHide, Taskbar.onTop, Taskbar.onTopAutoHide);
            db.close();

            // The on-top box only enables or disables the third box. Unchecking on-top greys out
            // on-top auto-hide but keeps its checked state.
            if(compoundButton == ckOnTop){
                ckOntopAutohide.setEnabled(isChecked);
            }else if(compoundButton == ckOntopAutohide){
                // On-top auto-hide acts only while the taskbar has no ViewGroup parent, and plain
                // auto-hide (the else branch) acts only while it has one. In both, hide or show
                // runs only when the current state differs, so a repeated event never flips the
                // taskbar back.
                if(Taskbar.taskbar.getParent() instanceof ViewGroup == false){
                    if(isChecked && !Taskbar.taskbar.isHide()){
                        Taskbar.taskbar.hide();
                    }else if(!isChecked && Taskbar.taskbar.isHide()){
                        Taskbar.taskbar.show();
                    }
                }
            }else{
                if(Taskbar.taskbar.getParent() instanceof ViewGroup){
                    if(isChecked && !Taskbar.taskbar.isHide()){
                        Taskbar.taskbar.hide();
                    }else if(!isChecked && Taskbar.taskbar.isHide()){
                        Taskbar.taskbar.show();
                    }
                }
            }
        }
    }
}
