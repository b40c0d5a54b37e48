/*
 * Stand-in for Android 16's android.app.wallpaper.WallpaperDescription, for the tests alone.
 * Robolectric 4.18.1's ShadowWallpaperManager names this class in its methods, so WallpaperManager
 * can't load on SDK 35 without it; SDK 36's own class needs Java 21. Nothing here calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
