/*
 * Runs one set of checks on each photo screen through ParameterizedRobolectricTestRunner, with one
 * row of expected values per screen. It checks the page opened at a given index with its picture,
 * title and caption, and a move to another page. It checks the toolbar's gallery title, the pinned
 * detail style, the ad and the up arrow, and the options and long-press menus with sharing. It
 * also checks the captions toggle across pages and across recreation. Pages are read through the
 * pager's adapter by index, not by child position.
 */
package com.dravinor.picture.wallpaper;

import static com.dravinor.picture.wallpaper.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class PhotoScreenTest {

    /**
     * "{0}" names each run after its screen class. A row holds the screen, its gallery title, the
     * title, caption and expected hue of the picture at index 1, and the title at index 2.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {Gallery129585_Content.class, "Anime Shapes", "Green Square", "A green square on white.", 120, "Blue Triangle"},
                {Gallery129589_Content.class, "Anime Shapes at Night", "Purple Square", "A purple square at night.", 290, "Yellow Triangle"}});
    }

    private final Class<? extends AndromoActivity> screen;
    private final String galleryTitle;
    private final String title;
    private final String caption;
    private final int hue;
    private final String thirdTitle;

    public PhotoScreenTest(Class<? extends AndromoActivity> screen, String galleryTitle, String title,
                           String caption, int hue, String thirdTitle) {
        this.screen = screen;
        this.galleryTitle = galleryTitle;
        this.title = title;
        this.caption = caption;
        this.hue = hue;
        this.thirdTitle = thirdTitle;
    }

    /**
     * instantiateItem hands back the fragment that the FragmentStatePagerAdapter holds for that
     * index, so the test reads the page by its index; getView() is that page's root view.
     */
    private static View page(AndromoActivity photos, int index) {
        PhotoViewPager pager = photos.findViewById(R.id.pager);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        return ((PhotoViewerFragment) adapter.instantiateItem(pager, index)).getView();
    }

    /**
     * Title and caption must share one visibility.
     */
    private static void assertCaptions(int visibility, View page) {
        assertEquals(visibility, page.findViewById(R.id.title).getVisibility());
        assertEquals(visibility, page.findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void opensOnTheTappedPictureWithTitleAndCaptionAndSwipes() throws Exception {
        AndromoActivity photos = start(screen, 1);
        final View page = page(photos, 1);
        // The picture arrives through ImageCache's load, so the test waits until the view has a
        // drawable.
        waitFor(() -> ((ImageView) page.findViewById(R.id.photo)).getDrawable() != null);
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable();
        float[] hsv = new float[3];
        Color.colorToHSV(picture.getBitmap().getPixel(48, 48), hsv);
        // Hue at (48, 48), allowing 12 degrees either way of the row's value.
        assertEquals(hue, hsv[0], 12);
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(caption, ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertCaptions(View.VISIBLE, page);

        ((PhotoViewPager) photos.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        assertEquals(thirdTitle, ((TextView) page(photos, 2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void showsGalleryTitleAdPinnedStyleAndUpArrowThatReturns() {
        AndromoActivity photos = start(screen, 0);
        Toolbar toolbar = photos.findViewById(R.id.toolbar);
        assertEquals(galleryTitle, toolbar.getTitle());
        // Photo screens take the pinned style, not the UnpinnedNoImage style that
        // AndromoActivity.getDetailOverridesResId() gives by default.
        assertTrue(photos.getTheme().toString().contains("style/DetailOverrides_PinnedNoImage"));
        LinearLayout adSlot = photos.findViewById(R.id.contentAdLayout);
        assertEquals("Ad", ((TextView) adSlot.getChildAt(0)).getText().toString());

        // The arrow is the toolbar's ImageButton. Clicking it reaches onOptionsItemSelected as
        // android.R.id.home, which finishes the screen.
        assertNotNull(toolbar.getNavigationIcon());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(photos.isFinishing());
    }

    @Test
    public void optionsMenuHoldsCaptionsWallpaperAndShareWithItsIcon() {
        AndromoActivity photos = start(screen, 0);
        Menu menu = ((Toolbar) photos.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Captions", menu.findItem(R.id.captions).getTitle().toString());
        assertEquals("Set as wallpaper", menu.findItem(R.id.set_as_wallpaper).getTitle().toString());
        MenuItem share = menu.findItem(R.id.share);
        assertEquals("Share", share.getTitle().toString());
        assertNotNull(share.getIcon());
        // Share must be shown as an action button, not folded into the overflow menu.
        assertTrue(((MenuItemImpl) share).requiresActionButton());
    }

    @Test
    public void captionsToggleReachesEveryPageAndSurvivesRecreation() {
        // Built through a controller, with no index in the intent, so the same screen can be
        // recreated later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        AndromoActivity photos = controller.get();

        // The first toggle hides captions on page 0 and on page 1.
        shadowOf(photos).clickMenuItem(R.id.captions);
        assertCaptions(View.GONE, page(photos, 0));
        assertCaptions(View.GONE, page(photos, 1));
        // Only the page being shown fades; pages off screen switch without an animation.
        assertNotNull("the current page fades", page(photos, 0).findViewById(R.id.title).getAnimation());
        assertNull("the others change at once", page(photos, 1).findViewById(R.id.title).getAnimation());
        ((PhotoViewPager) photos.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        // A page reached after the toggle shows the current choice too.
        assertCaptions(View.GONE, page(photos, 2));

        shadowOf(photos).clickMenuItem(R.id.captions);
        assertCaptions(View.VISIBLE, page(photos, 2));
        assertCaptions(View.VISIBLE, page(photos, 1));

        shadowOf(photos).clickMenuItem(R.id.captions);
        // After a third toggle hides them again, the recreated screen keeps captions hidden on the
        // pages it rebuilds.
        photos = controller.recreate().get();
        idle();
        assertCaptions(View.GONE, page(photos, 2));
        assertCaptions(View.GONE, page(photos, 1));
    }

    @Test
    public void longPressOnThePictureOffersWallpaperAndShare() {
        AndromoActivity photos = start(screen, 1);
        View picture = page(photos, 1).findViewById(R.id.photo);
        assertEquals("Set as wallpaper", longPressItem(picture, 1).getTitle().toString());
        MenuItem share = longPressItem(picture, 3);
        assertEquals("Share", share.getTitle().toString());

        // Choosing Share starts a chooser that wraps an ACTION_SEND. Its EXTRA_STREAM is the
        // page's picture, and both rows' pictures at index 1 end in _square.jpg.
        photos.onContextItemSelected(share);
        Intent chooser = shadowOf(photos).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("_square.jpg"));
    }
}
