/*
 * Stand-in for the ad network's banner view. No ad network can be reached here: the banner is a
 * plain placeholder that shows in its slot with the word "Ad" on it.
 */
package com.dravinor.picture.wallpaper.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdNetworkBanner extends TextView {

    public AdNetworkBanner(Context context, String placement) {
        super(context);
        setText("Ad");
        setContentDescription(placement + " ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFE082);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
