package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the app's toasts. Call on the main thread.
 */
public class EnvChangeHelper {

    /**
     * Shows text as a short or long toast. The plain toast has one look: isMaterial, style and
     * offset change nothing here.
     */
    public static void showToast(Context context, String text, boolean longToast, boolean isMaterial,
                                 int style, int offset) {
        Toast.makeText(context, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
