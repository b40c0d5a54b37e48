/*
 * Runs every test once for each of four screens, each paired with the asset path of the picture
 * the tests expect behind position 1. The constructor starts the screen at index 1, which also
 * resets the image caches, so each test gets a fresh activity. A test picks Set as wallpaper or
 * Share through choose, either from the long-press menu of the grid's second cell or from the
 * options menu when the screen has no grid. It then reads the outcome from Robolectric shadows:
 * the next started intent, content resolver inserts, the copied file's bytes, "Analytics" log
 * lines, dialogs and toasts.
 */
package com.dravinor.picture.wallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.dravinor.picture.wallpaper.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Set as wallpaper and Share, from a gallery's long-press menu and a photo screen's options menu. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * The name pattern "{0}" labels each run by its screen class.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        String first = "Gallery129585/gallery_749434_693820_129585/green_square.jpg";
        String second = "Gallery129589/gallery_749434_693820_129589/purple_square.jpg";
        return Arrays.asList(new Object[][] {
                {Gallery129585.class, first}, {Gallery129585_Content.class, first},
                {Gallery129589.class, second}, {Gallery129589_Content.class, second}});
    }

    private final Activity screen;
    private final String picture;

    public WallpaperTest(Class<? extends Activity> screen, String picture) {
        this.screen = start(screen, 1);
        this.picture = picture;
    }

    /** Picks Set as wallpaper (1) or Share (3) for the second picture. */
    private void choose(int group) {
        // A null grid means the screen has no R.id.recycler, so its actions live in the toolbar's
        // options menu.
        RecyclerView grid = screen.findViewById(R.id.recycler);
        if (grid != null) {
            // Child 1 is the second laid-out cell, matching the index 1 the screen was started
            // with.
            screen.onContextItemSelected(longPressItem(grid.getChildAt(1), group));
        } else {
            // Any group other than 1 maps to Share.
            shadowOf(screen).clickMenuItem(group == 1 ? R.id.set_as_wallpaper : R.id.share);
        }
        // Runs the main looper's posted work, so started intents, dialogs and inserts are visible
        // before the test asserts.
        idle();
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Where the tests expect the app to save a copy: a fixed subfolder of the public Pictures
     * directory.
     */
    private static File copy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Anime Picture Wallpaper/" + name);
    }

    /**
     * Consumes one started intent, which must be a chooser wrapping a target of the given action
     * in EXTRA_INTENT; a second call looks at the next started intent.
     */
    private Intent chosen(String action) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    private void assertCopied(String name) throws Exception {
        try (InputStream asset = screen.getAssets().open(picture)) {
            // Takes available() as the asset's full length and asserts that one read fills it
            // before comparing with the saved file.
            byte[] bytes = new byte[asset.available()];
            assertEquals(bytes.length, asset.read(bytes));
            assertArrayEquals(bytes, Files.readAllBytes(copy(name).toPath()));
        }
    }

    /**
     * True only when some line under the "Analytics" tag equals the message exactly.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** A MediaStore that already holds a row for the file. */
    private static final class MediaRow extends BaseCursor {
        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return 0;
        }

        @Override
        public int getInt(int column) {
            return 42;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void withPermissionCopiesThePictureAndOffersItToSetAs() throws Exception {
        grant();
        choose(1);
        assertCopied("wallpaper.jpg");
        Intent setAs = chosen(Intent.ACTION_ATTACH_DATA);
        ContentResolver resolver = screen.getContentResolver();
        // The first save inserts exactly one MediaStore row, whose DATA column is the copy's
        // absolute path.
        assertEquals(copy("wallpaper.jpg").getAbsolutePath(), shadowOf(resolver).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertTrue(logged("Photo / Set picture as / " + picture));
        assertTrue(logged("Photo / Set picture as"));

        // From here, queries on EXTERNAL_CONTENT_URI return MediaRow, as though the file were
        // already indexed.
        shadowOf(resolver).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new MediaRow());
        choose(1);
        // wallpaper.jpg already exists, so the second save is expected under wallpaper1.jpg.
        assertCopied("wallpaper1.jpg");
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42",
                chosen(Intent.ACTION_ATTACH_DATA).getData().toString());
        // The known row's id 42 is reused, so no second insert happens.
        assertEquals(1, shadowOf(resolver).getInsertStatements().size());
    }

    @Test
    public void withoutPermissionAsksAndGoesOnOnlyAfterAGrant() throws Exception {
        choose(1);
        // Request code 2 is the one the screen's permission callback is fed below.
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the permission request's own intent, so the null check below sees only what the
        // denial started.
        shadowOf(screen).getNextStartedActivity(); // the system's permission dialog
        String[] asked = {WRITE_EXTERNAL_STORAGE};
        screen.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(screen).getNextStartedActivity());

        grant();
        // The grant resumes the pending Set as wallpaper, with no second pick needed.
        screen.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        chosen(Intent.ACTION_ATTACH_DATA);
        assertCopied("wallpaper.jpg");
    }

    @Test
    public void rationaleDialogAsksForThePermissionOnOk() {
        // With a rationale due, the screen must explain first and request nothing until OK is
        // pressed.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        choose(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(screen).getLastRequestedPermission());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppTheWallpaperFallbackOpens() {
        grant();
        // Starting an intent that no registered activity handles now fails, so only the picker
        // added below can take an intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName picker = new ComponentName("org.example.wallpapers", "org.example.wallpapers.Picker");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // Implicit intents only resolve to filters with the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(picker, filter);

        choose(1);
        // The Set as chooser finds no handler, so the test expects the screen to fall back to
        // ACTION_SET_WALLPAPER.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoAppAtAllTheWallpaperIsSetDirectlyAndToastedOnce() {
        grant();
        // With no activities registered at all, both routes fail and the bitmap is expected to be
        // set through WallpaperManager.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(1);
        assertNotNull(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(logged("Photo / Set as wallpaper / " + picture));
        // No toast yet: the toast waits for the wallpaper-changed broadcast.
        assertEquals(0, ShadowToast.shownToastCount());

        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // The second broadcast adds no toast, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsTheProviderUriOfThePictureAsJpeg() {
        // No grant here: Share sends a provider URI and needs no storage write.
        choose(3);
        Intent send = chosen(Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        assertEquals(PROVIDER + picture, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void withWallpaperUnsupportedTheActionIsNotOffered() {
        // Set before starting a new screen, because the screen reads this flag when it builds its
        // menus.
        shadowOf(WallpaperManager.getInstance(screen)).setIsWallpaperSupported(false);
        Activity other = start(screen.getClass(), 1);
        RecyclerView grid = other.findViewById(R.id.recycler);
        if (grid != null) {
            // Set as wallpaper (group 1) is gone, while Share (group 3) stays.
            assertNull(longPressItem(grid.getChildAt(1), 1));
            assertNotNull(longPressItem(grid.getChildAt(1), 3));
        } else {
            assertNull(((android.support.v7.widget.Toolbar) other.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));
        }
    }
}
