package com.zalrenix.launcherwin.service.componentontop;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.WindowManager;

import com.zalrenix.launcherwin.Desktop;
import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.taskbar.TaskbarCalendar;
import com.zalrenix.launcherwin.component.window.Window;

// ###################################################
// # Classe liée au service des composants "au dessus" du launcher
// ###################################################
public class ServiceComponentsOnTop extends Service
{
    /**
     * Only started, never bound; returning null refuses binding.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent pIntent)
    {
        // On ne s'attache à aucun service
        return null;
    }

    /**
     * Minimizes open windows, then moves the taskbar from the activity layout into the window
     * manager.
     */
    @Override
    public void onCreate()
    {
        // Elle permet de garder les composants au dessus de l'écran afin de les réutiliser si nécessaires
        DesktopActivity.windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // On réduit les fenêtres ouvertes
        Window lWindow;
        for (int i = 0; i < Window.openedWindows.size(); i++)
        {
            lWindow = Window.openedWindows.get(i);
            // Skips windows already minimized so each is minimized only once.
            if (!lWindow.isMinimized())
                lWindow.minimize(false);
        }

        // On essaie d'enlever la barre des tâches mais si erreur on passera à la suite
        // Et enfin on remet la barre des tâches
        // On fais ça dans un try au cas où.
        try{DesktopActivity.totalLayout.removeView(Taskbar.taskbar);}catch(Exception e){}
        // addView throws if the taskbar is still attached; the error is dropped so onCreate
        // completes.
        try{DesktopActivity.windowManager.addView(Taskbar.taskbar, Taskbar.taskbar.getNewWindowManagerLayoutParams());}catch(Exception e){}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On récupère la taille de l'écran
        WindowManager window = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        // Quand l'écran change d'orientation on met à jour la zone où on doit afficher les fenêtres
        int width = display.getWidth();  // ancient API
        int height = display.getHeight();  // ancient API
        // Updated in place after the first call, so every holder of this Point sees the new size.
        if (DesktopActivity.ScreenSize == null)
            DesktopActivity.ScreenSize = new Point(width, height);
        else {
            DesktopActivity.ScreenSize.x = width;
            DesktopActivity.ScreenSize.y = height;
        }

        // On applique les changements à tous les composants (Voir les notions dans chacune des méthodes concernées)
        Window.rotateAllWindows();
        Taskbar.rotateTaskbar();
        Desktop.rotateIcons();
        // The calendar is closed rather than rotated.
        if (TaskbarCalendar.singleton != null)
            TaskbarCalendar.singleton.close();
    }

    /**
     * Also replaces the shared DesktopActivity.windowManager. The size comes from
     * DesktopActivity.activity, which must be set.
     */
    @SuppressLint("NewApi")
    public static Point getSizeScreen(Context c) {
        DesktopActivity.windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Display.getSize exists from API 13, hence the SuppressLint; older versions use
        // getWidth/getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            DesktopActivity.activity.getWindowManager().getDefaultDisplay().getSize(size);
        } else {
            Display d = DesktopActivity.activity.getWindowManager().getDefaultDisplay();
            size.x = d.getWidth();
            size.y = d.getHeight();
        }
        return size;
    }
}
