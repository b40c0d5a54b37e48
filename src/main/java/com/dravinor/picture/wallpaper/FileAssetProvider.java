/*
 * Exposes files packaged in the app's assets as content URIs, so other apps can read a picture
 * through this provider. The URI path, minus its leading slash, names the asset. openAssetFile and
 * openTypedAssetFile return its descriptor, while query reports its name, MIME type and, when
 * known, its size. All three read through the AssetManager that onCreate stores. Writes change
 * nothing, and every URI is typed as JPEG.
 */
package com.dravinor.picture.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate, which Android calls before any request, and shared by the open and query
     * methods.
     */
    private AssetManager assets;

    /**
     * Fills the URI into a string resource; every FileNotFoundException thrown here carries this
     * text.
     */
    private static String getUnableToOpenMessage(Uri uri) {
        Context context = AndromoApplication.getInstance();
        return context.getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Returned for every URI without looking at the asset.
        return "image/jpeg";
    }
    @Override
    public Uri insert(Uri uri,ContentValues values){
        return null;
    }
    @Override
    public boolean onCreate(){
        this.assets = this.getContext().getAssets();
        return true;
    }
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri,String mode) throws FileNotFoundException{
        // For the path "/images/sunset.jpg" the asset path becomes "images/sunset.jpg".
        String assetPath = uri.getPath().substring(1);
        if(assetPath == null) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        } else {
            try {
                // openFd needs the asset stored uncompressed in the package; its IOException is
                // rethrown as the FileNotFoundException callers expect.
                return this.assets.openFd(assetPath);
            } catch (IOException exception) {
                throw new FileNotFoundException(getUnableToOpenMessage(uri));
            }
        }
    }
    @Override
    public ParcelFileDescriptor openFile(Uri uri,String mode){
        return null;
    }
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri,String mimeTypeFilter,Bundle opts) throws FileNotFoundException{
        String assetPath = uri.getPath().substring(1);
        if(assetPath == null) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        } else {
            try {
                return this.assets.openFd(assetPath);
            } catch (IOException exception) {

            }
        }
        // Reached only when openFd threw, so failure ends as it does in openAssetFile.
        throw new FileNotFoundException(getUnableToOpenMessage(uri));
    }
    @Override
    public Cursor query(Uri uri,String[] projection,String selection,String[] selectionArgs,String sortOrder){
        String assetPath = uri.getPath().substring(1);
        long length = 0L;
        if(assetPath != null) {
            try {
                // Opened only to read the length, then closed at once; on failure length stays 0.
                AssetFileDescriptor descriptor = this.assets.openFd(assetPath);
                if(descriptor != null) {
                    length = descriptor.getLength();
                    descriptor.close();
                }
            } catch (IOException exception) {
            }
        }

        // The size column is only reported when the asset length is known
        String[] columns;
        // A failed open and an empty asset both leave length at 0, so both omit SIZE.
        if(length == 0L) {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA};
        } else {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }

        MatrixCursor cursor = new MatrixCursor(columns);
        if(length == 0L) {
            // Values follow the column order above. DATA carries the last path segment, not a
            // filesystem path.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            // A 52000-byte asset at "/img/a.jpg" gives the row ("a.jpg", 52000, "image/jpeg",
            // "a.jpg").
            cursor.addRow(new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        }

        return cursor;
    }
    @Override
    public int update(Uri uri,ContentValues values,String selection,String[] selectionArgs){
        return 0;
    }
}
