/*
 * Checks the content provider behind PROVIDER URIs from the outside. A query answers the display
 * name, size and MIME type of a bundled picture, and opening gives its exact bytes. A missing
 * picture fails to open with the app's unable_to_open_file message but still answers a name-only
 * query. Insert, update and delete leave the picture as it was. Bytes read straight from the
 * AssetManager are the reference for every comparison.
 */
package com.dravinor.picture.wallpaper;

import static com.dravinor.picture.wallpaper.Screens.PROVIDER;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** Another app reads a shared picture through the app's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String PICTURE = "Gallery129589/gallery_749434_693820_129589/yellow_triangle.jpg";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * PROVIDER followed by the asset path, so the provider must map the URI's path back to that
     * same asset.
     */
    private final Uri shared = Uri.parse(PROVIDER + PICTURE);

    /**
     * Reads a whole stream in one read and closes it. The read after it must hit end of stream, so
     * a picture that doesn't fit in 8192 bytes, or that arrives in pieces, fails the check instead
     * of being joined.
     */
    private static byte[] bytes(InputStream in) throws Exception {
        try (InputStream stream = in) {
            byte[] bytes = new byte[8192];
            int length = stream.read(bytes);
            assertEquals(-1, stream.read());
            return java.util.Arrays.copyOf(bytes, length);
        }
    }

    private byte[] asset() throws Exception {
        return bytes(RuntimeEnvironment.getApplication().getAssets().open(PICTURE));
    }

    @Test
    public void queryGivesNameSizeAndTypeAndOpenGivesTheBytes() throws Exception {
        try (Cursor cursor = resolver.query(shared, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name is the last segment of the path, without its folders.
            assertEquals("yellow_triangle.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset().length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }
        assertEquals("image/jpeg", resolver.getType(shared));
        AssetFileDescriptor file = resolver.openAssetFileDescriptor(shared, "r");
        assertArrayEquals(asset(), bytes(file.createInputStream()));
    }

    @Test
    public void missingPictureIsNotFoundWithTheMessageAndHasNoSize() {
        Uri missing = Uri.parse(PROVIDER + "Gallery129589/none.jpg");
        // The expected text is the resource string formatted with the missing URI, and it is the
        // same for both ways of opening.
        String message = RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing);
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException expected) {
            assertEquals(message, expected.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
            fail();
        } catch (FileNotFoundException expected) {
            assertEquals(message, expected.getMessage());
        }
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("none.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // -1 means the cursor has no SIZE column at all, not a size of -1.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    @Test
    public void insertUpdateAndDeleteChangeNothing() throws Exception {
        ContentValues values = new ContentValues();
        values.put(OpenableColumns.DISPLAY_NAME, "other.jpg");
        // insert gives no URI, and update and delete report zero rows; the read afterwards proves
        // that the picture's bytes did not change.
        assertNull(resolver.insert(shared, values));
        assertEquals(0, resolver.update(shared, values, null, null));
        assertEquals(0, resolver.delete(shared, null, null));
        assertArrayEquals(asset(), bytes(resolver.openInputStream(shared)));
    }
}
