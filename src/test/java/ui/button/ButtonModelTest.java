/*
 * Checks that ButtonModel's builder rejects a model without a colour or a text, and that built
 * models compare equal by text and colour.
 */
package ui.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonModelTest {

    @Test
    public void aModelNeedsAColourAndAText() {
        ButtonText text = new ButtonText();
        // An empty colour string fails in the same way as a missing text, with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ButtonModel.builder().setText(text).setColor("").build());
        assertThrows(IllegalArgumentException.class, () -> ButtonModel.builder().setColor("#ff0000").build());
        ButtonModel model = ButtonModel.builder().setText(text).setColor("#ff0000").build();
        assertEquals("#ff0000", model.getColor());
    }

    @Test
    public void modelsWithTheSameTextAndColourAreEqual() {
        ButtonText text = new ButtonText();
        // The same ButtonText instance is shared, so the colour is the only difference between the
        // models compared.
        ButtonModel red = ButtonModel.builder().setText(text).setColor("#ff0000").build();
        assertEquals(red, ButtonModel.builder().setText(text).setColor("#ff0000").build());
        assertNotEquals(red, ButtonModel.builder().setText(text).setColor("#00ff00").build());
    }
}
