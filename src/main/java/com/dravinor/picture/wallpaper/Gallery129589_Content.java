/*
 * Full-screen activity that pages through one gallery's photos, which are bundled assets named in
 * a string array, and lets the user share the current photo or use it as wallpaper from the
 * options or context menu. PhotoPagerAdapter builds one PhotoViewerFragment per array entry and
 * keeps weak references to the live ones, so the captions toggle can reach every page that has
 * been created. A wallpaper request first passes the storage permission check. It then either
 * streams the asset straight into WallpaperManager, or copies it to a public pictures folder,
 * finds or adds its MediaStore row and offers an ACTION_ATTACH_DATA chooser. The
 * wallpaperSetPending flag ties such a request to the registered receiver, which shows a success
 * toast on the next wallpaper-changed broadcast.
 */
package com.dravinor.picture.wallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	PhotoPagerAdapter pagerAdapter;
	int pendingIndex = -1;
	PhotoViewPager viewPager;
	
	/**
	 * Static, so it is shared by every instance of this activity; isParentReachable asks it
	 * whether the "material" parent can be reached.
	 */
	private static AndromoActivity.ParentNavigationHelper parentHelper = new AndromoActivity.ParentNavigationHelper();

	/**
	 * Set to 2 in setWallpaperWithPermission and matched by the literal case 2 in
	 * onRequestPermissionsResult, so the two values must stay equal.
	 */
	private int permissionRequestCode;
	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean restoreIndex = true;
	/**
	 * Fixed when the activity is constructed; it decides whether the wallpaper menu items exist
	 * and whether setPhotoAs does anything.
	 */
	private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabledByDefault = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only lives as long as the
	 * activity.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
	/**
	 * Raised just before WallpaperManager.setStream and lowered either on IOException or by the
	 * receiver after it shows its toast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * One caption state shared by all pages; it is saved under "CaptionState" and handed to each
	 * new fragment in getItem.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;
	/**
	 * Set in onCreate before the adapter exists, because getItem passes it to every fragment it
	 * creates.
	 */
	private ImageCache imageCache = null;

    private Uri exportPhotoUri(int index, boolean forWallpaper) {
        String assetName = getPhotoPath(index);
        if (assetName != "") {
            Uri assetUri = Uri.parse(assetName);
            if (assetUri != null) {
                String imageFilename = assetUri.getLastPathSegment();
                // The suffix keeps the dot, so "cat.png" gives ".png".
                String imageSuffix = imageFilename.substring(imageFilename.lastIndexOf("."));

				// A wallpaper export keeps the extension but renames the file, so "cat.png"
				// becomes "wallpaper.png"; uniqueFilePath may then turn this into
				// "wallpaper1.png".
				if (forWallpaper) {
					if (imageFilename == null || "".equals(imageFilename)) {
						imageFilename = "wallpaper";
						imageSuffix = ".jpg";
					} else {
						imageSuffix = imageFilename.substring(imageFilename.lastIndexOf("."));
						imageFilename = "wallpaper";
					}
				} else {
					if (imageFilename == null || "".equals(imageFilename)) {
						imageFilename = "image";
						imageSuffix = ".jpg";
					}
				}

                File exportDir;
                // getExternalStoragePublicDirectory exists only from API 8 (Froyo), so older
                // builds assemble the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Picture Wallpaper");
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Picture Wallpaper");
                }
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
                String exportFilePath = exportDir.getAbsolutePath();
				if (exportFilePath != null)
					exportFilePath = uniqueFilePath(exportFilePath, imageFilename, imageSuffix);
                Uri exportFileUri = null;
				if (exportFilePath != null)
					exportFileUri = Uri.parse(exportFilePath);
				File exportFile = null;
				if (exportFileUri != null)
					exportFile = new File(exportFileUri.getPath());
				if (exportFile != null) {
                    try {
                        // openFd throws an IOException subtype when the asset cannot be opened as
                        // a descriptor, which the catch below handles like a failed copy.
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetName);
                        copyAssetToFile(assetFd, exportFile);

                        // The scan broadcast runs asynchronously, so setPhotoAs cannot rely on the
                        // MediaStore row existing yet and adds the row itself when its query finds
                        // none.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportFileUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        exportFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

				return exportFileUri;
            }
        }

        return null;
    }

    private static String uniqueFilePath(String path, String name, String ext) {
        String filename = name + ext;
        File file = new File(path, filename);
        int suffix = 0;
        while (file.exists()) {
            filename = name + (++suffix) + ext;
            file = new File(path, filename);
        }
        return "file://" + path + File.separator + filename;
    }

    /**
     * Makes sure WRITE_EXTERNAL_STORAGE is granted before calling setPhotoAs on the current page.
     * When it is not granted, the request is made either directly or after an explaining dialog,
     * and the grant comes back through onRequestPermissionsResult, which then calls setPhotoAs.
     */
    private void setWallpaperWithPermission() {
        // request code for the storage permission needed to set the wallpaper
        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // This is true when the user has already denied the permission once; OK in the dialog
            // sends the request and Cancel does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String msg = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129589_Content.this, new String[]
                                        { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(msg).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]
                        { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
        } else {
            setPhotoAs(viewPager.getCurrentItem());
        }
    }


    /**
     * Pushes a caption state to one page. Out-of-range indexes are ignored, which matters when
     * onPageScrolled passes position + 1 on the last page. Going through instantiateItem returns
     * the fragment the adapter already holds for that page or creates one, and it also refreshes
     * fragmentRefs.
     */
    private void updateFragmentCaption(int pageIndex, boolean visible, boolean animated) {
        if (pageIndex < 0 || pageIndex >= pagerAdapter.getCount()) {
            return;
        }
		PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, pageIndex);
		if (fragment != null) {
			fragment.showCaptions(visible, animated);
		}
    }

    /**
     * Streams the asset into outFile in 8 KB chunks until read returns -1. Both streams are closed
     * in finally, input first; any IOException is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int readBytes;
            while ((readBytes = in.read(buf)) != -1) {
                out.write(buf, 0, readBytes);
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
	 * Returns null when sharing is off or the index has no asset path. Otherwise it returns a
	 * chooser wrapping ACTION_SEND, whose stream is a content Uri made of the FileAssetProvider
	 * authority followed by the asset path. The MIME type is fixed to image/jpeg whatever the
	 * file's extension is.
	 */
	private Intent createShareIntent(int index) {
		Intent shareIntent = null;
		if (shareEnabled)
		{
            if (shareEnabled) {
                Intent fileShareIntent = new Intent(Intent.ACTION_SEND);
                fileShareIntent.setType("image/jpeg");
                String assetName = getPhotoPath(index);
				if (assetName != "") {
					Uri shareUri = Uri.parse("content://com.dravinor.picture.wallpaper.provider.FileAssetProvider/" + assetName);
					fileShareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				} else {
					fileShareIntent = null;
				}
                shareIntent = fileShareIntent;
            }

			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}

		return shareIntent;
	}
	private String getPhotoPath(int index) {
	    String photoPath = "";
        String[] filenames = getResources().getStringArray(R.array.Gallery129589_photo_files);
        if (index >= 0 && index < filenames.length) {
            if (filenames[index] != "") {
                photoPath = "Gallery129589/gallery_749434_693820_129589/" + filenames[index];
            }
        }
        return photoPath;
    }

    /**
     * Takes one of two routes when wallpaper is enabled. Below API 9 (Gingerbread), and when
     * IntentHelper reports no "set as" support, the asset is streamed straight into
     * WallpaperManager. Otherwise the asset is exported, a MediaStore content Uri is found or
     * created for it, and an ACTION_ATTACH_DATA chooser is started. If no activity handles that
     * chooser, it falls back to IntentHelper's wallpaper screen or to the direct stream.
     */
    private void setPhotoAs(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !IntentHelper.supportsSetAs()) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream, so the wallpaper-changed broadcast
                        // caused by this call finds it set and shows the success toast.
                        wallpaperSetPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(photoStream);
                        } finally {
                            photoStream.close();
                        }

                        Analytics.logLabeledEvent("Photo", "Set as wallpaper", photoPath);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
				if (wallpaperEnabled) {
					String photoPath = getPhotoPath(index);
					if (photoPath != "") {
						// wallpaperEnabled is true on this path, so the export is always named
						// "wallpaper" plus the original extension.
						Uri photoUri = exportPhotoUri(index, wallpaperEnabled);
						File outFile = new File(photoUri.getPath());
						Uri contentUri = null;
						String outMediaPath = outFile.getAbsolutePath();
						// Looks up an existing MediaStore row by its DATA column, which holds the
						// absolute path. A found _ID such as 42 becomes EXTERNAL_CONTENT_URI/42.
						Cursor absoluteUriCursor =
								getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ",
										new String[]{outMediaPath}, null);
						if (absoluteUriCursor != null && absoluteUriCursor.moveToFirst()) {
							int id = absoluteUriCursor.getInt(absoluteUriCursor.getColumnIndex(MediaStore.MediaColumns._ID));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (outFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, outMediaPath);
							contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (absoluteUriCursor != null) {
							absoluteUriCursor.close();
						}
						if (contentUri != null) {
							Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setIntent.setDataAndType(contentUri, "image/*");
							setIntent.putExtra("mimeType", "image/*");
							// Lets the app chosen from the chooser read and write the content Uri.
							setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooser = Intent.createChooser(setIntent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							Analytics.logLabeledEvent("Photo", "Set picture as", photoPath);
							Analytics.logEvent("Photo", "Set picture as");
							
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException anfe) {
								// Reached only when no activity can handle the chooser.
								if (IntentHelper.hasWallpaperFallback()) {
									IntentHelper.openWallpaperFallback(this);
								} else {
									try {
										if (photoPath != "") {
											try {
												wallpaperSetPending = true;
												InputStream photoStream = getResources().getAssets().open(photoPath);
												try {
													WallpaperManager.getInstance(this).setStream(photoStream);
												} finally {
													photoStream.close();
												}
												
												Analytics.logLabeledEvent("Photo", "Set as wallpaper", photoPath);
												Analytics.logEvent("Photo", "Set as wallpaper");
											} catch (IOException e) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException npe) {}
								}
							}
						}
					}
				}
			}
		}
    }

    /**
     * A missing "CaptionState" key defaults to visible; onCreate reads the same key, so both paths
     * agree.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

	/**
	 * The caption state and imageCache are set up before the adapter is created, because getItem
	 * hands both to each new fragment. The receiver registered here is paired with the unregister
	 * in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery129589_activity_title);

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

		imageCache = ImageCache.getInstance(this);

		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);

        // The 16 dp gap between pages is converted to pixels; for example, at density 2.0 it
        // becomes 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
            getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

		if (restoreIndex) {
            int argIndex = -1;
            Intent intent = getIntent();
            Bundle b = intent.getExtras();
            if (b != null) {
                argIndex = b.getInt("index_position", -1);
            }

            if (argIndex != -1) {
                // false jumps to the requested page without a scroll animation.
                viewPager.setCurrentItem(argIndex, false);
            }
		}

		// The ad is placed into the content layout from the layout that setContentView inflates.
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
	}


	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentHelper.canNavigateToParent(this, "material");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangedReceiver);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129589_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected void setContentView() {
        setContentView(R.layout.photo_main);
	}

    /**
     * Swaps both unpinned detail styles for their pinned counterparts and passes any other style
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overridesId = super.getDetailOverridesResId();
        if (overridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesId;
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    /**
     * Request code 2 must match permissionRequestCode. Only a grant in the first result starts
     * setPhotoAs; an empty result array or a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAs(viewPager.getCurrentItem());
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	/* OnPageChangeListener */

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * During a swipe both the page at position and the one to its right can be on screen, so both
	 * get the current caption state without animation.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);

	}

	@Override
	public void onPageSelected(int position) {
        viewPager.pendingPage = null;
		updateFragmentCaption(position, captionsVisible, false);
	}

	/**
	 * Dispatches on the group ids added in onCreateContextMenu: 1 sets the wallpaper and 3 shares,
	 * while group 2 is consumed with no action. Each action works on the pager's current page.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int selectedIndex = viewPager.getCurrentItem();

        if (selectedIndex != -1) {
        switch (item.getGroupId()) {
            case 1: {
                // Set
				if (wallpaperEnabled) {
					setWallpaperWithPermission();
				}
				handled = true;
            }
            break;
            case 2: {
                handled = true;
            }
            break;
            case 3: {
                if (shareEnabled) {
                    // Share
                    Intent shareIntent = createShareIntent(selectedIndex);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                handled = true;
            }
            break;
            default:
                handled = super.onContextItemSelected(item);
        }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }


	/**
	 * The items are told apart by group id (1 or 3), since every item id is 0.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Removes the captions item when captions are off by default and the wallpaper item when
	 * wallpaper is unsupported. Share is added in code with id R.id.share so that it is always
	 * shown as an action.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
        }

        if (shareEnabled) {
            MenuItem defaultAction = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (defaultAction != null) {
                defaultAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (defaultAction != null) {
                    defaultAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    defaultAction.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper: {
				setWallpaperWithPermission();
            }
            break;
            case R.id.share: {
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                startActivity(shareIntent);
            }
            break;
            // Flips the shared state, animates it on the current page, then applies it without
            // animation to every other fragment still reachable through fragmentRefs. Pages not
            // yet created pick up the new state in getItem.
            case R.id.captions: {
                captionsVisible = !captionsVisible;

                int currentIndex = viewPager.getCurrentItem();
                updateFragmentCaption(currentIndex, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    Fragment fragment = null;
                    if (ref != null)
                        fragment = ref.get();

                    if (i != currentIndex) {
                        if (fragment != null) {
							PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
							photoFragment.showCaptions(captionsVisible, false);
                        }
                    }
                }
            }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


	/**
	 * fragmentRefs maps a page position to its fragment through a weak reference, so the map never
	 * keeps destroyed fragments alive. destroyItem clears the reference but leaves the map entry
	 * in place.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public int getCount() {
            // Reads the resource array on every call, so the page count always equals the number
            // of photo files.
            return getResources().getStringArray(R.array.Gallery129589_photo_files).length;
		}

		/**
		 * The titles and captions arrays are indexed in parallel with the filenames, so each must
		 * have at least as many entries as photo_files.
		 */
		@Override
		public Fragment getItem(int position) {
			PhotoViewerFragment photoFragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] filenames = resources.getStringArray(R.array.Gallery129589_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery129589_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery129589_photo_captions);

                if (filenames != null && titles != null && captions != null) {
                    photoFragment = PhotoViewerFragment.newInstance("Gallery129589/gallery_749434_693820_129589/" + filenames[position], titles[position], captions[position], captionsVisible, imageCache);
                }
            }

			return photoFragment;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);

			if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;

				// Any earlier reference for this position is cleared and replaced, so the map
				// holds one entry per position.
				WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				if (oldRef != null) {
					oldRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return obj;
		}
	}

    /**
     * Shows success only while wallpaperSetPending is raised and then lowers it, so a later
     * wallpaper change that this activity did not start shows nothing.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
