package com.yx.basic.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Saving pictures to the album and shrinking them for upload.
 */
public class ImageUtils {

    /** Told the files of pictures picked or taken, or why they could not be had. */
    public interface OnSaveImagesListener {
        void onSuccess(List<File> files);

        void onFailed(String message);
    }

    /**
     * Saves the bitmap into the device's picture album; recycles it afterwards when asked.
     * Returns whether it was saved.
     */
    public static boolean save2Album(Bitmap bitmap, Bitmap.CompressFormat format, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        String ext = format == Bitmap.CompressFormat.PNG ? "png" : "jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "." + ext);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (ext.equals("png") ? "png" : "jpeg"));
        ContentResolver resolver = BaseApplication.get().getContentResolver();
        boolean saved = false;
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    saved = out != null && bitmap.compress(format, 100, out);
                }
            }
        } catch (IOException | RuntimeException e) {
            saved = false;
        }
        if (recycle) {
            bitmap.recycle();
        }
        return saved;
    }

    /**
     * Emits the path of a JPEG copy of the picture no larger than maxBytes (the picture's own
     * path when it is small enough already), made on an IO thread.
     */
    public static Observable<String> scaleImage(String path, long maxBytes) {
        return Observable.fromCallable(() -> {
            File source = new File(path);
            if (source.length() <= maxBytes) {
                return path;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IOException("not a picture: " + path);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            while (bytes.size() > maxBytes && quality > 10) {
                quality -= 10;
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            }
            while (bytes.size() > maxBytes && bitmap.getWidth() > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, Math.max(bitmap.getHeight() / 2, 1), true);
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            }
            File target = new File(Global.NATIVE_CAMERA_CACHE, "scaled_" + System.currentTimeMillis() + ".jpg");
            target.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(target)) {
                bytes.writeTo(out);
            }
            return target.getAbsolutePath();
        }).subscribeOn(Schedulers.io());
    }
}
