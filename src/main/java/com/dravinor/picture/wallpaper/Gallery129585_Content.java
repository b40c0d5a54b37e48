/*
 * Shows a swipeable pager of photos that ship as app assets, lets the user set the current photo
 * as wallpaper or share it, and keeps one caption on/off state across all pages and across
 * configuration changes. Photo paths, titles and captions come from parallel string arrays, and
 * ContentPagerAdapter builds one PhotoViewerFragment per index, keeping weak references so caption
 * changes can reach pages that are still alive. Setting a wallpaper always starts in
 * requestWritePermission; either its already-granted branch or onRequestPermissionsResult then
 * calls applyWallpaper, which either streams the asset straight to WallpaperManager or copies it
 * to a public pictures folder, finds or inserts its MediaStore row and opens a "set as" chooser.
 * The wallpaperSetPending flag is shared with WallpaperSetReceiver, which shows a success toast
 * when the system reports that the wallpaper changed.
 */
package com.dravinor.picture.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery129585_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is forwarded to the superclass there.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    ContentPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
	/**
	 * Static, so one helper is shared by every instance of this screen; isParentReachable asks it
	 * whether the parent screen can be reached.
	 */
	private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
	/**
	 * When true, onCreate jumps the pager to the "index_position" extra of the launching intent.
	 */
	private boolean scrollToIndexOnCreate = true;
	/**
	 * Computed once per instance when it is constructed; it gates the wallpaper menu entries, the
	 * context menu entry and applyWallpaper itself.
	 */
	private boolean wallpaperSupported = !DeviceUtils.isWallpaperUnsupported();
	private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

    /**
     * Set true just before a direct WallpaperManager write and reset when that write fails; the
     * receiver clears it after showing the toast, so only changes this screen starts produce a
     * success message.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Restored from the "CaptionState" key in onCreate and onRestoreInstanceState, saved in
     * onSaveInstanceState and passed to every fragment that getItem builds.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate before the adapter is attached, so every fragment built by getItem
     * receives a non-null cache.
     */
    private ImageCache imageCache = null;
    /**
     * Read by the rationale dialog's OK handler, which runs later, so it is set at the top of
     * every requestWritePermission call.
     */
    private int permissionRequestCode;

    private Uri exportPhotoToGallery(int _index, boolean forWallpaper) {
        String photoPath = getPhotoPath(_index);
        File file = null;
        Uri imgUri;
        if(photoPath != "") {
            imgUri = Uri.parse(photoPath);
            if (imgUri != null) {
                String filename = imgUri.getLastPathSegment();
                // The extension keeps its leading dot, so "sunset.png" gives ".png", which
                // uniqueFileUrl appends directly to the base name.
                String fileExt = filename.substring(filename.lastIndexOf("."));
                if (forWallpaper) {
                    if ((filename != null) && !"".equals(filename)) {
                        fileExt = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if ((filename == null) || "".equals(filename)) {
                        filename = "image";
                        fileExt = ".jpg";
                    }
                }

                File pictureDir;
                // Froyo and later ask the platform for the public pictures directory; older builds
                // assemble the same "Pictures" path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Picture Wallpaper");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Picture Wallpaper");
                }

                // Creates the folder tree on the first export; later exports reuse it.
                if (!pictureDir.exists()) {
                    pictureDir.mkdirs();
                }

                String newFileUrl = pictureDir.getAbsolutePath();
                if (newFileUrl != null) {
                    newFileUrl = uniqueFileUrl(newFileUrl, filename, fileExt);
                }
                if (newFileUrl != null) {
                    imgUri = Uri.parse(newFileUrl);
                    if (imgUri != null) {
                        file = new File(imgUri.getPath());
                    }
                } else {
                    imgUri = null;
                }

                if (file != null) {
                    AssetManager am = getResources().getAssets();

                    try {
                        // openFd takes a path relative to the assets root and throws an
                        // IOException for assets stored compressed in the package, which lands in
                        // the catch below.
                        AssetFileDescriptor afd = am.openFd(photoPath);
                        copyAssetToFile(afd, file);
                        // Asks the media scanner to index the new file; applyWallpaper later looks
                        // the copy up in MediaStore by its absolute path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else{
                imgUri = null;
            }
        }
        else
        {
            imgUri = null;
        }

        return imgUri;
    }

    private static String uniqueFileUrl(String mDir, String mFilename, String mExtension) {
        File f = new File(mDir, mFilename + mExtension);
        if (f.exists()) { // Get a unique filename by appending a number and incrementing as needed
            int num = 0;
            String bareFileName = mFilename;
            do {
                num++;
                mFilename = bareFileName + num;
                f = new File(mDir, mFilename + mExtension);
            } while (f.exists());
        }
        return "file://" + mDir + File.separator + mFilename + mExtension;
    }

    /**
     * Streams the asset into the target file in 8 KB chunks, replacing any content the file
     * already had. A read or write IOException is printed and rethrown; the finally block closes
     * the input first and then the output, and a failure while closing is rethrown as well.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            // read returns -1 at end of stream, and only the bytes actually read are written, so
            // the last partial chunk carries no stale buffer data.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Single entry point for "set as wallpaper" from both the options menu and the context menu.
     * If write permission is already granted, the current page is applied at once; otherwise the
     * system request is made, optionally after a rationale dialog, and the answer arrives in
     * onRequestPermissionsResult. Choosing Cancel in the dialog ends the flow with no request.
     */
    private void requestWritePermission(){

        permissionRequestCode = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String mMessageString = getString(R.string.file_save_permission_request);

                // One listener serves both buttons; only the positive button triggers the system
                // request, using the stored code so onRequestPermissionsResult recognises it.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                ActivityCompat.requestPermissions(Gallery129585_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(Gallery129585_Content.this);
                builder.setMessage(mMessageString).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener);
                builder.create().show();


            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                // MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }
        else
        {
            // Permission already held, so no callback will come; the wallpaper is applied directly
            // for the page now showing.
            applyWallpaper(pager.getCurrentItem());
        }

    }

    /**
     * Maps a pager index to an asset path by prefixing the gallery folder to that entry of the
     * photo files array. An index outside the array yields an empty string, which callers treat as
     * "no photo". Example: index 0 with entry "a.jpg" gives
     * "Gallery129585/gallery_749434_693820_129585/a.jpg".
     */
    private String getPhotoPath(int _index){
        Resources res = getResources();
        String photoPath = "";
        String[] paths = res.getStringArray(R.array.Gallery129585_photo_files);
        if(_index < 0 || _index >= paths.length){
            return "";
        }
        else{
            photoPath = paths[_index];
            if(photoPath != ""){
                photoPath = "Gallery129585/gallery_749434_693820_129585/" + photoPath;
            }
        }

        return photoPath;
    }

    /**
     * Applies the photo at the given index by one of two routes. Before Gingerbread, when no
     * set-as intent is available, the asset is streamed straight into WallpaperManager. Otherwise
     * a copy is exported, resolved to a MediaStore content Uri and offered through an
     * ACTION_ATTACH_DATA chooser; if no activity can handle that chooser, it falls back to a
     * helper's wallpaper screen or to the direct stream. Nothing happens when wallpaper is
     * unsupported.
     */
    private void applyWallpaper(final int _index){

        // Apply the wallpaper
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !IntentHelper.supportsSetAs()) {
                String newPhotoPath = getPhotoPath(_index);
                if(newPhotoPath != "") {
                    try {
                        // Set before the write so that the WALLPAPER_CHANGED broadcast the write
                        // causes leads to the success toast; it is cleared again in the catch when
                        // the write fails.
                        wallpaperSetPending = true;
                        InputStream newWall = getResources().getAssets().open(newPhotoPath);
                        try {
                            WallpaperManager.getInstance(Gallery129585_Content.this).setStream(newWall);
                        } finally {
                            newWall.close();
                        }
                        Analytics.logLabeledEvent("Photo", "Set as wallpaper", newPhotoPath);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                if (wallpaperSupported) {
                    String photoPath = getPhotoPath(_index);
                    Uri myImageUri = null;

                    if(photoPath != "") {
                        // wallpaperSupported is true on this branch, so the copy is always named
                        // "wallpaper" plus the source extension.
                        Uri exportedUri = exportPhotoToGallery(_index, wallpaperSupported);

                        final File myWallpaper = new File(exportedUri.getPath());
                        String absPath = myWallpaper.getAbsolutePath();

                        ContentResolver mContentResolver = getContentResolver();
                        // Looks for an existing media row whose DATA column, the absolute file
                        // path, matches the copy, so repeated exports to the same path reuse one
                        // row.
                        Cursor c = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { absPath }, null);

                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            myImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (myWallpaper.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, absPath);
                            myImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (myImageUri != null) {

                            // ACTION_ATTACH_DATA with an image type lets the user pick any app
                            // that accepts an image to attach; the read and write grants let the
                            // chosen app open the content Uri.
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                            intent.setDataAndType(myImageUri, "image/*");

                            intent.putExtra("mimeType", "image/*");

                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent mySetAsIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                            // NEW_TASK makes the chooser and the chosen app start in their own
                            // task.
                            mySetAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Analytics.logLabeledEvent("Photo", "Set picture as", photoPath);
                            Analytics.logEvent("Photo", "Set picture as");
                            try {
                                startActivity(mySetAsIntent);
                            } catch (ActivityNotFoundException e) {
                                // Reached only when no activity answers the chooser; the helper's
                                // fallback screen is preferred over writing the wallpaper
                                // directly.
                                if (IntentHelper.hasWallpaperFallback()) {
                                    IntentHelper.openWallpaperFallback(Gallery129585_Content.this);
                                }
                                else {
                                    try {
                                        if (photoPath != "") {
                                            wallpaperSetPending = true;
                                            InputStream newWall = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(Gallery129585_Content.this).setStream(newWall);
                                            } finally {
                                                newWall.close();
                                            }
                                            Analytics.logLabeledEvent("Photo", "Set as wallpaper", photoPath);
                                            Analytics.logEvent("Photo", "Set as wallpaper");
                                        }
                                    } catch (IOException e1) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(Gallery129585_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e1) {
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a chooser around an ACTION_SEND intent whose stream is a content Uri served by the
     * app's FileAssetProvider under the asset path. It returns null when sharing is disabled or
     * the index has no photo; the context-menu handler checks for null before starting it.
     */
    private Intent createShareIntent(int _index){
        Intent shareIntent = null;
        if(shareEnabled == false){
            return shareIntent;
        }
        else{
            shareIntent = null;
        }

        if(shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(_index);
            if(photoPath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dravinor.picture.wallpaper.provider.FileAssetProvider/" + photoPath));
            }
            else{
                shareIntent = null;
            }
        }

        if(shareIntent != null){
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    @Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery129585_activity_title); }

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

    /**
     * Swaps each unpinned detail style returned by the superclass for its pinned counterpart and
     * returns any other style unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int mOverrides = super.getDetailOverridesResId();

        if(mOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if(mOverrides == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        else
        {
            return mOverrides;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    protected boolean isDetailActivity(){
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.canNavigateToParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids given in onCreateContextMenu: group 1 starts the wallpaper flow,
     * group 3 shares, group 2 is consumed with no action, and any other group goes to the
     * superclass. Every action targets the page currently showing in the pager.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		int _index = pager.getCurrentItem();
		
		if(_index != -1){
			switch (item.getGroupId()) {
 		       case 1:
 		    	   if(wallpaperSupported){
                       requestWritePermission();
 		    	   }
 		           break;
	   		   case 2:
	   			   break;
	   		   case 3:
	   			   if(shareEnabled){
	                   Intent shareIntent = createShareIntent(_index);
	                   if(shareIntent != null){
	                       startActivity(shareIntent);
	                   }
		    	   }
	   			   break;
	   		   default:
	   			   return super.onContextItemSelected(item);
			}
			
		}
		else
		{
			return super.onContextItemSelected(item);
		}

		return handled;
	}

    /**
     * Order matters here: the caption state and imageCache are set before the adapter is attached,
     * so the first fragments built get both. The receiver registered here is unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery129585_activity_title);
	    if(savedInstanceState != null){
            // A missing key falls back to true, the same default used in onRestoreInstanceState.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else{
            captionsVisible = captionsDefault;
        }

        imageCache = ImageCache.getInstance(Gallery129585_Content.this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen density, giving the gap shown between
        // neighbouring pages.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if(scrollToIndexOnCreate){

            // Try scrolling to an index if there is one
            Bundle bundle = getIntent().getExtras();
            int _index = -1;

            if (bundle != null){
                // -1 means the launching intent named no index, and the pager then stays on page
                // 0.
                _index = bundle.getInt("index_position", -1);
            }

            if (_index != -1) {
                // false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(_index, false);
            }
        }

        LinearLayout ll = findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, ll, AdConfig.Placement.CONTENT);
    }

    /**
     * Items use group ids 1 and 3, which onContextItemSelected switches on; item ids are all 0, so
     * the group is the only way to tell them apart.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, android.view.View v, ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
       menu.setHeaderTitle(R.string.photo_context_menu_title);
       if (wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
	    if(shareEnabled){
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
	    }
    }

    /**
     * Inflates the viewer menu, removes the entries for features turned off, and adds a share item
     * that is always shown as a toolbar icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // With captions off by default, the toggle is removed and the user cannot turn
            // captions on from this menu.
            if (captionsDefault == false) {
                menu.removeItem(R.id.captions);
            }

            if (wallpaperSupported == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        
        if (shareEnabled) {
        	MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        	if(item != null){
        		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if(item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    /**
     * Handles share, set as wallpaper and the captions toggle; any other item goes to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {
            
        	case R.id.share: {
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
            }
            case R.id.set_as_wallpaper:{
                requestWritePermission();
                break;
            }
            case R.id.captions:{
                // The visible page is updated with animation; other pages that are still alive are
                // updated without it through the adapter's weak references, and pages built later
                // pick up the new flag in getItem.
                captionsVisible = !captionsVisible;
                    int currentItem = pager.getCurrentItem();
                    // Only update the fragment for the current item
                    updateFragment(currentItem, captionsVisible, true);

                    // Update the state for all other fragments but don't animate
                    for (int index = 0; index < pagerAdapter.getCount(); index++) {

                        // The reference may already be cleared by destroyItem or by garbage
                        // collection, so a null fragment is skipped.
                        WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
                        PhotoViewerFragment fragment = (fragmentRef != null) ? (PhotoViewerFragment) fragmentRef.get() : null;

                        if (index != currentItem && fragment != null) {
                            fragment.showCaptions(captionsVisible, false);
                        }
                    }
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both pages position and position + 1 get the caption state without animation;
        // updateFragment ignores position + 1 past the last page.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
	}

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    
	@Override
	public void onPageSelected(int index) {
        pager.pendingPage = null;
        // The newly selected page is brought in line with the shared caption state without
        // animation, in case it was built before the last toggle.
        updateFragment(index, captionsVisible, false);
	}

    /**
     * Only the write-storage request code is handled here; a grant applies the wallpaper to the
     * page showing now. A denial or a cancelled request, which gives empty result arrays, ends the
     * flow silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    applyWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Reads the caption state before calling super, so fragments restored during super already see
     * the saved value when they are updated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        
        if(savedInstanceState != null){
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Writes the caption state under "CaptionState", the key read back in onCreate and
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);

    }

    /**
     * instantiateItem returns the fragment the adapter already has for the index, or builds one
     * through getItem, and the caption state is then applied to it.
     */
    private void updateFragment(final int index, final boolean showingCaptions, final boolean animate) {
        // Keeps callers such as the position + 1 update from creating fragments outside the
        // adapter range.
        if ((index < 0) || (index >= pagerAdapter.getCount())) {
            return;
        }

        final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
        if (fragment != null) {
            fragment.showCaptions(showingCaptions, animate);
        }
    }

    /**
     * Runs for every wallpaper change while this screen is registered, from any source, but shows
     * the toast only when this screen started a direct write.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * One page per entry in the photo files array. Fragments are built in getItem and tracked by
     * position in fragmentRefs as weak references, so the activity can reach live fragments
     * without keeping destroyed ones in memory.
     */
    public final class ContentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; an entry may hold a cleared reference whose get returns null, so
         * readers must check the fragment as well as the entry.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public int getCount() {
            // Re-read from resources on every call; the titles and captions arrays are indexed by
            // the same position, so each must have at least this many entries.
            return getResources().getStringArray(R.array.Gallery129585_photo_files).length;
        }

        @Override
        public Fragment getItem(int _index) {

            Resources res = getResources();
            Fragment mFrag = null;

            if(res != null){

	            String photoPath = "";
	            String[] paths = res.getStringArray(R.array.Gallery129585_photo_files);
	            String[] titles = res.getStringArray(R.array.Gallery129585_photo_titles);
	            String[] captions = res.getStringArray(R.array.Gallery129585_photo_captions);

	            if(paths != null && titles != null && captions != null){
		            photoPath = paths[_index];
	                photoPath = "Gallery129585/gallery_749434_693820_129585/" + photoPath;
		
		            // Get the fragment
		            mFrag = PhotoViewerFragment.newInstance(photoPath, titles[_index], captions[_index], captionsVisible, imageCache);
	            }
            }
                
            return mFrag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);

            if (item != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) item;

                WeakReference<Fragment> previousFragmentRef = fragmentRefs.get(position);
                if (previousFragmentRef != null) {
                    previousFragmentRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }


}
