package com.dravinor.picture.wallpaper;

import android.app.WallpaperManager;
import android.os.Build;

public class DeviceUtils {

    /**
     * True when this device can't take a wallpaper from the app: it has no wallpaper, or the user
     * may not change it.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        // Android 6 and 7 brought these checks; before them every device takes a wallpaper.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed();
    }
}
