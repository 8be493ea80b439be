/*
 * Fakes the device's media store for Robolectric tests. holdPictures writes one small PNG per name
 * into the app's cache folder and lets the shadow content resolver open each file under an image
 * content address. It also registers a provider under the media authority whose queries list those
 * files. newestPicture gives the address of the first name passed, so callers must call
 * holdPictures first and list the names newest first.
 */
package com.fentalor.stock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (the host's part, for the start and the tests): pictures of its camera
 * folder, newest first, each a small picture file made here, whose content address a pick hands back.
 */
public final class DeviceMedia {
    /**
     * Number of pictures held by the last holdPictures call; it is also the id of the newest,
     * since ids run from names.length down to 1.
     */
    private static int count;

    private DeviceMedia() {
    }

    /** What the device's gallery hands back to a pick of one picture: its newest. */
    public static Uri newestPicture() {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, count);
    }

    public static void holdPictures(String... names) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Object[]> rows = new ArrayList<>();
        count = names.length;
        for (String name : names) {
            File file = new File(context.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                // Setting the top byte to 0xFF makes the colour opaque, and the name's hash fills
                // the rest, so names with different hashes give differently coloured files.
                picture.eraseColor(0xFF000000 | name.hashCode());
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Columns follow the cursor's column order below; the size is read after the stream
            // has closed, so it counts the whole PNG.
            rows.add(new Object[]{file.getPath(), "Camera", "image/png", file.length()});
            // ids count up from the oldest picture
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, names.length - rows.size() + 1);
            // Each open gets a fresh stream on the file; with names ("a", "b", "c") the addresses
            // end in 3, 2 and 1, so "a" is the newest.
            Shadows.shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    // The supplier cannot throw a checked exception, so a missing file surfaces as
                    // an unchecked one.
                    throw new UncheckedIOException(e);
                }
            });
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE});
                // Projection, selection, arguments and sort order are all ignored: every held row
                // comes back in the order the names were given.
                for (Object[] row : rows) {
                    cursor.addRow(row);
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Inserts, deletes and updates change nothing.
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
