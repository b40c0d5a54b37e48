package com.dravinor.picture.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Robolectric is its host. Starts every activity that the manifest offers to a
 * launcher, as a launcher finds them, and prints the title in its toolbar and how many thumbnails
 * its grid shows once they have loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            Intent intent = new Intent(launcher).setClassName(context, entry.activityInfo.name);
            Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

            final RecyclerView grid = activity.findViewById(R.id.recycler);
            Screens.waitFor(() -> Screens.thumbnailsLoaded(grid));
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            System.out.println(toolbar.getTitle() + ": " + grid.getChildCount() + " thumbnails");
        }
    }
}
