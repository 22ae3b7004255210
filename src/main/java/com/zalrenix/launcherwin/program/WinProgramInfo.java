/*
 * Builds the launcher's fixed set of built-in program icons and opens program windows from a
 * class-name string. getAllProgramsIcon gives each icon a label, an intention naming the program
 * and its argument, and an image. executeApplication matches the name against a fixed list,
 * creates the Window subclass and adds it to the desktop as a centered square sized from the
 * screen and taskbar. The media player and the camera reuse a running instance instead of opening
 * a second one. executeWinExplorer opens a file-browser window for a path directly.
 */
package com.zalrenix.launcherwin.program;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.icon.IconTypeView;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.iexplorer.IExplorer;
import com.zalrenix.launcherwin.program.multimediaplayer.MultimediaPlayer;
import com.zalrenix.launcherwin.program.notepad.Notepad;
import com.zalrenix.launcherwin.program.tinycamera.TinyCamera;
import com.zalrenix.launcherwin.program.windowimage.WindowImage;
import com.zalrenix.launcherwin.program.winexplorer.WinExplorer;

import java.util.ArrayList;

public class WinProgramInfo {
    /**
     * Returns six icons in a fixed order. Two of them launch WinExplorer: one at the parent of the
     * external storage directory and one with the control-panel argument. Every icon is created on
     * DesktopActivity.activity with the given view type.
     */
    @NonNull
    public static ArrayList<Icon> getAllProgramsIcon(@NonNull IconTypeView typeview) {
        ArrayList<Icon> ret = new ArrayList<>();
        Icon icon = new Icon(DesktopActivity.activity, typeview);
        icon.setLabel(R.string.specialfolders_mycomputer);
        Icon.loadIconIntention(icon, "WinExplorer", "", Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath());
        icon.setImage(Icon.getIconImage(icon));
        ret.add(icon);

        icon = new Icon(DesktopActivity.activity, typeview);
        icon.setLabel(R.string.iexplorer);
        Icon.loadIconIntention(icon, "IExplorer", "", null);
        icon.setImage(Icon.getIconImage(icon));
        ret.add(icon);

        icon = new Icon(DesktopActivity.activity, typeview);
        icon.setLabel(R.string.multimediaplayer);
        Icon.loadIconIntention(icon, "MultimediaPlayer", "", null);
        icon.setImage(Icon.getIconImage(icon));
        ret.add(icon);

        icon = new Icon(DesktopActivity.activity, typeview);
        icon.setLabel(R.string.tinycamera);
        Icon.loadIconIntention(icon, "TinyCamera", "", null);
        icon.setImage(Icon.getIconImage(icon));
        ret.add(icon);

        icon = new Icon(DesktopActivity.activity, typeview);
        icon.setLabel(R.string.notepad);
        Icon.loadIconIntention(icon, "Notepad", "", null);
        icon.setImage(Icon.getIconImage(icon));
        ret.add(icon);

        icon = new Icon(DesktopActivity.activity, typeview);
        icon.setLabel(R.string.specialfolders_controlpanel);
        Icon.loadIconIntention(icon, "WinExplorer", "", "sp|controlpanel");
        icon.setImage(Icon.getIconImage(icon));
        ret.add(icon);

        return ret;
    }

    public static Window executeApplication(String classname, String[] parameters) {
        Window win = null;
        // 70 percent of the shorter screen side less the taskbar height, used as both width and
        // height; on 1080x1920 with a 100-pixel taskbar it is (1080 - 100) * 0.7 = 686.
        int minimumSize = (int)((Math.min(DesktopActivity.ScreenSize.x, DesktopActivity.ScreenSize.y)-Taskbar.taskbar.getTaskbarHeight())*0.7);
        if (classname.equals("WinExplorer")) {
            // Only the first parameter is passed, so parameters must hold at least one element;
            // the other programs receive the whole array.
            win = new WinExplorer(DesktopActivity.activity, parameters[0]);
            // Centered horizontally and within the screen height less the taskbar; with the
            // numbers above the window lands at x (1080 - 686) / 2 = 197, y (1920 - 686 - 100) / 2
            // = 567.
            DesktopActivity.addWindow(win, (DesktopActivity.ScreenSize.x - minimumSize) / 2, (DesktopActivity.ScreenSize.y - minimumSize - Taskbar.taskbar.getTaskbarHeight()) / 2, minimumSize, minimumSize);
        } else {
            if (classname.equals("Notepad")) {
                win = new Notepad(DesktopActivity.activity, parameters);
                DesktopActivity.addWindow(win, (DesktopActivity.ScreenSize.x - minimumSize) / 2, (DesktopActivity.ScreenSize.y - minimumSize - Taskbar.taskbar.getTaskbarHeight()) / 2, minimumSize, minimumSize);
            } else {
                if (classname.equals("IExplorer")) {
                    win = new IExplorer(DesktopActivity.activity, parameters);
                    DesktopActivity.addWindow(win, (DesktopActivity.ScreenSize.x - minimumSize) / 2, (DesktopActivity.ScreenSize.y - minimumSize - Taskbar.taskbar.getTaskbarHeight()) / 2, minimumSize, minimumSize);
                } else {
                    if (classname.equals("MultimediaPlayer")) {
                        // A running player gets the new files added, if any are handed (a null
                        // first parameter hands none), and is brought back from minimized.
                        win = MultimediaPlayer.getSingletonInstance();
                        if (win == null) {
                            win = new MultimediaPlayer(DesktopActivity.activity, parameters);
                            DesktopActivity.addWindow(win, (DesktopActivity.ScreenSize.x - minimumSize) / 2, (DesktopActivity.ScreenSize.y - minimumSize - Taskbar.taskbar.getTaskbarHeight()) / 2, minimumSize, minimumSize);
                        }
                        else {
                            if (parameters[0] != null)
                                ((MultimediaPlayer) win).addFiles(parameters);
                            if (win.isMinimized())
                                win.minimizeRestore(false);
                            win.show();
                        }
                    } else {
                        if (classname.equals("WindowImage")) {
                            win = new WindowImage(DesktopActivity.activity, parameters);
                            DesktopActivity.addWindow(win, (DesktopActivity.ScreenSize.x - minimumSize) / 2, (DesktopActivity.ScreenSize.y - minimumSize - Taskbar.taskbar.getTaskbarHeight()) / 2, minimumSize, minimumSize);
                        } else {
                            if (classname.equals("TinyCamera")) {
                                // Unlike the media player, a running camera receives no
                                // parameters; it is only restored and shown.
                                win = TinyCamera.getSingletonInstance();
                                if (win == null) {
                                    win = new TinyCamera(DesktopActivity.activity, parameters);
                                    DesktopActivity.addWindow(win, (DesktopActivity.ScreenSize.x - minimumSize) / 2, (DesktopActivity.ScreenSize.y - minimumSize - Taskbar.taskbar.getTaskbarHeight()) / 2, minimumSize, minimumSize);
                                }
                                else {
                                    if (win.isMinimized()){
                                        win.minimizeRestore(false);
                                    }
                                    win.show();
                                }
                            }
                        }
                    }
                }
            }
        }

        // The window created or reused, or null when the name matches none of the six names, in
        // which case nothing is opened.
        return win;
    }

    /**
     * Always opens a new window of the same size as executeApplication, but the vertical offset
     * subtracts only the window size: on 1080x1920 with a 100-pixel taskbar the window sits at x
     * 197, y (1920 - 686) / 2 = 617.
     */
    public static void executeWinExplorer(String path) {
        int size = (int)((Math.min(DesktopActivity.ScreenSize.x, DesktopActivity.ScreenSize.y) - Taskbar.taskbar.getTaskbarHeight()) * 0.7);
        Window win = new WinExplorer(DesktopActivity.activity, path);
        DesktopActivity.addWindow(win, (DesktopActivity.ScreenSize.x - size) / 2, (DesktopActivity.ScreenSize.y - size) / 2, size, size);
    }
}
