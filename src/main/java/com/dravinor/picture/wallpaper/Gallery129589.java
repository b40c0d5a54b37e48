/*
 * Shows the app's bundled asset photos as a scrolling grid and lets the user open one, set it as
 * wallpaper or share it. The adapter reads thumbnail names from a string array and loads them
 * through an image cache. A tap opens the detail activity with the adapter position, and a long
 * press builds a context menu whose item id is that position. Setting a wallpaper first checks
 * write-storage permission, keeping the position in pendingItemId so the permission callback can
 * resume. It then either streams the asset straight into WallpaperManager or copies it to the
 * public Pictures folder, registers it in MediaStore and offers an ATTACH_DATA chooser.
 * wallpaperSetPending is shared with a receiver that is registered in onCreate and unregistered in
 * onDestroy, and that shows a success toast when the wallpaper-changed broadcast arrives.
 */
package com.dravinor.picture.wallpaper;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery129589 extends AndromoActivity {

	PhotoAdapter adapter;

	/**
	 * -1 means not read yet; onCreate then fills it from ConfigHelper.
	 */
	int galleryId = -1;

	protected RecyclerView.LayoutManager layoutManager;

	private int selectedIndex = -1;

	/**
	 * Computed once when the activity is built; it controls both the context menu entry and every
	 * path inside setAsWallpaper.
	 */
	private boolean canSetWallpaper = !DeviceUtils.isWallpaperUnsupported();
	private boolean canShare = true;
	/**
	 * Set to true only just before a direct WallpaperManager write and cleared on failure or by
	 * the receiver, so the chooser path never triggers the success toast.
	 */
	private boolean wallpaperSetPending = false;

	/**
	 * Static, so every instance shares one helper; isParentReachable uses it.
	 */
	private static AndromoActivity.ParentNavigationHelper parentChecker = new AndromoActivity.ParentNavigationHelper();

    /**
     * A wallpaper set completion broadcast receiver
     */
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();

	protected RecyclerView recyclerView;
	/**
	 * Both are computed in onCreate before the adapter exists, because each PhotoViewHolder
	 * constructor reads thumbnailSize to size its cell.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;

	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a plain vertical
	 * list.
	 */
	private int layoutStyle = 1;

	private Uri prepareWallpaperFile(int itemId, boolean isSetAsWallpaperMode) {
        
		String photoPath = getPhotoPath(itemId);
		if(photoPath != "")
		{

			Uri uri = Uri.parse(photoPath);

			if(null != uri)
			{
				String filename = uri.getLastPathSegment();
				// The extension keeps its dot and starts at the last dot, so "a.b.jpg" gives
				// ".jpg".
				String fileExtension = filename.substring(filename.lastIndexOf("."));

				if(isSetAsWallpaperMode)
				{
					if((null != filename) && (!"".equals(filename)))
					{
						fileExtension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else
					{
						filename = "wallpaper";
						fileExtension = ".jpg";
					}
				}
				else
				{
					if((null == filename) || ("".equals(filename)))
					{
						filename = "image";
						fileExtension = ".jpg";
					}
				}

				File baseDirectory;

				// getExternalStoragePublicDirectory exists from API 8; older devices build the
				// same Pictures path by hand under the storage root.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					baseDirectory = new File(Environment.getExternalStoragePublicDirectory(
		    		        Environment.DIRECTORY_PICTURES), 
		    		        File.separator + "Anime Picture Wallpaper"); 
				}
				else
				{
					baseDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Picture Wallpaper"); 
				}
				
				// The result of mkdirs is not checked. If the folder cannot be made, the copy
				// below throws and the failure is shown.
				if(!baseDirectory.exists())
				{
					baseDirectory.mkdirs();
				}
				
				String baseFilePath = baseDirectory.getAbsolutePath();
				String newUrl;
				
				if(null != baseFilePath)
				{
					newUrl = buildUniqueFileUrl(baseFilePath, filename, fileExtension);
				}
				else
				{
					newUrl = null;
				}

				Uri newUri = null;
				File outFile = null;
		
				if(null != newUrl)
				{
					newUri = Uri.parse(newUrl);

					if(null != newUri)
					{
						outFile = new File(newUri.getPath());
					}
				}

				if(null != outFile)
				{
					try
					{
						//now let's extract the bitmap file
					    AssetFileDescriptor afd = this.getResources().getAssets().openFd(photoPath);
					    
					    // openFd works only for assets stored uncompressed in the package;
					    // otherwise it throws an IOException, which the catch below handles.
					    copyStream(afd, outFile);					

					    // The scan runs asynchronously, so setAsWallpaper cannot rely on the
					    // MediaStore row existing yet and inserts one itself when its lookup finds
					    // nothing.
					    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
					    sendBroadcast(scanIntent);
					}
					catch(IOException e)
					{
						e.printStackTrace();
						outFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
				return newUri;
			}
		}
		return null;
	}
	
	/**
	 * Turns an adapter position into an asset path through the photo_files array, while the
	 * adapter takes thumbnails from photo_index_files at the same index, so one position selects
	 * the matching entry in both arrays.
	 */
	private String getPhotoPath(int itemId)
	{
		String photoPath = "";
		final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery129589_photo_files);
		
		if(photoFiles[itemId] != "")
		{
			photoPath = "Gallery129589/gallery_749434_693820_129589/" + photoFiles[itemId];
		}

		return photoPath;	
	}

    /**
     * Builds a unique file URL with given base directory, base filename and a file extension (including "." character)
     * 
     * @param outputFileDir
     * @param filename
     * @param fileExtension
     * @return
     */
	private static String buildUniqueFileUrl(String outputFileDir, String filename, String fileExtension) {

		File f = new File(outputFileDir, filename + fileExtension);
		int count = 0;
		while(f.exists())
		{
			count += 1;
			f = new File(outputFileDir, filename + count + fileExtension);
		}

		return "file://" + outputFileDir + File.separator + filename + (count > 0 ? count : "") + fileExtension;
	}

    /**
     * Copies the file from given asset file descriptor to given file
     *
    * @param afd
    * @param outFile
    * @throws IOException  
    */
	private static void copyStream(AssetFileDescriptor afd,
			File outFile) throws IOException {
	    BufferedInputStream in = null;
	    BufferedOutputStream out = null;
	    try 
	    {
            // Reads in 8 KB chunks and writes only the bytes read, so a 20000-byte asset is copied
            // as 8192, 8192 and 3616 bytes; read returns -1 at the end.
            byte[] buf = new byte[8192];
	        in = new BufferedInputStream(afd.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(outFile));
	        int count = 0;
	        while (true) {
	            count = in.read(buf);
	            if (count == -1) {
	                break;
	            }
	            out.write(buf, 0, count);
	        }
	    } catch(IOException e) {
    		e.printStackTrace();
    		// Rethrown so prepareWallpaperFile deletes the incomplete file and shows the failure
    		// toast.
    		throw e;
	      } finally {
	        try {
	            if (in!=null)
	                in.close();
	            // Closing the output stream also flushes its buffer, so a failure here means the
	            // file may be incomplete, and it is rethrown for the same reason.
	            if (out!=null)
	                out.close();
	            } catch(IOException e) {
	            	e.printStackTrace();
	        		throw e;
	        }
	    }
	}

	/**
	 * Runs in one of two ways: a direct WallpaperManager write on old devices without set-as
	 * support, or a copied file offered to other apps through a chooser.
	 */
	private void setAsWallpaper(int itemId) {
		if(canSetWallpaper)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !IntentHelper.supportsSetAs())
			{
				// set the wallpaper directly from the asset
				String photoPath = getPhotoPath(itemId);
				if(photoPath != "")
				{
			        InputStream inStream;
					
					try {
						// Set before setStream, because the write sends ACTION_WALLPAPER_CHANGED,
						// and the receiver shows its toast only while this flag is true.
						wallpaperSetPending = true;
						
						inStream = this.getResources().getAssets().open(photoPath);
						WallpaperManager wpm = WallpaperManager.getInstance(this);
						
						try {
							wpm.setStream(inStream);
						} finally {
							// The stream is closed even when setStream throws, and that
							// IOException still reaches the outer catch, which clears the flag.
							inStream.close();
						}
		
						Analytics.logLabeledEvent("Photo", "Set as wallpaper", photoPath);
		
						Analytics.logEvent("Photo", "Set as wallpaper");
		
					} catch (IOException e1) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
					
				}
			}
			else if(canSetWallpaper)		
			{
				// copy the picture to external storage and offer it through a "set as" chooser
				String photoPath = getPhotoPath(itemId);
				if(photoPath != "")
				{
					Uri newWallpaperUri = null;
					
					// canSetWallpaper is true on this branch, so the copy gets the "wallpaper"
					// base name.
					Uri outUri = prepareWallpaperFile(itemId, canSetWallpaper);
					File outFile = new File(outUri.getPath());
					String outFilename = outFile.getAbsolutePath();

					// Looks for an existing MediaStore row whose DATA column equals the copied
					// file's absolute path, so that a content Uri built from its _ID can be handed
					// to other apps.
					Cursor fileInMediaStore = this.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA+"=? ",
							new String[] {outFilename},
							null
					);
					
					if (fileInMediaStore != null && fileInMediaStore.moveToFirst()) {
						final int idIndex = fileInMediaStore.getColumnIndex(MediaStore.Images.Media._ID);
						int id = fileInMediaStore.getInt(idIndex);
						newWallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (outFile.exists()) {
						ContentValues values = new ContentValues();

						values.put(MediaStore.Images.Media.DATA, outFilename);
						newWallpaperUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					// The cursor is closed after both branches, whether or not it had a row.
					if (fileInMediaStore != null) {
						fileInMediaStore.close();
					}
					
					if(null != newWallpaperUri)
					{
						// ATTACH_DATA with an image type asks apps to use the picture, for example
						// as wallpaper or contact photo; the grant flags let the chosen app open
						// the content Uri.
						Intent mIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						mIntent.setDataAndType(newWallpaperUri, "image/*");
						mIntent.putExtra("mimeType", "image/*");
						
						int flags = 0;
						flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
						flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

						mIntent.addFlags(flags); 
						
						
						Intent chooserIntent = Intent.createChooser(mIntent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						Analytics.logLabeledEvent("Photo", "Set picture as", photoPath);

						Analytics.logEvent("Photo", "Set picture as");

						try
						{
							startActivity(chooserIntent);	
						}
						catch(ActivityNotFoundException e)
						{
							// Reached only when no activity can handle the chooser; the
							// IntentHelper fallback is used if there is one, otherwise the asset
							// is written directly as in the old-device path.
							if(IntentHelper.hasWallpaperFallback())
							{
								IntentHelper.openWallpaperFallback(this);
							}
							else
							{
								// no activity handles the chooser, so set the wallpaper directly
						        InputStream inStream;
							      try {
	
							    	  if(photoPath != "")
										{
											try {
												wallpaperSetPending = true;
												
												inStream = this.getResources().getAssets().open(photoPath);
												WallpaperManager wpm = WallpaperManager.getInstance(this);
												
												try {
													wpm.setStream(inStream);
												} finally {
													inStream.close();
												}
										
												Analytics.logLabeledEvent("Photo", "Set as wallpaper", photoPath);
										
												Analytics.logEvent("Photo", "Set as wallpaper");
										
											} catch (IOException ex) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
											
										}
							      } catch (NullPointerException npe) {
							      }
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129589_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// Fixed type label returned alongside the title for the analytics hooks.
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Asks the shared static helper, with the "material" key, whether parent navigation is
		// possible.
		return parentChecker.canNavigateToParent(this, "material");
	}


	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * permissionRequestCode is set to 2 before each request and matched by case 2 in
	 * onRequestPermissionsResult; pendingItemId keeps the position across the asynchronous
	 * permission prompt.
	 */
	int permissionRequestCode;
	private int pendingItemId;
	
	/**
	 * The group id chosen in onCreateContextMenu selects the action (1 wallpaper, 3 share) and the
	 * item id is the adapter position of the long-pressed cell.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    final int itemId = item.getItemId();
	    boolean retVal = true;
	    
	    // The item id carries the adapter position. NO_POSITION is passed on to the superclass.
	    if(itemId != RecyclerView.NO_POSITION)
	    {
		    switch (item.getGroupId()) {
		        case 1: 
		            // Set as wallpaper option chosen
				    
					if(canSetWallpaper)
					{
						permissionRequestCode = 2;
						pendingItemId = itemId;
						
					    // check for external storage write permissions
					    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
					            Manifest.permission.WRITE_EXTERNAL_STORAGE)
					            != PackageManager.PERMISSION_GRANTED) 
					    {
					        // Should we show an explanation?
					        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					            // Show an explanation to the user; the permission is requested
					            // again once the user accepts it.
					            
					            String message = getString(R.string.file_save_permission_request);
					            // One listener serves both buttons; only the positive button
					            // requests the permission, so Cancel just closes the dialog and
					            // nothing is set.
					            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					                
					                @Override
					                public final void onClick(DialogInterface di, int which) {
					                    switch(which) {
					                        case DialogInterface.BUTTON_POSITIVE:
					                            ActivityCompat.requestPermissions(Gallery129589.this,
					                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					                                    permissionRequestCode);
					                    }
					                }
					                
					            };
					            
					            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(
					                    this)
					                .setMessage(message)
					                .setPositiveButton(android.R.string.ok, listener)
					                .setNegativeButton(android.R.string.cancel, listener)
					                .create();
					            
					            dialog.show();
					            
					        } else {
					        
					            // No explanation needed, we can request the permission.
					        
					            ActivityCompat.requestPermissions(this,
					                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					                    permissionRequestCode);
					        }
					    
					    } 
					    else 
					    {
					    	setAsWallpaper(pendingItemId);
					    }
					}
		        	break;
		        case 2:
		        	// Group 2 is consumed without doing anything.
		        	break;
		        case 3: 
					// share option chosen
					if(canShare)
					{
						Intent chooserIntent = null;
						
						if(canShare)
						{
							Intent chooseAppIntent = new Intent(android.content.Intent.ACTION_SEND);
							chooseAppIntent.setType("image/jpeg");
	
							String photoPath = getPhotoPath(itemId);
							if(photoPath != "")
							{
								// The stream points at this app's FileAssetProvider plus the asset
								// path, so the receiving app reads the asset through that
								// provider; the type is always declared as image/jpeg.
								chooseAppIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.dravinor.picture.wallpaper.provider.FileAssetProvider/" + photoPath));	
								chooserIntent = Intent.createChooser(chooseAppIntent, getString(R.string.share_using));			
							}
						}
						
						if(null != chooserIntent)
						{
							startActivity(chooserIntent);			
						}
					}
					
		        	break;
		        default:
		            // Unknown groups are left to the superclass.
		            retVal = super.onContextItemSelected(item);
		            break;
		    }
	    }
	    else
	    {
	        retVal = super.onContextItemSelected(item);
	    }

	    return retVal;
	}

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Monitor for a wallpaper set completion broadcast event
        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperSetReceiver, filters);

        // -1 means the gallery id has not been read yet, so read it from ConfigHelper.
        if(galleryId == -1)
        {
			galleryId = ConfigHelper.getGalleryId(this);
        }
        
        setToolbarTitle(R.string.Gallery129589_activity_title);

		recyclerView = findViewById(R.id.recycler);
	    
		if (recyclerView != null)
		{
			// calculate column count and cell width from the display size
			Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		    // Example: 1080×1920 gives a size of 360, 3 columns and 360-pixel cells; 1920×1080
		    // gives min(640, 360) = 360, 5 columns, raised to 6 by the loop because 5 < 5.33, and
		    // cells of 1920 / 6 = 320.
		    int screenWidth = display.getWidth();
		    int screenHeight = display.getHeight();
	        // determine the number of columns based on screen width
		    thumbnailSize = screenWidth / 3;
	        thumbnailSize = Math.min(thumbnailSize, screenHeight / 3);
	        spanCount = screenWidth / thumbnailSize;
	        // Raises spanCount to the ceiling of width / size, so the final cells are never wider
	        // than the first estimate.
	        while(!(spanCount >= screenWidth / (double) thumbnailSize))
	        {
	        	spanCount++;
	        }
	        
	        // determine size of cell 
	        thumbnailSize = screenWidth / spanCount;
			
			recyclerView.setHasFixedSize(true);
			
			switch(layoutStyle)
			{
			case(1):
				layoutManager = new GridLayoutManager(this, spanCount);
				break;
			case(0):
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}

			recyclerView.setLayoutManager(layoutManager);
			
			// Created only after thumbnailSize is known, since every view holder reads it.
			adapter = new PhotoAdapter(this);

			if(layoutStyle == 1)
			{
				GridSpacingDecoration itemDecoration = new GridSpacingDecoration(this, 4.0F);
				recyclerView.addItemDecoration(itemDecoration);
			}
			
			recyclerView.setAdapter(adapter);
		}
		
        // The ad is loaded whether or not the recycler view was found.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu mnuMain) {
		return super.onCreateOptionsMenu(mnuMain);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        // Unregister the wallpaper set completion broadcast receiver
        unregisterReceiver(wallpaperSetReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        // Only code 2 is handled here and it returns without calling super; a denial or a
	        // cancelled prompt simply leaves the wallpaper unchanged.
	        case 2:
	        {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                
	                setAsWallpaper(pendingItemId);
	                
	            }
	            return;
	        }
	    }

	   	super.onRequestPermissionsResult(requestCode,
	   			permissions, grantResults);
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
	protected void setContentView() {
		// Supplies the layout whose recycler and contentAdLayout views onCreate looks up.
		setContentView(R.layout.photo_index_main);
	}


	/**
	 * PhotoAdapter
	 * 
	 */

	public final class PhotoAdapter extends RecyclerView.Adapter {

		/**
		 * Each cell opens the detail screen on tap, and gets a context menu only when at least one
		 * of wallpaper or share is allowed; its thumbnail is made a square thumbnailSize pixels
		 * wide.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
            public PhotoViewHolder(View view) {
                super(view);
				view.setOnClickListener(this);
				
				if(canSetWallpaper || canShare)
				{
					view.setOnCreateContextMenuListener(this);
				}

				this.thumbnail = view.findViewById(R.id.thumbnail);
				if(null != this.thumbnail)
			    {
			    	this.thumbnail.setLayoutParams( new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
			    }
            }

            @Override
			public final void onClick(View v) {
				// The current adapter position becomes the index_position extra; the detail class
				// is loaded by name, and if it cannot be found the tap does nothing.
				int itemId = this.getAdapterPosition();
				
			    try
				    {
				        final Class<?> detailActivityClass = Class.forName("com.dravinor.picture.wallpaper.Gallery129589_Content");
						Intent intent = new Intent(Gallery129589.this, detailActivityClass);
					    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
						intent.putExtra("index_position", itemId);
						
					    ActivityLauncher.launch(Gallery129589.this, intent);
	

				    }
				    catch (ClassNotFoundException e) 
				    {
				    }
			}
		
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int itemId = this.getAdapterPosition();
	
				menu.setHeaderTitle(R.string.photo_context_menu_title);
					if(canSetWallpaper)
					{
						// Group ids 1 and 3 and the position as item id are what
						// onContextItemSelected reads back.
						menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
					}
					if(canShare)
					{
						menu.add(3, itemId, 0, R.string.photo_context_menu_share);
					}
			}
		
        }    
        
		private ImageCache imageCache = null;
		
		private Context context;
	
		private final LayoutInflater inflater;
	
		/**
		 * These initialisers run before the constructor body; the array length is also
		 * getItemCount.
		 */
		int arrayResId = R.array.Gallery129589_photo_index_files;
		Resources r = Gallery129589.this.getResources();
		String[] photoNames = r.getStringArray(arrayResId);
		
		public PhotoAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(this.context);
		}
        
        @Override
        public final int getItemCount() {
        	return this.photoNames.length;
        }
        
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        	PhotoViewHolder itemHolder = (PhotoViewHolder)holder;
        	
        	if((itemHolder != null) && (itemHolder.thumbnail != null))
        	{
        		// Uses the same asset folder as getPhotoPath, but with the thumbnail index names.
        		String photoPath = "Gallery129589/gallery_749434_693820_129589/" + this.photoNames[pos];
        		
				ImageLoadCallback thumbnailCacheImageLoadCallback = new ImageLoadCallback(itemHolder.thumbnail, photoPath);
			    
	            // The tag holds the requested path while no image is shown and is cleared once a
	            // cached drawable is set; on a cache miss, the image is left to the callback
	            // passed to the cache.
	            itemHolder.thumbnail.setTag(photoPath);

	            // attempt to get the image from cache
	            // if cache hit, set the image
	            BitmapDrawable thumbnailDrawable = imageCache.getDrawable(photoPath, thumbnailCacheImageLoadCallback);
	            
	            if (thumbnailDrawable != null) 
				 {
	            	itemHolder.thumbnail.setImageDrawable(thumbnailDrawable);
	            	itemHolder.thumbnail.setTag(null);
	        	 } 
        	}
        }
        
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// Inflated against the parent without attaching, as RecyclerView attaches the view
			// itself.
			View v = LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.index_grid_entry, viewGroup, false);

			return new PhotoViewHolder(v);
		}
	}
	
	/**
	 * Any wallpaper-changed broadcast that arrives while a direct write is pending shows the
	 * success toast once and clears the flag; other broadcasts are ignored.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
	        	// show the toast message
	    		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

}
