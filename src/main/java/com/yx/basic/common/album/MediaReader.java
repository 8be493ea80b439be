package com.yx.basic.common.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fentalor.stock.R;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.album.data.AlbumFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Reads the device's pictures from the media store, newest first, grouped by folder. A filter that
 * is set refuses files by size or mime type; refused files are left out when filterVisibility is
 * set. Pictures have no duration, so the duration filter passes them all.
 */
public class MediaReader {
    private static final String[] COLUMNS = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
    };

    private final Context context;
    private final Predicate<Long> sizeFilter;
    private final Predicate<String> mimeFilter;
    private final boolean filterVisibility;

    public MediaReader(Context context, Predicate<Long> sizeFilter, Predicate<String> mimeFilter,
                       Predicate<Long> durationFilter, boolean filterVisibility) {
        this.context = context;
        this.sizeFilter = sizeFilter;
        this.mimeFilter = mimeFilter;
        this.filterVisibility = filterVisibility;
    }

    /** The folder of every picture first, then one folder per bucket; empty when there are none. */
    public ArrayList<AlbumFolder> getAllImage() {
        AlbumFolder all = new AlbumFolder(context.getString(R.string.common_all_photo));
        Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                COLUMNS, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                if (filterVisibility && refused(cursor.getLong(3), cursor.getString(2))) {
                    continue;
                }
                AlbumFile file = new AlbumFile();
                file.setPath(cursor.getString(0));
                all.getAlbumFiles().add(file);
                String bucket = cursor.getString(1);
                buckets.computeIfAbsent(bucket, AlbumFolder::new).getAlbumFiles().add(file);
            }
        }
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        if (!all.getAlbumFiles().isEmpty()) {
            folders.add(all);
            folders.addAll(buckets.values());
        }
        return folders;
    }

    private boolean refused(long size, String mimeType) {
        return (sizeFilter != null && !sizeFilter.test(size))
                || (mimeFilter != null && !mimeFilter.test(mimeType));
    }
}
