package com.dravinor.picture.wallpaper;

public class AudioUpdates {

    /** The kinds of update that the audio service broadcasts. */
    public enum Type {
        Paused
    }
}
