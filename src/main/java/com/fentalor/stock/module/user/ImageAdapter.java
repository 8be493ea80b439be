/*
 * Binds the shared list of image paths to grid tiles. It shows one tile per image plus an add
 * tile, capped at five tiles in total. Image tiles show the picture with a delete button and open
 * PhotoViewActivity when tapped. The add tile reports taps to the listener set by the activity.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.SquareImgView;
import com.yx.basic.base.BaseApplication;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private Context context;
    /**
     * The caller's own list instance, not a copy, so removals here are visible to the owner.
     */
    private ArrayList imagePaths;
    private OnAddPictureListener onAddPictureListener;

    public ImageAdapter(Context context, ArrayList imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    /**
     * After a removal the whole grid is rebound, so each tile's captured position is refreshed.
     */
    private void onDeleteClick(int position, View v) {
        imagePaths.remove(position);
        notifyDataSetChanged();
    }

    private void onAddClick(View v) {
        if (onAddPictureListener != null) {
            onAddPictureListener.onAddPicture();
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.delete_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // For example, 0 images gives 1 add tile, 4 images give 4 tiles plus the add tile, and 5
        // or more give 5 image tiles and no add tile.
        return Math.min(imagePaths.size() + 1, 5);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Positions below the list size are images; the first position past them is the add tile.
        if (position < imagePaths.size()) {
            holder.deleteBtn.setVisibility(View.VISIBLE);
            ImageLoader.loadPlainImage(BaseApplication.get(), (String) imagePaths.get(position), holder.image);
            holder.image.setOnClickListener(
                    v -> PhotoViewActivity.start(BaseApplication.getTopActivity(), imagePaths, position));
            holder.deleteBtn.setOnClickListener(v -> this.onDeleteClick(position, v));
        } else {
            holder.image.setImageDrawable(ResUtils.getDrawable(context, R.drawable.icon_add_pic));
            // INVISIBLE instead of GONE keeps the add tile the same size as image tiles.
            holder.deleteBtn.setVisibility(View.INVISIBLE);
            holder.image.setOnClickListener(this::onAddClick);
        }

    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        SquareImgView image;
        ImageView deleteBtn;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.pic_iv);
            deleteBtn = itemView.findViewById(R.id.delete_iv);
        }
    }

    public void setOnAddPictureListener(OnAddPictureListener onAddPictureListener) {
        this.onAddPictureListener = onAddPictureListener;
    }

    public interface OnAddPictureListener {
        void onAddPicture();
    }
}
