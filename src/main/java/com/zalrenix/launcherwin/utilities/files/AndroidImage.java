package com.zalrenix.launcherwin.utilities.files;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import com.zalrenix.launcherwin.DesktopActivity;

public class AndroidImage
{
    // Miniature du fond d'écran animé s'il y en a un, sinon le fond d'écran statique
    public static Drawable getCurrentWallpaperPreview()
    {
        // getWallpaperInfo is non-null only for a live wallpaper. DesktopActivity.activity must be
        // set.
        final WallpaperManager wm = WallpaperManager.getInstance(DesktopActivity.activity);
        return wm.getWallpaperInfo() != null? wm.getWallpaperInfo().loadThumbnail(DesktopActivity.activity.getPackageManager()) : wm.getDrawable();
    }
}
