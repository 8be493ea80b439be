/*
 * Tests YXDialog as built through its builder. Confirm and cancel each run their own action once
 * and dismiss the dialog. An empty cancel text hides the cancel button, and with no title set the
 * title is hidden too. An editable dialog passes its input to dialogCallback and stays open.
 * cancelable changed on mBuilder after show still stops back from closing the dialog. events
 * records each callback in order and is new for every test, since JUnit creates a new instance per
 * test.
 */
package com.fentalor.stock.views.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.stock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YXDialogTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test gets its own set-up activity to own the dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Both actions append to events, so a test can tell which one ran and that only one did.
     */
    private YXDialog showConfirm() {
        return YXDialog.newBuilder(activity)
                .title("Delete")
                .message("Delete the group?")
                .confirmText("Yes")
                .cancelText("No")
                .onConfirm(() -> events.add("confirm"))
                .onCancel(() -> events.add("cancel"))
                .show();
    }

    @Test
    public void confirmRunsTheConfirmActionAndDismisses() {
        YXDialog dialog = showConfirm();
        assertTrue(dialog.isShowing());
        assertEquals("Delete the group?", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());

        dialog.getView(R.id.tv_confirm).performClick();

        // A single entry shows that the cancel action did not also run.
        assertEquals(List.of("confirm"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelRunsTheCancelActionAndDismisses() {
        YXDialog dialog = showConfirm();

        dialog.getView(R.id.tv_cancel).performClick();

        assertEquals(List.of("cancel"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutCancelTextThereIsNoCancelButton() {
        // No title is set here, which is why tv_title is expected to be GONE as well.
        YXDialog dialog = YXDialog.newBuilder(activity).message("Done").cancelText("").show();

        assertEquals(View.GONE, dialog.getView(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, dialog.getView(R.id.tv_title).getVisibility());
    }

    @Test
    public void editableDialogHandsTheInputToItsCallbackAndStaysOpen() {
        YXDialog dialog = YXDialog.newBuilder(activity)
                .title("Rename")
                .content("Old")
                .editable(true)
                .tag(5)
                .dialogCallback(events::add)
                .show();
        // content("Old") is expected to prefill this field.
        EditText input = (EditText) dialog.getView(R.id.et_content);
        assertEquals("Old", input.getText().toString());

        input.setText("Longer name");
        dialog.getView(R.id.tv_confirm).performClick();

        // The callback should receive Longe, the first five characters of Longer name. The dialog
        // should stay open after confirm, unlike the non-editable dialogs above.
        assertEquals(List.of("Longe"), events);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelableSetOnTheBuilderAfterShowKeepsBackFromClosing() {
        YXDialog dialog = showConfirm();
        // The builder changes after show. The test expects the dialog to read cancelable when back
        // is pressed, so the dialog stays showing.
        dialog.mBuilder.cancelable(false);

        dialog.onBackPressed();

        assertTrue(dialog.isShowing());
    }
}
