/*
 * Draws a view into a new ARGB_8888 bitmap of its laid-out size, or stacks two bitmaps. The newest
 * result is kept in one field that getSnapshot returns and releaseBitmap recycles.
 */
package com.yx.basic.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws views into bitmaps for sharing; keeps the last one until it is released.
 */
public class SnapshotTools {
    private Bitmap snapshot;

    public Bitmap snapshot(View view) {
        // An unlaid view has zero size, and createBitmap rejects a zero width or height.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        snapshot = bitmap;
        return bitmap;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public Bitmap concatBitmapVertical(Bitmap top, Bitmap bottom) {
        int width = Math.max(top.getWidth(), bottom.getWidth());
        // Example: 100x40 over 80x60 gives 100x100, with the narrower bitmap's right strip left
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        // The previous result is replaced without recycling, so holders of it can still draw it.
        snapshot = bitmap;
        return bitmap;
    }

    public void releaseBitmap() {
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
        }
        snapshot = null;
    }
}
