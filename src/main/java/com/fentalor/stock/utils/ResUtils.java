/*
 * Resource lookup helpers for colors, strings, drawables, fonts, dimensions and arrays, plus
 * helpers that size drawables and place them in a TextView's compound-drawable slots. Most lookups
 * come in two forms: one takes a Context, and one finds its own. The context-free forms use
 * BaseApplication.getTopActivity(), fall back to BaseApplication.get() when that returns null, and
 * then call the Context form. Colors, drawables and color state lists go through DrawableLoader,
 * while strings, dimensions and arrays are read from the Context's Resources directly.
 */
package com.fentalor.stock.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.log.YXLog;

import theme.DrawableLoader;

import java.lang.reflect.Method;

public abstract class ResUtils {

    public static int getColor(Context context, int res) {
        return DrawableLoader.getColor(context, res);
    }

    public static String getString(Context context, int res) {
        return context.getString(res);
    }

    /**
     * String.format uses the default locale, and an argument that does not fit its format
     * specifier throws IllegalFormatException.
     */
    public static String formatString(Context context, int res, Object... objects) {
        return String.format(getString(context, res), objects);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return DrawableLoader.getDrawable(context, resId);
    }

    /**
     * An exception from ResourcesCompat.getFont is logged instead of thrown, and a failure or a
     * null result both give Typeface.DEFAULT, so this never returns null.
     */
    public static Typeface getFont(Context context, int resId) {
        Typeface typeface = null;
        try {
            typeface = ResourcesCompat.getFont(context, resId);
        } catch (Exception e) {
            YXLog.e("ResUtils", e);
        }
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return DrawableLoader.getColorStateList(context, resId);
    }

    /**
     * The top activity is tried first so the lookup uses that activity's context, and the
     * application context is used only when no top activity is returned. The other getTop methods
     * repeat the same fallback.
     */
    public static Drawable getTopDrawable(int resId) {
        Context context = BaseApplication.getTopActivity();
        context = context != null ? context : BaseApplication.get();
        return getDrawable(context, resId);
    }

    public static Typeface getTopFont(int resId) {
        Context context = BaseApplication.getTopActivity();
        context = context != null ? context : BaseApplication.get();
        return getFont(context, resId);
    }

    /**
     * The dimension comes back in pixels as an unrounded float.
     */
    public static float getDimension2(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    public static int getTopColor(int res) {
        Context context = BaseApplication.getTopActivity();
        context = context != null ? context : BaseApplication.get();
        return getColor(context, res);
    }

    public static String getTopFormattedString(int res, Object... objects) {
        Context context = BaseApplication.getTopActivity();
        context = context != null ? context : BaseApplication.get();
        return formatString(context, res, objects);
    }

    public static String getTopString(int res) {
        Context context = BaseApplication.getTopActivity();
        context = context != null ? context : BaseApplication.get();
        return getString(context, res);
    }

    /**
     * The overloads without a Context forward to the matching getTop method.
     */
    public static String getString(int res) {
        return getTopString(res);
    }

    public static int getColor(int res) {
        return getTopColor(res);
    }

    public static Drawable getDrawable(int resId) {
        return getTopDrawable(resId);
    }

    public static String formatString(int res, Object... objects) {
        return getTopFormattedString(res, objects);
    }

    public static float getTopDimension(int resId) {
        Context context = BaseApplication.getTopActivity();
        context = context != null ? context : BaseApplication.get();
        return getDimension2(context, resId);
    }

    public static String getAppName() {
        return getTopString(R.string.app_name);
    }

    /**
     * Returns the first state color that differs from the default, checking selected, then
     * pressed, then checked. If none differs, the default color is returned, and a null list gives
     * 0. For example, with default gray, selected gray and pressed blue, the result is blue and
     * checked is never queried.
     */
    public static int getSelectedColor(ColorStateList colorList) {
        int color = 0;
        if (colorList != null) {
            int normal = colorList.getDefaultColor();
            int pressed = colorList.getColorForState(new int[]{android.R.attr.state_selected}, normal);
            if (pressed == normal) {
                pressed = colorList.getColorForState(new int[]{android.R.attr.state_pressed}, pressed);
            }
            if (pressed == normal) {
                pressed = colorList.getColorForState(new int[]{android.R.attr.state_checked}, pressed);
            }
            color = pressed;
        }
        return color;
    }

    /**
     * Bounds are set to a width-by-height rectangle at the origin because
     * TextView.setCompoundDrawables draws with the drawable's existing bounds. A null drawable is
     * returned as null.
     */
    public static Drawable getSizedDrawable(Context context, int resId, int width, int height) {
        Drawable drawable = getDrawable(context, resId);
        if (drawable != null)
            drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * getCompoundDrawables returns the left, top, right and bottom drawables in that order.
     * Passing indexes 1 to 3 back unchanged replaces only the left slot, and a null drawable
     * clears it.
     */
    public static void setLeftDrawable(Context context, TextView textView, Drawable drawable, int width, int height) {
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        textView.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }

    public static void setLeftDrawableSized(Context context, TextView textView, int resId, int width, int height) {
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable drawableLeft = getSizedDrawable(context, resId, width, height);

        textView.setCompoundDrawables(drawableLeft, drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Same as setLeftDrawableSized, but it writes index 1, the top slot.
     */
    public static void setTopDrawableSized(Context context, TextView textView, int resId, int width, int height) {
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable topDrawable = getSizedDrawable(context, resId, width, height);

        textView.setCompoundDrawables(drawables[0], topDrawable, drawables[2], drawables[3]);
    }

    /**
     * Only index 2, the right slot, is replaced; the given drawable is sized first because
     * setCompoundDrawables uses its bounds.
     */
    public static void setRightDrawable(Context context, TextView textView, Drawable drawable, int width, int height) {
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        textView.setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    public static void setRightDrawableSized(Context context, TextView textView, int resId, int width, int height) {
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable rightDrawable = getSizedDrawable(context, resId, width, height);

        textView.setCompoundDrawables(drawables[0], drawables[1], rightDrawable, drawables[3]);
    }

    /**
     * Reads each state entry of the StateListDrawable by reflection and sorts the drawables into
     * three slots. Index 0 takes an entry with a null or empty state set, index 1 an entry listing
     * state_enabled, and index 2 an entry listing selected, pressed or checked. A later entry
     * overwrites an earlier one in the same slot. If reflection fails, the error is logged and the
     * slots filled so far are returned, with the rest null.
     */
    public static Drawable[] extractStateDrawables(StateListDrawable drawable) {
        Drawable[] drawableList = new Drawable[3];
        try {
            Method getStateCount = StateListDrawable.class.getDeclaredMethod("getStateCount");
            Method getStateSet = StateListDrawable.class.getDeclaredMethod("getStateSet", int.class);
            Method getStateDrawable = StateListDrawable.class.getDeclaredMethod("getStateDrawable", int.class);

            int count = (int) getStateCount.invoke(drawable);
            for (int i = 0; i < count; i++) {
                int[] stateSet = (int[]) getStateSet.invoke(drawable, i);
                if (stateSet != null && stateSet.length > 0) {
                    // Every state in the set is checked, so an entry listing both enabled and
                    // pressed fills slot 1 and slot 2.
                    for (int k = 0; k < stateSet.length; k++) {
                        if (stateSet[k] == android.R.attr.state_enabled) {
                            drawableList[1] = (Drawable) getStateDrawable.invoke(drawable, i);
                        } else if (stateSet[k] == android.R.attr.state_selected || stateSet[k] == android.R.attr.state_pressed || stateSet[k] == android.R.attr.state_checked) {
                            drawableList[2] = (Drawable) getStateDrawable.invoke(drawable, i);
                        }
                    }
                } else {
                    drawableList[0] = (Drawable) getStateDrawable.invoke(drawable, i);
                }
            }
        } catch (Exception e) {
            YXLog.e("ResUtils", e);
        }

        return drawableList;
    }


    public static String[] getStringArray2(Context context, int resArray) {
        return context.getResources().getStringArray(resArray);
    }

    /**
     * Uses the same top-activity-or-application fallback as the other getTop methods.
     */
    public static String[] getTopStringArray(int resArray) {
        Context context = BaseApplication.getTopActivity();
        context = context != null ? context : BaseApplication.get();
        return getStringArray2(context, resArray);
    }

    /**
     * The integer array is read straight from Resources, without DrawableLoader.
     */
    public static int[] getIntArray2(Context context, int resArray) {
        return context.getResources().getIntArray(resArray);
    }

}
