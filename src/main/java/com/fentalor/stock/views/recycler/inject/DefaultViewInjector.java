/*
 * Gives a SlimInjector shortcut setters over one row's views. Every setter finds its view through
 * findViewById, which looks the id up under the holder's itemView once and then serves it from a
 * cache. The setters return this so calls can be chained.
 */
package com.fentalor.stock.views.recycler.inject;

import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * IViewInjector over one ViewHolder; looked-up views are cached per row.
 */
public class DefaultViewInjector implements IViewInjector {

    private final RecyclerView.ViewHolder holder;
    /**
     * Views by id, filled lazily as setters ask for them.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public DefaultViewInjector(RecyclerView.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // An id missing from the row stores null, so it is looked up again on the next call.
        View view = views.get(id);
        if (view == null) {
            view = holder.itemView.findViewById(id);
            views.put(id, view);
        }
        // The unchecked cast fails at the caller: text() on an id that holds an ImageView throws
        // ClassCastException there.
        return (T) view;
    }

    @Override
    public View itemView() {
        return holder.itemView;
    }

    @Override
    public int getItemPosition() {
        // Returns RecyclerView.NO_POSITION (-1) when the holder has no current adapter position.
        return holder.getAdapterPosition();
    }

    @Override
    public IViewInjector text(int id, CharSequence text) {
        TextView view = findViewById(id);
        view.setText(text);
        return this;
    }

    @Override
    public IViewInjector textColor(int id, int color) {
        TextView view = findViewById(id);
        view.setTextColor(color);
        return this;
    }

    @Override
    public IViewInjector textSize(int id, int sp) {
        TextView view = findViewById(id);
        // Size is in scaled pixels, so 14 follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    @Override
    public IViewInjector image(int id, int res) {
        ImageView view = findViewById(id);
        view.setImageResource(res);
        return this;
    }

    @Override
    public IViewInjector background(int id, int res) {
        findViewById(id).setBackgroundResource(res);
        return this;
    }

    @Override
    public IViewInjector visibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
        return this;
    }

    @Override
    public IViewInjector visible(int id) {
        // visible, invisible and gone all delegate to visibility with the matching View constant.
        return visibility(id, View.VISIBLE);
    }

    @Override
    public IViewInjector invisible(int id) {
        return visibility(id, View.INVISIBLE);
    }

    @Override
    public IViewInjector gone(int id) {
        return visibility(id, View.GONE);
    }

    @Override
    public IViewInjector selected(int id, boolean selected) {
        findViewById(id).setSelected(selected);
        return this;
    }

    @Override
    public IViewInjector clicked(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
        return this;
    }
}
