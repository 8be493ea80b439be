/*
 * Turns a list of mixed objects into RecyclerView rows. Each register call adds one entry to three
 * parallel lists, and that entry's index becomes the view type. getItemViewType picks the index
 * for an item. onCreateViewHolder inflates that index's layout, and onBindViewHolder passes the
 * item and the holder's DefaultViewInjector to that index's SlimInjector. Registrations must come
 * before data is bound, because an item that matches no class throws.
 */
package com.fentalor.stock.views.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.recycler.inject.DefaultViewInjector;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that maps each item's class to a row layout and a SlimInjector.
 * An item takes the entry registered for its exact class, else the first registered class it is an
 * instance of. An injector registered without a class binds the type named by its generic
 * interface, or any item when that type cannot be read (lambdas).
 */
public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder> {

    /**
     * types, layouts and injectors always grow together; index i in each belongs to the same
     * registration.
     */
    private final List<Class<?>> types = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<SlimInjector<Object>> injectors = new ArrayList<>();
    private List<?> data = new ArrayList<>();

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /**
     * Builds a subclass through its no-argument constructor; any reflective failure becomes an
     * IllegalArgumentException carrying the cause.
     */
    public static <T extends SlimAdapter> T create(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(int layoutRes, Class<T> clazz, SlimInjector<T> injector) {
        types.add(clazz);
        layouts.add(layoutRes);
        // The unchecked cast is covered because getItemViewType only picks an entry whose class
        // the item is an instance of.
        injectors.add((SlimInjector<Object>) injector);
        return this;
    }

    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        // If a class is registered twice, lookups find the first entry, so the later one is never
        // used.
        return register(layoutRes, injectedType(injector), injector);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> injectedType(SlimInjector<T> injector) {
        // Reads only the interfaces the injector's own class declares. A lambda, or a subclass of
        // an implementation, has no SlimInjector<X> there and falls back to Object.
        // SlimInjector<List<String>> yields List through its raw type; a type variable matches
        // neither branch.
        for (Type type : injector.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == SlimInjector.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<T>) ((ParameterizedType) arg).getRawType();
                }
            }
        }
        return (Class<T>) Object.class;
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(this);
        return this;
    }

    public SlimAdapter updateData(List<?> data) {
        // A null list becomes empty. The given list is kept by reference, not copied.
        this.data = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
        return this;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        // An exact class match wins, then the first registered supertype. With types [Object,
        // String], "x" gets 1 but an Integer gets 0.
        int index = types.indexOf(item.getClass());
        // The index < 0 condition stops the scan at the first match.
        for (int i = 0; index < 0 && i < types.size(); i++) {
            if (types.get(i).isInstance(item)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new IllegalStateException("No layout registered for " + item.getClass().getName());
        }
        return index;
    }

    @NonNull
    @Override
    public SlimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the registration index from getItemViewType.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        return new SlimViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SlimViewHolder holder, int position) {
        // The holder's view type selects the injector that matches the layout it was inflated
        // with.
        injectors.get(holder.getItemViewType()).onInject(data.get(position), holder.injector);
    }

    public static class SlimViewHolder extends RecyclerView.ViewHolder {

        final DefaultViewInjector injector;

        SlimViewHolder(View itemView) {
            super(itemView);
            // One injector per holder, so its view cache lasts across rebinds of the row.
            injector = new DefaultViewInjector(this);
        }
    }
}
