package com.dravinor.picture.wallpaper;

import android.content.Context;
import android.content.Intent;

/**
 * Which apps can take a picture to set as wallpaper.
 */
public class IntentHelper {

    /** Whether an installed app takes ACTION_ATTACH_DATA ("Set as") for an image. */
    public static boolean supportsSetAs() {
        return canBeHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** Whether an app takes the system's ACTION_SET_WALLPAPER. */
    public static boolean hasWallpaperFallback() {
        return canBeHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openWallpaperFallback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean canBeHandled(Intent intent) {
        return !AndromoApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }
}
