/*
 * Checks AuthInputView when it is built from attributes: create sets auth_type to the given type
 * and auth_length to 8. In password mode, the eye icon toggles masking and the input keeps its
 * spaces. In text mode, the input is trimmed and cut short, and the clear button empties it and
 * then hides itself.
 */
package com.fentalor.stock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthInputViewTest {

    /**
     * Builds the view straight from an AttributeSet without inflating a layout; the activity only
     * provides a context.
     */
    private AuthInputView create(String type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.auth_type, type)
                .addAttribute(R.attr.auth_length, "8")
                .build();
        return new AuthInputView(activity, attrs);
    }

    @Test
    public void passwordInputIsHiddenUntilTheEyeIsTappedAndKeepsItsSpaces() {
        AuthInputView input = create("password");
        View eye = input.findViewById(R.id.hidden_iv);
        input.getEditText().setText(" pw12 ");

        assertEquals(View.VISIBLE, eye.getVisibility());
        assertTrue(input.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertFalse(input.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
        // After one tap the eye is selected and the text is no longer masked.
        assertTrue(eye.isSelected());
        // In password mode getInputString keeps leading and trailing spaces, unlike text mode
        // below.
        assertEquals(" pw12 ", input.getInputString());
    }

    @Test
    public void textInputIsTrimmedCutToItsLengthAndClearedByTheClearButton() {
        AuthInputView input = create("text");
        input.getEditText().setText(" abcdefghij");

        // With auth_length 8, trimming gives abcdefghij and the expected value is abcdefg, seven
        // characters.
        assertEquals("abcdefg", input.getInputString());
        assertEquals(View.VISIBLE, input.getClearIv().getVisibility());
        input.getClearIv().performClick();
        assertEquals("", input.getInputString());
        // Clearing hides the clear button again, so it shows only while there is text.
        assertEquals(View.GONE, input.getClearIv().getVisibility());
    }
}
