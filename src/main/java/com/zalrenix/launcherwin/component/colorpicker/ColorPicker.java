/*
 * A small fixed-size modal dialog that builds an ARGB color from four seek bars (red, green, blue,
 * alpha) and shows it live in a preview view. showModal creates the picker, makes it modal to a
 * parent window and centers it in the screen area above the taskbar. One shared listener rebuilds
 * iColor from all four bars on any change, and setColor pushes a color into the bars and the
 * preview. OK and Cancel each set the dialog result and then close, so a caller checks for OK and
 * reads getColor after the window closes.
 */
package com.zalrenix.launcherwin.component.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.component.window.Window;

public class ColorPicker extends Window {

    private SeekBar skRed;
    private SeekBar skGreen;
    private SeekBar skBlue;
    private SeekBar skTrans;

    private ImageView imvPreview;

    private Button btnOk;
    private Button btnCancel;

    private int iColor;

    public static ColorPicker showModal(Window father) {

        ColorPicker pick = new ColorPicker(DesktopActivity.activity);
        DisplayMetrics metric = DesktopActivity.activity.getResources().getDisplayMetrics();
        // 160dp by 240dp converted to pixels for the screen density; at density 2.0 this is 320 by
        // 480 px.
        int wid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, metric);
        int hei = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, metric);
        pick.setModalTo(father);
        // Centered horizontally; vertically the taskbar height is subtracted first, so the dialog
        // centers above the taskbar. For a 1080x1920 screen, 96 px taskbar and 480 px height, y =
        // (1920 - 480 - 96) / 2 = 672.
        DesktopActivity.addWindow(pick,
                (DesktopActivity.ScreenSize.x - wid) / 2,
                (DesktopActivity.ScreenSize.y - hei - Taskbar.taskbar.getTaskbarHeight()) / 2, wid, hei);

        return pick;
    }

    public int getColor() {
        return iColor;
    }

    public void setColor(int color) {
        iColor = color;
        // Each setProgress can fire the shared listener, which recomputes iColor from all four
        // bars while they are only partly updated; the bars hold the new channels only after the
        // last call.
        skRed.setProgress(Color.red(color));
        skGreen.setProgress(Color.green(color));
        skBlue.setProgress(Color.blue(color));
        skTrans.setProgress(Color.alpha(color));
        imvPreview.setBackgroundColor(iColor);
    }

    public ColorPicker(Context context) {
        super(context);
        init(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // Hides the window's title buttons and blocks resizing, so the dialog keeps the size given
        // in showModal.
        hideButtons();
        setSizeable(false);

        // The layout goes into the inherited _layoutapp container; the findViewById lookups below
        // depend on it being inflated first.
        inflate(context, R.layout.colorpicker, _layoutapp);

        imvPreview = (ImageView) findViewById(R.id.colorpicker_preview);

        skRed = (SeekBar) findViewById(R.id.colorpicker_red);
        skGreen = (SeekBar) findViewById(R.id.colorpicker_green);
        skBlue = (SeekBar) findViewById(R.id.colorpicker_blue);
        skTrans = (SeekBar) findViewById(R.id.colorpicker_transp);

        btnOk = (Button) findViewById(R.id.colorpicker_ok);
        btnCancel = (Button) findViewById(R.id.colorpicker_cancel);

        // Starting color is opaque mid-gray until setColor or a bar change replaces it.
        iColor = Color.argb(255, 127, 127, 127);
        imvPreview.setBackgroundColor(iColor);

        SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads all four bars instead of the one that moved, so a single listener serves
                // every bar and the alpha always comes from skTrans.
                iColor = Color.argb(skTrans.getProgress(), skRed.getProgress(), skGreen.getProgress(), skBlue.getProgress());
                imvPreview.setBackgroundColor(iColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        skRed.setOnSeekBarChangeListener(changeListener);
        skGreen.setOnSeekBarChangeListener(changeListener);
        skBlue.setOnSeekBarChangeListener(changeListener);
        skTrans.setOnSeekBarChangeListener(changeListener);

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before close so anything reacting to the close already sees
                // OK.
                setDialogResult(DialogResult.OK);
                close();
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogResult(DialogResult.CANCEL);
                close();
            }
        });
    }
}
