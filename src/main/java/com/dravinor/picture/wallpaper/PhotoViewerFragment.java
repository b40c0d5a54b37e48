package com.dravinor.picture.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo screen: the picture, its title and its caption. The arguments carry all
 * that the page shows, so FragmentStatePagerAdapter can recreate it.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PHOTO_PATH = "photoPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ImageCache imageCache;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String photoPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_PATH, photoPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        titleView = view.findViewById(R.id.title);
        captionView = view.findViewById(R.id.caption);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        showCaptions(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        // A page that the pager restored was not handed the cache.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        ImageView photoView = view.findViewById(R.id.photo);
        String photoPath = args.getString(ARG_PHOTO_PATH);
        photoView.setTag(photoPath);
        BitmapDrawable drawable = imageCache.getDrawable(photoPath, new ImageLoadCallback(photoView, photoPath));
        if (drawable != null) {
            photoView.setImageDrawable(drawable);
            photoView.setTag(null);
        }
        // A long press opens the screen's menu (Set as wallpaper, Share).
        getActivity().registerForContextMenu(photoView);
        return view;
    }

    /** Hides or shows the title and caption, fading them when animate is true. */
    public void showCaptions(boolean visible, boolean animate) {
        // A page without its view yet shows the choice that its arguments carry.
        if (titleView == null) {
            return;
        }
        for (View view : new View[] {titleView, captionView}) {
            if (animate) {
                Animation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                view.startAnimation(fade);
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
