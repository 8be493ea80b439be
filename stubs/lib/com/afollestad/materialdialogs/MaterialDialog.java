// Stands in for MaterialDialogs 0.9's MaterialDialog (com.afollestad:material-dialogs), which is built
// on android.support and cannot be used here. Called members only: a title, a content text, a list of
// items with a selection callback, or a custom view, in a plain Dialog.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MaterialDialog extends Dialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    private final TextView contentView;
    private final RecyclerView recyclerView;
    private final View customView;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (builder.backgroundColorRes != 0) {
            root.setBackgroundColor(ContextCompat.getColor(context, builder.backgroundColorRes));
        }
        if (builder.title != null) {
            TextView titleView = newText(context, builder.title, builder.titleColorRes);
            titleView.setTextSize(18);
            root.addView(titleView);
        }
        contentView = builder.content == null ? null : newText(context, builder.content, builder.contentColorRes);
        if (contentView != null) {
            contentView.setGravity(builder.contentGravity.gravity);
            root.addView(contentView);
        }
        recyclerView = builder.items == null ? null : newList(context, builder);
        if (recyclerView != null) {
            root.addView(recyclerView);
        }
        if (builder.customView != 0) {
            customView = LayoutInflater.from(context).inflate(builder.customView, root, false);
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(customView);
                root.addView(scrollView);
            } else {
                root.addView(customView);
            }
        } else {
            customView = null;
        }
        setContentView(root);
        setOnDismissListener(builder.dismissListener);
    }

    private static TextView newText(Context context, CharSequence text, int colorRes) {
        TextView view = new TextView(context);
        view.setText(text);
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        return view;
    }

    private RecyclerView newList(Context context, Builder builder) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView item = newText(context, null, builder.contentColorRes);
                int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
                item.setPadding(0, pad, 0, pad);
                item.setGravity(builder.itemsGravity.gravity);
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                CharSequence text = builder.items[position];
                ((TextView) holder.itemView).setText(text);
                holder.itemView.setOnClickListener(v -> {
                    if (builder.itemsCallback != null) {
                        builder.itemsCallback.onSelection(MaterialDialog.this, v, holder.getAdapterPosition(), text);
                    }
                    if (builder.autoDismiss) {
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return builder.items.length;
            }
        });
        return list;
    }

    public TextView getContentView() {
        return contentView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View getCustomView() {
        return customView;
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        CharSequence content;
        GravityEnum contentGravity = GravityEnum.CENTER;
        CharSequence[] items;
        ListCallback itemsCallback;
        GravityEnum itemsGravity = GravityEnum.CENTER;
        boolean autoDismiss = true;
        int backgroundColorRes;
        int titleColorRes;
        int contentColorRes;
        int customView;
        boolean wrapInScrollView;
        DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The theme is ignored in this stub, unlike MaterialDialogs, where it picks the light or
         * dark colour scheme.
         */
        public Builder theme(Theme theme) {
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder backgroundColorRes(int res) {
            this.backgroundColorRes = res;
            return this;
        }

        /** No buttons are shown by this stand-in, so the button and widget colours are not used. */
        public Builder positiveColorRes(int res) {
            return this;
        }

        public Builder negativeColorRes(int res) {
            return this;
        }

        public Builder widgetColorRes(int res) {
            return this;
        }

        public Builder titleColorRes(int res) {
            this.titleColorRes = res;
            return this;
        }

        public Builder contentColorRes(int res) {
            this.contentColorRes = res;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes, boolean html) {
            String text = context.getString(contentRes);
            this.content = html ? android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY) : text;
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.itemsCallback = callback;
            return this;
        }

        public Builder itemsGravity(GravityEnum gravity) {
            this.itemsGravity = gravity;
            return this;
        }

        /** Item dividers are not drawn by this stand-in. */
        public Builder dividerColorRes(int res) {
            return this;
        }

        /**
         * This stub accepts a custom view together with content or items and shows all of them,
         * unlike MaterialDialogs, where customView throws IllegalStateException if content or
         * items are already set.
         */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customView = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
