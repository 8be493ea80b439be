package com.yx.basic.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.yx.basic.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * The system's picture picker and the copying of its result into the app's files.
 */
public final class SystemAPI {

    private SystemAPI() {
    }

    /** Opens the album to pick one picture; the result comes to onActivityResult with requestCode. */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Copies the picked picture of the result into the camera cache and hands over its file. */
    public static void getFilesFormIntent(Activity activity, Intent data, ImageUtils.OnSaveImagesListener listener) {
        Uri uri = data.getData();
        File target = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                listener.onFailed("cannot read " + uri);
                return;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        listener.onSuccess(Collections.singletonList(target));
    }
}
