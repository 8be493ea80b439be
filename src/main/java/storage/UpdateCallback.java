package storage;

import android.content.Context;

import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.fentalor.stock.module.update.view.UpdateDialogActivity;

/**
 * Shows the update prompt when the check finds a newer release.
 */
public class UpdateCallback {
    private final Context context;

    public UpdateCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    void onNewVersion(CheckUpdateResponse response) {
        UpdateDialogActivity.start(context, response, UpdateDialogActivity.tipPageMode);
    }
}
