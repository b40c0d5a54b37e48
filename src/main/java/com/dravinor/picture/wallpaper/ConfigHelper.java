package com.dravinor.picture.wallpaper;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigHelper {
    private static final Pattern ID_IN_NAME = Pattern.compile("\\d+");

    /**
     * Returns the gallery id that the screen's class name carries (Gallery129585 gives 129585),
     * or -1 where it carries none.
     */
    public static int getGalleryId(Context context) {
        Matcher matcher = ID_IN_NAME.matcher(context.getClass().getSimpleName());
        return matcher.find() ? Integer.parseInt(matcher.group()) : -1;
    }
}
