/*
 * Drives the web test list and its editor. The title bar's right button starts the editor for a
 * result, and saving sets RESULT_OK with a result intent. That result is handed back to the list
 * by hand, and the list grows from 0 to 1 entry. A new list instance also shows 1 entry, so the
 * page is stored beyond the activity that added it.
 */
package com.fentalor.stock.module.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebTestActivityTest {

    @Test
    public void pageAddedInTheEditorIsListedAndKeptForTheNextVisit() {
        WebTestActivity list = Robolectric.buildActivity(WebTestActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // A new test environment starts with no saved pages.
        assertEquals(0, recycler.getAdapter().getItemCount());

        ((TitleBar) list.findViewById(R.id.title_bar)).getRightView().performClick();
        ShadowActivity shadow = shadowOf(list);
        // Only the intent of the recorded start-for-result is used; the editor is built from it
        // below so it gets the same extras.
        Intent editIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WebTestEditActivity.class.getName(), editIntent.getComponent().getClassName());

        WebTestEditActivity edit = Robolectric.buildActivity(WebTestEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.name_et)).setText("Home");
        ((EditText) edit.findViewById(R.id.url_et)).setText("http://127.0.0.1/home.html");
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not route results between separately built activities, so receiveResult
        // passes the editor's code and data to the list's onActivityResult, matched by the same
        // intent.
        shadow.receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        // The same recycler's adapter now holds the saved page.
        assertEquals(1, recycler.getAdapter().getItemCount());
        WebTestActivity again = Robolectric.buildActivity(WebTestActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
