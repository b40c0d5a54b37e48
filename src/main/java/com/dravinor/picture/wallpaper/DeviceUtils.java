package com.dravinor.picture.wallpaper;

import android.app.WallpaperManager;

public class DeviceUtils {

    /**
     * True when this device can't take a wallpaper from the app: it has no wallpaper, or the user
     * may not change it.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
