/*
 * Boots the desktop activity under Robolectric with native graphics and lets a second of
 * main-looper work run. It then prints the taskbar's window-button count, each desktop icon's
 * label, and each open window's title with its minimized state. Finally it draws the whole decor
 * view into a bitmap and saves it as a PNG.
 */
package com.zalrenix.launcherwin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the launcher in its host, prints what is on screen and writes target/launcher.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // Turns off the platform's reporting of resources that are released without being closed.
        dalvik.system.CloseGuard.setEnabled(false);
        DesktopActivity activity = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        System.out.println("Taskbar: start button, clock, " + Taskbar.taskbar.countWindowIcons() + " window button(s)");
        // The desktop's first child is taken as the icon container, and each of its children must
        // be an Icon or the cast fails.
        ViewGroup icons = (ViewGroup) DesktopActivity.desktop.getChildAt(0);
        for (int i = 0; i < icons.getChildCount(); i++)
            System.out.println("Desktop icon: " + ((Icon) icons.getChildAt(i)).getLabel());
        for (Window win : Window.openedWindows)
            System.out.println("Window: " + win.getTitle() + (win.isMinimized() ? " (minimized)" : ""));

        View decor = activity.getWindow().getDecorView();
        // Sized to the laid-out decor; a zero width or height makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
