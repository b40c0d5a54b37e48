package com.dravinor.picture.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Drives the app's screens as a user would, for the tests. */
final class Screens {
    static final String PROVIDER = "content://com.dravinor.picture.wallpaper.provider.FileAssetProvider/";

    static <T extends Activity> T start(Class<T> screen, int index) {
        newImageCache();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("index_position", index);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Glide and ImageCache outlive a test: a load that a test left running would never arrive in
     * the next, whose pictures would wait on it. Each test starts them anew.
     */
    static void newImageCache() {
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the pictures that are loading arrive, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    static boolean thumbnailsLoaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }

    /** Opens the long-press menu of a view and returns the item of the given group. */
    static MenuItem longPressItem(View view, int groupId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        return null;
    }
}
