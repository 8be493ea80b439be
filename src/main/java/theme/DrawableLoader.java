package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.UIUtil;

/**
 * Loads the app's colours and drawables, and tells which skin is in use: the default (day) skin,
 * or the night skin when the user chose it or follows a system in dark mode.
 */
public class DrawableLoader {
    private static final DrawableLoader INSTANCE = new DrawableLoader();

    public static DrawableLoader getInstance() {
        return INSTANCE;
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public boolean isNightMode() {
        int mode = SkinUtil.getSkinMode();
        return mode == 1 || (mode == 2 && UIUtil.isDarkMode(BaseApplication.get()));
    }

    public boolean isDefaultSkin() {
        return !isNightMode();
    }

    // The callers' other names for the default (day) skin being in use.

    public boolean isUsingCustomSkin() {
        return isDefaultSkin();
    }

    public boolean isLightMode() {
        return isDefaultSkin();
    }

    public boolean isLightTheme() {
        return isDefaultSkin();
    }

    public boolean isDayMode() {
        return isDefaultSkin();
    }

    public boolean isDefaultStyle() {
        return isDefaultSkin();
    }

    public boolean isLoaded() {
        return isDefaultSkin();
    }

    public boolean shouldShowImages() {
        return isDefaultSkin();
    }
}
