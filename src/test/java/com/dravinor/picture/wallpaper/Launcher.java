package com.dravinor.picture.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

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

            RecyclerView grid = activity.findViewById(R.id.recycler);
            int shown = 0;
            for (int wait = 0; wait < 250 && (shown == 0 || shown < grid.getChildCount()); wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                shown = 0;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                        shown++;
                    }
                }
            }
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            System.out.println(toolbar.getTitle() + ": " + shown + " thumbnails");
        }
    }
}
