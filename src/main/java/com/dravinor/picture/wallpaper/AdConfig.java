package com.dravinor.picture.wallpaper;

public class AdConfig {

    /** Where on a screen an ad goes. */
    public enum Placement {
        CONTENT
    }
}
