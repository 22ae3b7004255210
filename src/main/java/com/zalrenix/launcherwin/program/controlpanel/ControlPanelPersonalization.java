/*
 * Builds the personalization page of the control panel, with rows for the wallpaper, the window
 * colour and the font colour. Each row's image and label share one click listener. The wallpaper
 * row hands off to the system's wallpaper chooser. Each colour row opens a modal ColorPicker over
 * the window that holds this page. On an OK result the picked colour goes to the swatch, then to
 * the open windows and the taskbar (and the desktop icons for the font), and then into DbDesktop.
 * The static colorFont is the font colour shared across instances and is read whenever the page is
 * built or the font picker opens.
 */
package com.zalrenix.launcherwin.program.controlpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.DbDesktop;
import com.zalrenix.launcherwin.Desktop;
import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.colorpicker.ColorPicker;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.msgbox.MsgboxButtons;
import com.zalrenix.launcherwin.component.msgbox.MsgboxIcon;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.component.window.OnWindowClose;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.utilities.files.AndroidImage;

/**
 * Every constructor ends in init, so a page built from code or inflated from XML gets the same
 * children and listeners.
 */
public class ControlPanelPersonalization extends RelativeLayout {

    private ImageView imgWallpaper;
    private TextView txtWallpaper;

    private ImageView imgWinColor;
    private TextView txtWinColor;

    private ImageView imgFontColor;
    private TextView txtFontColor;

    /**
     * Static, so every instance of this page and each font picker start from the last font colour
     * set. It starts as black and is replaced here only on an OK result of the font picker.
     */
    public static int colorFont = Color.BLACK;

    public ControlPanelPersonalization(Context context) {
        super(context);
        init();
    }
    public ControlPanelPersonalization(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ControlPanelPersonalization(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must run once, after the superclass constructor: each findViewById below relies on the ids
     * that the inflated layout has just added to this view.
     */
    public void init(){
        inflate(getContext(), R.layout.ctrlpnl_personalization, this);

        imgWallpaper = (ImageView) findViewById(R.id.ctrlpnl_per_wallpaper);
        txtWallpaper = (TextView) findViewById(R.id.ctrlpnl_per_txvwallpaper);

        imgWinColor = (ImageView) findViewById(R.id.ctrlpnl_per_changewincolor);
        txtWinColor = (TextView) findViewById(R.id.ctrlpnl_per_txvwincol);

        imgFontColor = (ImageView) findViewById(R.id.ctrlpnl_per_changefont);
        txtFontColor = (TextView) findViewById(R.id.ctrlpnl_per_txvfontcol);

        // The swatches show the current state: the window colour comes from Window.primaryColor
        // and the font colour from colorFont.
        imgWinColor.setBackgroundColor(Window.primaryColor);
        imgFontColor.setBackgroundColor(colorFont);

        // When no preview is available, the image set by the layout stays in place.
        Drawable currentWall = AndroidImage.getCurrentWallpaperPreview();
        if(currentWall != null){
            imgWallpaper.setImageDrawable(currentWall);
        }

        View.OnClickListener clickWall = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    // The chooser lists the apps that handle ACTION_SET_WALLPAPER. If no activity
                    // can take it, startActivity throws, and the catch below shows an error box
                    // instead.
                    Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
                    DesktopActivity.activity.startActivity(
                            Intent.createChooser(
                                    intent,
                                    DesktopActivity.activity.getResources().getString(R.string.personalization_changewallpaper)));
                }catch (Exception e){
                    Msgbox msg = new Msgbox(getContext());
                    msg.setStyle("Picker not found", MsgboxButtons.OK, MsgboxIcon.ERROR);
                    // The fourth ancestor of this page is cast to Window and used as the owner of
                    // the modal box. The same chain is used by both pickers, so a change in how
                    // the page is nested breaks all three rows.
                    Msgbox.showModal(
                            msg, (Window) ControlPanelPersonalization.this.getParent().getParent().getParent().getParent());
                }
            }
        };
        imgWallpaper.setOnClickListener(clickWall);
        txtWallpaper.setOnClickListener(clickWall);

        View.OnClickListener clickWin = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showModal returns the picker already shown. Its title, close handler and start
                // colour are set on it afterwards.
                ColorPicker pickWin = ColorPicker.showModal(
                        (Window) ControlPanelPersonalization.this.getParent().getParent().getParent().getParent());

                pickWin.setTitle(R.string.personalization_changethemecolor);
                pickWin.setOnCloseEvent(new OnWindowClose() {
                    @Override
                    public void onClose(Window win) {
                        // Only an OK result applies the colour. Cancelling or closing the picker
                        // any other way leaves the swatch, the windows, the taskbar and the
                        // database unchanged.
                        if(win.getDialogResult() == DialogResult.OK){
                            ColorPicker pick = (ColorPicker) win;

                            imgWinColor.setBackgroundColor(pick.getColor());

                            // The colour is applied live to the windows and the taskbar first,
                            // then written through a DbDesktop that is opened and closed for this
                            // one update.
                            Window.changeColorOfAllWindows(pick.getColor());
                            Taskbar.changeColor(pick.getColor());

                            DbDesktop db = new DbDesktop(DesktopActivity.activity);
                            db.updateWindowsColor(pick.getColor());
                            db.close();
                        }
                    }
                });
                // The picker starts from the current window colour, so OK with no change writes
                // the same value back.
                pickWin.setColor(Window.primaryColor);
            }
        };
        imgWinColor.setOnClickListener(clickWin);
        txtWinColor.setOnClickListener(clickWin);

        View.OnClickListener clickFont = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ColorPicker pickFont = ColorPicker.showModal(
                        (Window) ControlPanelPersonalization.this.getParent().getParent().getParent().getParent());
                pickFont.setTitle(R.string.personalization_changefontcolor);
                // The font picker starts from colorFont, which holds the last colour set in this
                // process.
                pickFont.setColor(colorFont);
                pickFont.setOnCloseEvent(new OnWindowClose() {
                    @Override
                    public void onClose(Window win) {
                        if(win.getDialogResult() == DialogResult.OK){
                            ColorPicker pick = (ColorPicker) win;

                            // colorFont is updated first, so the swatch, the windows, the taskbar,
                            // the desktop icons and the database all receive the same value.
                            colorFont = pick.getColor();
                            imgFontColor.setBackgroundColor(colorFont);

                            Window.changeColorFontOfAllWindows(colorFont);
                            Taskbar.changeColorFont(colorFont);
                            Desktop.changeIconsFontColor(colorFont);

                            DbDesktop db = new DbDesktop(DesktopActivity.activity);
                            db.updateFontColor(colorFont);
                            db.close();
                        }
                    }
                });
            }
        };
        imgFontColor.setOnClickListener(clickFont);
        txtFontColor.setOnClickListener(clickFont);
    }
}
