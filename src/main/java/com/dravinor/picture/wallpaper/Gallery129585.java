/*
 * Shows a grid of photo thumbnails bundled in the app's assets and lets the user open one in a
 * detail screen, or long-press it to set it as wallpaper or share it. onCreate sizes the
 * thumbnails from the display, builds the RecyclerView with PhotoAdapter, and registers
 * WallpaperChangeReceiver, which onDestroy unregisters. The wallpaper choice first makes sure the
 * app can write to storage, either directly or through the permission request and
 * onRequestPermissionsResult, and then calls setPhotoAsWallpaper. That method copies the asset to
 * external storage, looks up or adds its MediaStore row and offers a "set as" chooser, or sets the
 * wallpaper directly. pendingMenuItemId carries the chosen position across the permission request,
 * and wallpaperSetPending links the direct-set paths to the receiver's success toast.
 */
package com.dravinor.picture.wallpaper;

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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery129585 extends AndromoActivity {

	/**
	 * Starts at -1 so that onCreate loads the gallery id from ConfigHelper only while it is still
	 * unset.
	 */
	int galleryId = -1;
	private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
	private int selectedPosition = -1;
	/**
	 * Wallpaper actions are disabled when DeviceUtils.isWallpaperUnsupported() reports true. This
	 * also hides the menu entry.
	 */
	private boolean canSetWallpaper = !DeviceUtils.isWallpaperUnsupported();
	/**
	 * Controls the share entry in the context menu and, together with canSetWallpaper, whether
	 * long-press opens a context menu at all.
	 */
	private boolean canShare = true;
	/**
	 * Set to 2 just before asking for permission; the rationale dialog passes it to
	 * requestPermissions, and onRequestPermissionsResult acts on code 2.
	 */
	int pendingRequestCode;
	/**
	 * Grid position taken from the context menu item id, kept so that onRequestPermissionsResult
	 * can carry on with the same photo after the user answers.
	 */
	private int pendingMenuItemId;
	/**
	 * Set to true just before WallpaperManager.setStream and cleared on IOException, or by the
	 * receiver once it has shown the success toast.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Worked out in onCreate from the display size; PhotoViewHolder reads it to give each
	 * thumbnail a square size.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list.
	 */
	private int layoutType = 1;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * Prepares an image for wallpaper use. This method copies the specified
	 * image to external storage and returns the Uri of the copied file.
	 * 
	 * @param position
	 *            Position in grid of image to copy
	 * @return Uri of copied file
	 */
	private Uri prepareWallpaperFile(int position, boolean showPicker) {
		// Fetch the file path

		Uri wallpaperFileUri = null;
		// An empty string comes back when the photo_files array entry for this position is empty,
		// and the whole copy is then skipped.
		String photoFileName = getPhotoPath(position);
		if (photoFileName != "") {
			// Parse the path
			Uri uri = Uri.parse(photoFileName);
			if (uri != null) {
				// Work out the file name to use for external storage version
				String pathSegment = uri.getLastPathSegment();
				String targetBaseName = pathSegment;
				// Keeps the dot, so "sunset.jpg" gives ".jpg".
				String targetExtension = pathSegment.substring(pathSegment
						.lastIndexOf("."));
				// With showPicker true the copy is named wallpaper plus the original extension,
				// and uniqueFilePath numbers later copies wallpaper1, wallpaper2 and so on;
				// otherwise the asset's own base name is kept.
				if (showPicker) {
					if (pathSegment == null || "".equals(pathSegment)) {
						targetBaseName = "wallpaper";
						targetExtension = ".jpg";
					} else {
						targetBaseName = "wallpaper";
						targetExtension = pathSegment.substring(pathSegment
								.lastIndexOf("."));
					}
				} else {
					if (pathSegment == null || "".equals(pathSegment)) {
						targetBaseName = "image";
						targetExtension = ".jpg";
					}
				}

				// Get pictures directory
				File externalStoragePicturesPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Anime Picture Wallpaper")
						: new File(
								Environment.getExternalStorageDirectory()
										+ File.separator + "Pictures"
										+ File.separator + "Anime Picture Wallpaper");
				// mkdirs also creates any missing parent folders, so uniqueFilePath has a real
				// directory to check for name clashes.
				if (!externalStoragePicturesPath.exists()) {
					externalStoragePicturesPath.mkdirs();
				}
				String externalStoragePicturesPathString = externalStoragePicturesPath
						.getAbsolutePath();

				String targetPath = null;
				if (externalStoragePicturesPathString != null) {
					targetPath = uniqueFilePath(externalStoragePicturesPathString,
							targetBaseName, targetExtension);
				}

				File targetFile = null;
				if (targetPath != null) {
					// The Uri is assigned before the copy, so it is returned even when the copy
					// throws; a failed copy is deleted and reported. setPhotoAsWallpaper checks
					// that the file exists before inserting it into MediaStore.
					wallpaperFileUri = Uri.parse(targetPath);
					if (wallpaperFileUri != null) {
						targetFile = new File(wallpaperFileUri.getPath());
					}
				}

				if (targetFile != null) {
					// Copy asset to file
					try {
						AssetFileDescriptor assetFd = this.getResources()
								.getAssets().openFd(photoFileName);
						copyAssetToFile(assetFd, targetFile);
						// Asks the media scanner to index the new copy so that gallery apps can
						// see it.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								wallpaperFileUri));
					} catch (IOException e) {
						e.printStackTrace();
						// Deletes the partly written file so a broken image is not left in the
						// Pictures folder.
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return wallpaperFileUri;
	}

	/**
	 * Get file path for photo
	 * 
	 * @param position
	 *            Position in grid of photo
	 * @return Photo file path
	 */
	private String getPhotoPath(int position) {
		String photoFileName = "";
		Resources res = this.getResources();
		// Indexed by grid position, so position must lie within this array; PhotoAdapter reads
		// thumbnails from a different array, and the two must line up entry by entry.
		String[] photoFileNames = res
				.getStringArray(R.array.Gallery129585_photo_files);
		if (photoFileNames[position] != "") {
			// Same asset folder prefix that PhotoAdapter.onBindViewHolder uses for thumbnails.
			photoFileName = "Gallery129585/gallery_749434_693820_129585/"
					+ photoFileNames[position];
		}
		return photoFileName;
	}

	/**
	 * Works out a unique filename for a given file. Does this by appending a
	 * unique number and incrementing this number until a unique file is found.
	 * 
	 * @param targetPath
	 *            File path to file
	 * @param fileName
	 *            File name part
	 * @param extension
	 *            File extension
	 * @return File path to unique file
	 */
	private static String uniqueFilePath(String targetPath, String fileName,
			String extension) {
		// Start with no appended number
		int number = 0;
		// Generate full file name
		File newFile = new File(targetPath, fileName + extension);
		// While the current file name already exists
		while (newFile.exists()) {
			// Increment the number
			number++;
			// And try to generate another full file name
			newFile = new File(targetPath, fileName + number + extension);
		}
		// Return the path to the unique file
		return "file://" + targetPath + File.separator + newFile.getName();
	}

	/**
	 * Copy an asset to a file
	 * 
	 * @param assetFd
	 *            Asset file descriptor
	 * @param targetFile
	 *            Target file object
	 * @throws IOException
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd,
			File targetFile) throws IOException {

		InputStream is = null;
		OutputStream os = null;
		try {
			// Copies in 8 KB chunks instead of loading the whole image into memory.
			byte[] buf = new byte[8192];
			is = new BufferedInputStream(assetFd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(targetFile));

			int read;
			// read returns -1 only at end of stream; only the count actually read is written,
			// because the last chunk is usually partial.
			while ((read = is.read(buf)) != -1) {
				os.write(buf, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after logging so that prepareWallpaperFile can delete the target file and
			// show the failure toast.
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Does nothing unless canSetWallpaper is true. On Gingerbread or later, or when
	 * IntentHelper.supportsSetAs() is true, it copies the photo to storage and offers a "set as"
	 * chooser, using the fallback or a direct set if no app can take the chooser. Otherwise it
	 * streams the asset straight into WallpaperManager.
	 */
	private void setPhotoAsWallpaper(int position) {
		if (canSetWallpaper) {
			int currentapiVersion = Build.VERSION.SDK_INT;
			if (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD
					|| IntentHelper.supportsSetAs()) {
				if (canSetWallpaper) {
					String photoFileName = getPhotoPath(position);
					if (photoFileName != "") {
						Uri wallpaperFileUri = prepareWallpaperFile(
								position, canSetWallpaper);
						File targetFile = new File(wallpaperFileUri.getPath());
						String targetAbsolutePath = targetFile
								.getAbsolutePath();
						ContentResolver cr = getContentResolver();

						Uri imageContentUri = null;

						// Looks for a MediaStore image row whose DATA column matches the copy's
						// absolute path, so an existing row is reused instead of inserting a
						// second one.
						Cursor cur = cr
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new String[] { MediaStore.Images.Media._ID },
										MediaStore.Images.Media.DATA + "=? ",
										new String[] { targetAbsolutePath },
										null);
						if (cur != null && cur.moveToFirst()) {
							int imageId = cur.getInt(cur
									.getColumnIndex(MediaStore.Images.Media._ID));
							imageContentUri = Uri
									.withAppendedPath(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											String.valueOf(imageId));
						} else {
							// A row is inserted only when the copy really exists on disk;
							// otherwise imageContentUri stays null and no chooser is shown.
							if (targetFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA,
										targetAbsolutePath);
								imageContentUri = cr
										.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												values);
							}
						}
						// Closed after both branches because the cursor is open whether or not a
						// row was found.
						if (cur != null) {
							cur.close();
						}

						if (imageContentUri != null) {
							// ACTION_ATTACH_DATA with a MediaStore content Uri lets apps such as
							// wallpaper pickers take the image, and the grant flags let them open
							// that Uri.
							final Intent intent = new Intent(
									Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageContentUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
									| Intent.FLAG_GRANT_READ_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(
									intent,
									getString(R.string.set_as_chooser_title));
							// Needed when the activity is started from a context that is not an
							// activity; here it also runs the chooser in its own task.
							chooserIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Analytics.logLabeledEvent("Photo",
									"Set picture as", photoFileName);
							Analytics.logEvent("Photo",
									"Set picture as");
							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {
								if (IntentHelper.hasWallpaperFallback()) {
									IntentHelper.openWallpaperFallback(this);
								} else {
									// No activity can handle the chooser, so set the wallpaper directly
									try {

										if (photoFileName != "") {
											try {
												// Set before setStream so that the
												// ACTION_WALLPAPER_CHANGED broadcast which follows
												// makes the receiver show the success toast.
												wallpaperSetPending = true;
												InputStream is = this
														.getResources()
														.getAssets()
														.open(photoFileName);
												try {
													WallpaperManager
															.getInstance(this)
															.setStream(is);
												} finally {
													// The finally block closes the asset stream even
													// when setStream throws.
													is.close();
												}
												Analytics.logLabeledEvent("Photo",
														"Set as wallpaper",
														photoFileName);
												Analytics.logEvent("Photo",
														"Set as wallpaper");
											} catch (java.io.IOException e1) {
												// Cleared so that a later wallpaper change made by
												// another app does not show this app's success
												// toast.
												wallpaperSetPending = false;
												Toast.makeText(
														this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG)
														.show();
											}
										}

									} catch (NullPointerException e1) {
									}

								}
							}
						}
					}
				}

			} else {

				// Set the wallpaper directly from the asset
				String photoFileName = getPhotoPath(position);
				if (photoFileName != "") {

					try {
						// Same pending-flag handshake with WallpaperChangeReceiver as in the
						// chooser fallback above.
						wallpaperSetPending = true;
						InputStream is = this.getResources().getAssets()
								.open(photoFileName);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
						Analytics.logLabeledEvent("Photo", "Set as wallpaper",
								photoFileName);
						Analytics.logEvent("Photo", "Set as wallpaper");
					} catch (java.io.IOException e1) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129585_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register the wallpaper change BroadcastReceiver
		IntentFilter wallpaperFilter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregisterReceiver call in onDestroy; registering here and not
		// there would leak the receiver.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		if (galleryId == -1) {
			// Load the gallery ID
			galleryId = ConfigHelper.getGalleryId(this);
		}

		this.setToolbarTitle(R.string.Gallery129585_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// Example on a 1000 by 1920 display: min(333, 640) gives 333; 1000 / 333 gives 3, and
			// because 3 < 3.003 the count rises to 4; the size then becomes 1000 / 4, which is
			// 250. Rounding the column count up lets whole columns fill the width exactly.
			thumbnailSize = Math.min(display.getWidth() / 3,
					display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount++;			
			}
			thumbnailSize = display.getWidth() / columnCount;
			// Allowed because every cell uses the fixed thumbnailSize.
			recyclerView.setHasFixedSize(true);
			switch(layoutType) {
				case 0: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1: {
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				default: {
					layoutManager = new LinearLayoutManager(this);
				}
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this);
			if (layoutType == 1) {
				// Spacing applies only to the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		// Puts an ad into the content ad slot of the layout.
		AdHelper.loadAd(this,
				findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.canNavigateToParent(
				this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
	 // The item id holds the grid position, set in onCreateContextMenu, and the group id holds the
	 // action: 1 is wallpaper, 3 is share, 2 is handled with no action.
	 int position = item.getItemId();
	 boolean handled;
	 switch (item.getItemId()) {
	 // RecyclerView.NO_POSITION is -1; such items are passed on to the superclass.
	 case RecyclerView.NO_POSITION:
	 handled = super.onContextItemSelected(item);
	 break;
	 default:
		 switch (item.getGroupId()) {
		 case 1:
			 if (canSetWallpaper) {
				 pendingRequestCode = 2;
				 pendingMenuItemId = position;
				 // Write access is needed because prepareWallpaperFile writes into the public
				 // Pictures directory.
				 if (android.support.v4.content.ContextCompat
						 .checkSelfPermission(
								 this,
								 android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					 // If an explanation is due, OK asks for the permission with
					 // pendingRequestCode; Cancel does nothing, because the listener reacts only
					 // to BUTTON_POSITIVE.
					 if (ActivityCompat
							 .shouldShowRequestPermissionRationale(
									 this,
									 android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						 String message = getString(R.string.file_save_permission_request);
						 DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							 @Override
							 public final void onClick(
									 DialogInterface dialog,
									 int which) {
								 switch (which) {
								 case DialogInterface.BUTTON_POSITIVE:
									 ActivityCompat
											 .requestPermissions(
													 Gallery129585.this,
													 new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
													 pendingRequestCode);
									 break;
								 }
							 }
						 };
						 AlertDialog dialog = new AlertDialog.Builder(
								 this)
								 .setMessage(message)
								 .setPositiveButton(android.R.string.ok, listener)
								 .setNegativeButton(android.R.string.cancel, listener)
								 .create();
						 dialog.show();
					 } else {
						 // Request code 2 matches the case handled in onRequestPermissionsResult.
						 ActivityCompat
								 .requestPermissions(
										 this,
										 new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
										 2);
					 }
				 } else {
					 // The permission is already granted, so the wallpaper flow starts at once.
					 setPhotoAsWallpaper(pendingMenuItemId);
				 }
			 }
			 handled = true;
			 break;
			 case 2:
				 handled = true;
				 break;
			 case 3:
				 if (canShare) {

					 Intent intent = null;
					 if (canShare) {
						 Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
						 sendIntent.setType("image/jpeg");

						 String photoFileName = getPhotoPath(position);
						 if (photoFileName != "") {
							 // Shares through the app's FileAssetProvider content Uri with the
							 // asset path appended, so the receiving app reads the asset without a
							 // copy being made.
							 Uri photoFileUri = Uri
									 .parse("content://com.dravinor.picture.wallpaper.provider.FileAssetProvider/"
											 + photoFileName);
							 sendIntent.putExtra(android.content.Intent.EXTRA_STREAM,
									 photoFileUri);
							 intent = Intent.createChooser(sendIntent,
									 getString(R.string.share_using));
						 }
					 }

					 if (intent != null) {
						 startActivity(intent);
					 }
				 }
				 handled = true;
				 break;
			default:
				handled = super.onContextItemSelected(item);
		 }
		 break;
	 }
	 return handled;
	 }
	 
	 /**
	  * Binds thumbnails from the photo_index_files array into square image views and hands taps
	  * and long-presses back to the enclosing activity.
	  */
	 public final class PhotoAdapter extends RecyclerView.Adapter {

			/* package */final class PhotoViewHolder extends RecyclerView.ViewHolder 
											implements View.OnClickListener, View.OnCreateContextMenuListener {
				ImageView thumbnail = null;

				public PhotoViewHolder(View view) {
					super(view);
					view.setOnClickListener(this);
					// No context menu listener is attached when neither action is enabled, so
					// long-press does nothing.
					if (canSetWallpaper || canShare) {
						view.setOnCreateContextMenuListener(this);
					}
					thumbnail = view.findViewById(R.id.thumbnail);
					if (thumbnail != null) {
						// Fixes each thumbnail to a square of thumbnailSize computed in onCreate.
						thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
								thumbnailSize, thumbnailSize));
					}
				}

				@Override
				public void onClick(View view) {
					// The adapter position goes to the detail activity as the "index_position"
					// extra; that class is loaded by name, and if it is missing the tap is
					// ignored.
					final int position = getAdapterPosition();
					try {
						Class<?> klass = Class.forName("com.dravinor.picture.wallpaper.Gallery129585_Content");
						Intent intent = new Intent(Gallery129585.this, klass);
						// CLEAR_TOP reuses an existing detail activity in the back stack instead
						// of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("index_position", position);
						ActivityLauncher.launch(Gallery129585.this, intent);
					} catch (ClassNotFoundException e) {

					}
				}

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					int position = getAdapterPosition();
					menu.setHeaderTitle(R.string.photo_context_menu_title);
					if (canSetWallpaper) {
						// Group id 1 marks the wallpaper action and the item id carries the
						// position; onContextItemSelected decodes both.
						menu.add(1, position, 0,
								R.string.photo_context_menu_wallpaper);
					}
					if (canShare) {
						menu.add(3, position, 0,
								R.string.photo_context_menu_share);
					}
				}
			}

			private ImageCache imageLoader = null;
			/**
			 * Thumbnails come from this array, while full images for wallpaper and share come from
			 * the photo_files array used by getPhotoPath.
			 */
			int stringArrayResId = R.array.Gallery129585_photo_index_files;
			Resources res = Gallery129585.this.getResources();
			String[] photoFileNames = res.getStringArray(stringArrayResId);
			private final LayoutInflater inflater;
			private Context context;
			
			public PhotoAdapter(Context context) {
				this.context = context;
				inflater = LayoutInflater.from(context);
				imageLoader = ImageCache.getInstance(context);
			}

			@Override
			public int getItemCount() {
				return photoFileNames.length;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				final PhotoViewHolder thumbViewHolder = (PhotoViewHolder) holder;
				if (thumbViewHolder != null && thumbViewHolder.thumbnail != null) {
					final String photoFileName = "Gallery129585/gallery_749434_693820_129585/"
							+ photoFileNames[position];
					final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(
							thumbViewHolder.thumbnail, photoFileName);
					// The asset path is set as the view's tag before the cache lookup; the tag is
					// cleared when the cache returns a drawable right away.
					thumbViewHolder.thumbnail.setTag(photoFileName);
					final BitmapDrawable drawable = imageLoader.getDrawable(
							photoFileName, imageLoadCallback);
					if (drawable != null) {
						thumbViewHolder.thumbnail.setImageDrawable(drawable);
						thumbViewHolder.thumbnail.setTag(null);
					}
				}
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// attachToRoot is false because RecyclerView attaches the view itself.
				final View view = LayoutInflater.from(parent.getContext()).
						inflate(R.layout.index_grid_entry, parent, false);
				return new PhotoViewHolder(view);

			}
		
	}

	/**
	 * Reacts to ACTION_WALLPAPER_CHANGED and shows the success toast only when this activity set
	 * the wallpaper directly; clearing the flag limits it to one toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Code 2 is the wallpaper storage request from onContextItemSelected; an empty
		// grantResults array, which comes from a cancelled request, leaves the wallpaper unset.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Resumes with the position saved before the request.
				setPhotoAsWallpaper(pendingMenuItemId);
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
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
	public void onDestroy() {
		// The receiver registered in onCreate is unregistered after the superclass call.
		super.onDestroy();

		// Unregister the wallpaper change BroadcastReceiver
		unregisterReceiver(wallpaperReceiver);
	}

}
