/*
 * Builds app dialogs from a fluent DialogBuilder that holds every setting. build() creates the
 * dialog and sets either the caller's content layout or the standard layout; only for the standard
 * layout does it copy the settings into the views. The dialog keeps its builder in mBuilder, and
 * the builder keeps the last dialog it built, so cancelable() can still change that dialog.
 * Settings are read once, during build(), so other setters called afterwards do not reach a built
 * dialog. Confirm either dismisses the dialog or, for an editable dialog, hands the input to the
 * callback and leaves the closing to it.
 */
package com.fentalor.stock.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

/**
 * The app's dialog. Built with {@link #newBuilder}: either a given content layout, whose views the
 * caller wires, or the standard layout with title, message, optional input, list and
 * confirm/cancel buttons.
 */
public class YXDialog extends Dialog {

    /** Receives the input text when the confirm button of an editable dialog is tapped. */
    public interface DialogCallback {
        /**
         * Called with the input's current text, which may be empty; the dialog is still showing
         * when this runs.
         */
        void onResult(String text);
    }

    /**
     * The builder this dialog was made from; setUpStandardViews reads every setting from it, and
     * the builder in turn holds this dialog after build().
     */
    public final DialogBuilder mBuilder;

    /**
     * Private, so dialogs come only from DialogBuilder.build(). Android requires the no-title
     * window feature to be requested before setContentView, and build() calls setContentView right
     * after construction.
     */
    private YXDialog(DialogBuilder builder) {
        super(builder.context, R.style.YXDialogTheme);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static DialogBuilder newBuilder(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * Generic lookup for callers that wire their own content layout; the type is inferred from the
     * assignment, so a wrong type fails there with a ClassCastException.
     */
    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    /**
     * Expects R.layout.dialog_yx to be the content view, since each lookup here assumes its view
     * exists; build() calls this once, right after setting that layout.
     */
    private void setUpStandardViews() {
        DialogBuilder b = mBuilder;
        setText(R.id.tv_title, b.title);
        setText(R.id.tv_message, b.message);
        ((TextView) findViewById(R.id.tv_message)).setGravity(b.messageGravity);
        // Passing null hides the extra line through setText, so it shows only when showExtra is on
        // and extraText is non-empty.
        setText(R.id.tv_extra, b.showExtra ? b.extraText : null);
        setText(R.id.tv_footer, b.footerText);
        ImageView icon = findViewById(R.id.iv_icon);
        // 0 means no icon, and the icon then keeps the visibility the layout gives it.
        if (b.iconRes != 0) {
            icon.setImageResource(b.iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        View close = findViewById(R.id.iv_close);
        close.setVisibility(b.closable ? View.VISIBLE : View.GONE);
        // The close icon only dismisses; onCancel does not run from here.
        close.setOnClickListener(v -> dismiss());

        EditText input = findViewById(R.id.et_content);
        if (b.editable) {
            input.setVisibility(View.VISIBLE);
            input.setHint(b.subTitle);
            // A tag of 0 or less leaves the length open; a tag of 6 cuts input to 6 characters.
            // setFilters replaces any filters the layout declared.
            if (b.tag > 0) {
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(b.tag)});
            }
            if (b.content != null) {
                input.setText(b.content);
                // Puts the cursor after the initial text, e.g. at 4 for "12.5".
                input.setSelection(input.length());
            }
        }
        if (b.adapter != null) {
            RecyclerView list = findViewById(R.id.rv_list);
            list.setVisibility(View.VISIBLE);
            // An unset column count of 0 becomes 1, because GridLayoutManager rejects a span count
            // below 1.
            list.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, b.itemLayout)));
            list.setAdapter(b.adapter);
        }

        TextView confirm = findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(b.confirmText)) {
            confirm.setText(b.confirmText);
        }
        // Runs for both kinds of dialog; onConfirm follows the callback or the dismiss.
        confirm.setOnClickListener(v -> {
            // An editable dialog stays open: its callback dismisses it once the input is accepted.
            if (b.editable) {
                if (b.dialogCallback != null) {
                    b.dialogCallback.onResult(input.getText().toString());
                }
            } else {
                dismiss();
            }
            if (b.onConfirm != null) {
                b.onConfirm.run();
            }
        });
        TextView cancel = findViewById(R.id.tv_cancel);
        // Without cancel text the button is removed, leaving confirm as the only button.
        if (TextUtils.isEmpty(b.cancelText)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(b.cancelText);
            // Dismisses before running onCancel, so the action runs with the dialog already
            // closed.
            cancel.setOnClickListener(v -> {
                dismiss();
                if (b.onCancel != null) {
                    b.onCancel.run();
                }
            });
        }
    }

    /**
     * Null or empty text hides the view entirely rather than leaving an empty gap.
     */
    private void setText(int id, CharSequence text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static class DialogBuilder {
        private final Context context;
        /**
         * The last dialog built; build() replaces it each time, so cancelable() reaches only the
         * newest one.
         */
        private YXDialog dialog;
        private int contentLayout;
        private CharSequence title;
        private CharSequence message;
        private int messageGravity = android.view.Gravity.CENTER;
        private CharSequence confirmText;
        private CharSequence cancelText;
        private Runnable onConfirm;
        private Runnable onCancel;
        private int iconRes;
        /**
         * Both default to true: back press and touches outside close the dialog unless turned off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean closable;
        private int gravity = android.view.Gravity.CENTER;
        /**
         * 0 or below leaves the height to the content; see build().
         */
        private float heightRatio;
        private RecyclerView.Adapter<?> adapter;
        private int itemLayout;
        private String subTitle;
        private String content;
        private boolean editable;
        private int tag;
        private boolean showExtra;
        private String extraText;
        private String footerText;
        private DialogCallback dialogCallback;

        DialogBuilder(Context context) {
            this.context = context;
        }

        /** A layout of the caller's own in place of the standard one. */
        public DialogBuilder contentLayout(int layout) {
            this.contentLayout = layout;
            return this;
        }

        public DialogBuilder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder messageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public DialogBuilder confirmText(CharSequence text) {
            this.confirmText = text;
            return this;
        }

        /** The cancel button shows only with non-empty text. */
        public DialogBuilder cancelText(CharSequence text) {
            this.cancelText = text;
            return this;
        }

        public DialogBuilder onConfirm(Runnable action) {
            this.onConfirm = action;
            return this;
        }

        public DialogBuilder onCancel(Runnable action) {
            this.onCancel = action;
            return this;
        }

        public DialogBuilder iconRes(int res) {
            this.iconRes = res;
            return this;
        }

        /** Also applies to a dialog already built from this builder. */
        public DialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
            return this;
        }

        public DialogBuilder canceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /** Shows a close icon in the corner. */
        public DialogBuilder closable(boolean closable) {
            this.closable = closable;
            return this;
        }

        /** Gravity of the dialog window on the screen. */
        public DialogBuilder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Minimum height of the content as a fraction of the screen height; 0 for none. */
        public DialogBuilder heightRatio(float ratio) {
            this.heightRatio = ratio;
            return this;
        }

        public DialogBuilder adapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        /** Number of columns of the adapter's list. */
        public DialogBuilder itemLayout(int columns) {
            this.itemLayout = columns;
            return this;
        }

        /** Hint of the input. */
        public DialogBuilder subTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        /** Initial text of the input. */
        public DialogBuilder content(String content) {
            this.content = content;
            return this;
        }

        public DialogBuilder editable(boolean editable) {
            this.editable = editable;
            return this;
        }

        /** Maximum length of the input; 0 for none. */
        public DialogBuilder tag(int tag) {
            this.tag = tag;
            return this;
        }

        public DialogBuilder showExtra(boolean showExtra) {
            this.showExtra = showExtra;
            return this;
        }

        public DialogBuilder extraText(String extraText) {
            this.extraText = extraText;
            return this;
        }

        public DialogBuilder footerText(String footerText) {
            this.footerText = footerText;
            return this;
        }

        public DialogBuilder dialogCallback(DialogCallback callback) {
            this.dialogCallback = callback;
            return this;
        }

        /**
         * Each call makes a new dialog from the current settings; calling show() after build()
         * therefore creates a second dialog.
         */
        public YXDialog build() {
            dialog = new YXDialog(this);
            // With a custom layout the standard setup is skipped, so title, message, buttons and
            // the other standard settings have no effect.
            if (contentLayout != 0) {
                dialog.setContentView(contentLayout);
            } else {
                dialog.setContentView(R.layout.dialog_yx);
                dialog.setUpStandardViews();
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            window.setGravity(gravity);
            // The ratio is taken against the full screen height and truncated, e.g. 0.33 on a 2000
            // px screen gives a minimum of 660 px.
            if (heightRatio > 0) {
                View content = window.findViewById(android.R.id.content);
                content.setMinimumHeight((int) (heightRatio * context.getResources().getDisplayMetrics().heightPixels));
            }
            return dialog;
        }

        /**
         * Builds a fresh dialog, shows it and returns it so the caller can dismiss it later.
         */
        public YXDialog show() {
            YXDialog built = build();
            built.show();
            return built;
        }
    }
}
