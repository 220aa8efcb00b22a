// Stand-in for Material Components' MaterialColors (an AAR, not served): a colour theme attribute, and one colour laid
// over another with a given opacity.
package com.google.android.material.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import androidx.core.graphics.ColorUtils;

public final class MaterialColors {
    public static int getColor(Context context, int colorAttributeResId, int defaultValue) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(colorAttributeResId, value, true) ? value.data : defaultValue;
    }

    public static int layer(int backgroundColor, int overlayColor, float overlayAlpha) {
        int overlay = ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * overlayAlpha));
        return ColorUtils.compositeColors(overlay, backgroundColor);
    }
}
