/*
 * Replaces an EditText's soft keyboard with a KeyboardView shown in a PopupWindow at the bottom of
 * the input's root view. Gaining focus or a tap opens the pad, losing focus closes it; show()
 * builds a fresh pad each time and does nothing while one is showing. Keys edit the input's text
 * at its selection; next and done close the pad, and next then asks the listener to move on.
 */
package com.fentalor.stock.views.keyboard;

import android.text.Editable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Shows the number pad under the screen while its input has the focus, typing the keys into it.
 */
public class KeyboardController {

    /** Told when the pad closes, when it opens (to fill its extension row) and when next moves on. */
    public interface KeyboardListener {
        void onClose();

        void onExtend(KeyboardView keyboard);

        void onFocus();
    }

    private final EditText input;
    private PopupWindow popup;
    private KeyboardListener listener;

    KeyboardController(EditText input) {
        this.input = input;
        // Keeps the system keyboard from opening when the input takes focus.
        input.setShowSoftInputOnFocus(false);
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                show();
            } else {
                close();
            }
        });
        // Reopens the pad after done or next closed it while the input still has focus, when no
        // focus change would fire.
        input.setOnClickListener(v -> show());
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    private void show() {
        if (popup != null && popup.isShowing()) {
            return;
        }
        // A new pad each time, so onExtend always fills an empty extension row.
        KeyboardView keyboard = new KeyboardView(input.getContext(), this::onKey);
        popup = new PopupWindow(keyboard, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The listener fills the extension row before the pad shows, so it appears with its final
        // height.
        if (listener != null) {
            listener.onExtend(keyboard);
        }
        popup.showAtLocation(input.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    private void close() {
        // onClose fires only when a pad was actually showing.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    private void onKey(String key) {
        Editable text = input.getText();
        // A selection of -1 (none) is clamped to 0, and end is never below start.
        int start = Math.max(0, input.getSelectionStart());
        int end = Math.max(start, input.getSelectionEnd());
        switch (key) {
            case KeyboardView.DELETE:
                // Removes the selection if there is one, else the character before the cursor; at
                // position 0 nothing happens.
                if (end > start) {
                    text.delete(start, end);
                } else if (start > 0) {
                    text.delete(start - 1, start);
                }
                break;
            case KeyboardView.NEXT:
                close();
                if (listener != null) {
                    listener.onFocus();
                }
                break;
            case KeyboardView.DONE:
                close();
                break;
            default:
                // Typed keys replace the selection, e.g. "12" with the cursor at 2 and key "00"
                // gives "1200".
                text.replace(start, end, key);
                break;
        }
    }
}
