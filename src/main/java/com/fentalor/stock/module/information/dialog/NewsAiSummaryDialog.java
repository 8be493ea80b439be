/*
 * A DialogFragment that shows a summary text in an alert with a title and one confirm button. The
 * static show puts the text in the fragment's arguments, so the text survives the fragment being
 * recreated, and onCreateDialog reads it back from there.
 */
package com.fentalor.stock.module.information.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.R;

/**
 * Shows the AI summary of a news item; id names the item.
 */
public class NewsAiSummaryDialog extends DialogFragment {
    /**
     * Fragment tag that show uses when adding the dialog to the manager.
     */
    private static final String TAG = "NewsAiSummaryDialog";
    private static final String KEY_SUMMARY = "summary";

    public static void show(FragmentManager manager, String id, String summary) {
        NewsAiSummaryDialog dialog = new NewsAiSummaryDialog();
        Bundle args = new Bundle();
        args.putString(KEY_SUMMARY, summary);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A missing summary shows as an empty message rather than null.
        String summary = requireArguments().getString(KEY_SUMMARY);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.ai_summary)
                .setMessage(summary == null ? "" : summary)
                .setPositiveButton(R.string.confirm, null)
                .create();
    }
}
