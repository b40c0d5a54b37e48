/*
 * Starts the gallery screens in Robolectric and checks what a user sees. That covers the toolbar
 * title, the grid's column count and square cell size for a given screen size and density, the
 * spacing between cells and the ad slot. It also covers each thumbnail's picture and decode
 * format, a recycled cell rebound while its first picture still loads, and a tap that opens the
 * photo screen at the tapped position.
 */
package com.dravinor.picture.wallpaper;

import static com.dravinor.picture.wallpaper.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Shared checks for a gallery's first screen: columns is the expected span count, and cellSize
     * is the thumbnail's width and height in pixels.
     */
    private static void assertGrid(AndromoActivity gallery, String title, int columns, int cellSize) {
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        assertEquals(title, toolbar.getTitle());
        assertNull("a gallery is top level: no up arrow", toolbar.getNavigationIcon());

        RecyclerView grid = gallery.findViewById(R.id.recycler);
        assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // first and second are neighbours in the top row. GridSpacingDecoration puts round(4 × 3 /
        // 2) = 6 pixels on each side of every cell, so the gap between them is 6 + 6.
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        assertEquals(cellSize, first.findViewById(R.id.thumbnail).getLayoutParams().width);
        assertEquals(cellSize, first.findViewById(R.id.thumbnail).getLayoutParams().height);
        // 4dp at xxhdpi keeps 12 pixels between two cells
        assertEquals(12, second.getLeft() - first.getRight());

        LinearLayout adSlot = gallery.findViewById(R.id.contentAdLayout);
        // The content banner is the slot's first child and reads "Ad".
        assertEquals("Ad", ((TextView) adSlot.getChildAt(0)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void portraitStartShowsTitleThreeColumnsAndAd() {
        // 360dp at xxhdpi (3 pixels per dp) is 1080 pixels, and 1080 / 3 = 360 per cell.
        assertGrid(start(Gallery129585.class, -1), "Anime Shapes", 3, 360);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void landscapeRoundsColumnsUpToFillTheWidth() {
        // 640dp is 1920 pixels at xxhdpi, so six columns give 1920 / 6 = 320 per cell.
        assertGrid(start(Gallery129589.class, -1), "Anime Shapes at Night", 6, 320);
    }

    @Test
    public void eachThumbnailShowsItsOwnPictureDecodedAsArgb8888() throws Exception {
        final RecyclerView grid = start(Gallery129589.class, -1).findViewById(R.id.recycler);
        waitFor(() -> thumbnailsLoaded(grid));
        int[] hues = {30, 290, 45}; // orange, purple, yellow
        for (int i = 0; i < hues.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap picture = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, picture.getConfig());
            float[] hsv = new float[3];
            // The pixel at (48, 48) is compared by hue, allowing 12 degrees either way.
            Color.colorToHSV(picture.getPixel(48, 48), hsv);
            assertEquals(hues[i], hsv[0], 12);
        }
    }

    @Test
    public void recycledCellKeepsThePictureItAskedForLast() throws Exception {
        Gallery129585 gallery = start(Gallery129585.class, -1);
        final RecyclerView grid = gallery.findViewById(R.id.recycler);
        waitFor(() -> thumbnailsLoaded(grid));

        // A new cache and a new Glide that hold the second picture only: the first loads anew.
        newImageCache();
        final ImageCache cache = ImageCache.getInstance(gallery);
        final ImageLoadCallback none = new ImageLoadCallback(new ImageView(gallery), "");
        final String first = "Gallery129585/gallery_749434_693820_129585/red_circle.jpg";
        final String second = "Gallery129585/gallery_749434_693820_129585/green_square.jpg";
        waitFor(() -> cache.getDrawable(second, none) != null);

        // A fresh adapter rebinds the cell at position 2, first to position 0 and at once to
        // position 1, before the load that the first binding started can finish.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(2);
        Gallery129585.PhotoAdapter adapter = gallery.new PhotoAdapter(gallery);
        adapter.onBindViewHolder(cell, 0);
        adapter.onBindViewHolder(cell, 1);
        // Waits until the first picture's late load has reached the cache, so its callback has run
        // before the check. The cell must still show the second picture, as the exact cached
        // instance.
        waitFor(() -> cache.getDrawable(first, none) != null);
        ImageView thumbnail = cell.itemView.findViewById(R.id.thumbnail);
        assertSame(cache.getDrawable(second, none), thumbnail.getDrawable());
    }

    @Test
    public void tapOnThumbnailOpensPhotoScreenAtThatPicture() {
        Gallery129585 gallery = start(Gallery129585.class, -1);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        grid.getChildAt(1).performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery129585_Content.class.getName(), opened.getComponent().getClassName());
        // index_position carries the tapped cell's adapter position.
        assertEquals(1, opened.getIntExtra("index_position", -1));
    }
}
