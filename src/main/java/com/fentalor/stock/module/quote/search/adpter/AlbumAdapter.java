/*
 * Shows album files in a grid and keeps the picked ones in one list, which the listener,
 * getSelectedFiles and the check marks all read. The constructor fills that list from the files
 * already checked. setData empties it as it swaps the files. Each tap that is not dropped updates
 * the list, redraws the whole grid and hands that same list to the listener.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ImageLoader;
import com.yx.basic.common.album.data.AlbumFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an album folder in a grid. In choice mode a tap picks that one picture; otherwise
 * taps check and uncheck pictures, at most maxSize of them. Either way the listener hears the
 * pictures picked.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {

    public interface OnSelectListener {
        void onSelect(ArrayList<AlbumFile> files);
    }

    private final Context context;
    private final boolean choiceMode;
    private final int maxSize;
    private final ArrayList<AlbumFile> selected = new ArrayList<>();
    private List<AlbumFile> files = new ArrayList<>();
    private OnSelectListener listener;

    public AlbumAdapter(List<AlbumFile> files, Context context, boolean choiceMode, int maxSize, List<AlbumFile> checked) {
        this.context = context;
        this.choiceMode = choiceMode;
        this.maxSize = maxSize;
        // A null list leaves the grid empty; a given list is kept by reference, not copied.
        if (files != null) {
            this.files = files;
        }
        if (checked != null) {
            selected.addAll(checked);
        }
    }

    public void setData(List<AlbumFile> files) {
        this.files = files;
        selected.clear();
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public ArrayList<AlbumFile> getSelectedFiles() {
        // Returns the live list itself, so changes the caller makes show up in the check marks on
        // the next redraw.
        return selected;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_album_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AlbumFile file = files.get(position);
        ImageLoader.loadFileImage(context, new File(file.getPath()), holder.image);
        // Membership uses AlbumFile's equality, so a checked file that was passed in shows its
        // mark only if it equals the entry in this list.
        holder.check.setVisibility(selected.contains(file) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> onTap(file));
    }

    private void onTap(AlbumFile file) {
        if (choiceMode) {
            // Choice mode replaces the pick, so at most one file is ever selected there.
            selected.clear();
            selected.add(file);
        } else if (!selected.remove(file)) {
            // A new pick past the limit is dropped silently, with no redraw and no listener call.
            // With maxSize 3 and three files picked, a fourth tap does nothing until one of them
            // is unchecked.
            if (selected.size() >= maxSize) {
                return;
            }
            selected.add(file);
        }
        // The whole grid is redrawn because one tap can clear a check mark on another item.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelect(selected);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View check;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
            check = view.findViewById(R.id.iv_check);
        }
    }
}
