/*
 * Checks how the saved skin mode sets DrawableLoader's night and default-skin flags: mode 1 is
 * night, mode 0 stays day even when the system is dark, and mode 2 follows the system.
 */
package theme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yx.basic.utils.SkinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DrawableLoaderTest {

    @Test
    public void chosenNightSkinIsNightAndNotDefault() {
        assertTrue(DrawableLoader.getInstance().isDefaultSkin());

        SkinUtil.saveSkinMode(1);

        assertTrue(DrawableLoader.getInstance().isNightMode());
        assertFalse(DrawableLoader.getInstance().isDefaultSkin());
    }

    @Test
    @Config(qualifiers = "night")
    public void followingTheSystemTakesItsDarkMode() {
        SkinUtil.saveSkinMode(0);
        assertFalse(DrawableLoader.getInstance().isNightMode());

        SkinUtil.saveSkinMode(2);

        assertTrue(DrawableLoader.getInstance().isNightMode());
    }
}
