package com.fentalor.stock.views.recycler.inject;

import android.view.View;

/**
 * Row view access for a SlimInjector. Setters return the injector so calls can be chained.
 */
public interface IViewInjector {

    <T extends View> T findViewById(int id);

    View itemView();

    int getItemPosition();

    IViewInjector text(int id, CharSequence text);

    IViewInjector textColor(int id, int color);

    IViewInjector textSize(int id, int sp);

    IViewInjector image(int id, int res);

    IViewInjector background(int id, int res);

    IViewInjector visibility(int id, int visibility);

    IViewInjector visible(int id);

    IViewInjector invisible(int id);

    IViewInjector gone(int id);

    IViewInjector selected(int id, boolean selected);

    IViewInjector clicked(int id, View.OnClickListener listener);
}
