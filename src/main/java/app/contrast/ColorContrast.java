/*
 * Tints colors that match the theme surface with the elevation overlay color, more strongly the
 * larger the distance. The constructor reads the theme values once. applyContrast checks the
 * color, scaleAlphaForDistance turns the distance into an overlay fraction, and blendWithContrast
 * mixes it in.
 */
package app.contrast;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ColorContrast {
    private final boolean enabled;
    private final int accentColor;
    private final int backgroundColor;
    private final float density;

    public ColorContrast(Context context) {
        // Missing theme attributes fall back to disabled and color 0. With a surface of 0, no
        // opaque color can match, so nothing is tinted.
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.backgroundColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    private boolean isContrastColor(@ColorInt int color) {
        // Alpha is forced to opaque first, so a translucent surface color still counts as a match.
        return ColorUtils.setAlphaComponent(color, 255) == backgroundColor;
    }

    public int blendWithContrast(@ColorInt int color, float distance) {
        float alpha = scaleAlphaForDistance(distance);
        int originalAlpha = Color.alpha(color);
        int opaqueColor = ColorUtils.setAlphaComponent(color, 0xFF);
        int lighterColor = MaterialColors.layer(opaqueColor, accentColor, alpha);
        // The original alpha is removed before layering and restored afterwards, so only the RGB
        // channels change.
        return ColorUtils.setAlphaComponent(lighterColor, originalAlpha);
    }

    public float scaleAlphaForDistance(float distance) {
        if (density <= 0 || distance <= 0) {
            return 0f;
        }

        float normalizedDistance = distance / density;
        // Grows logarithmically in density-independent units: 8 px at density 2 gives 2 + 4.5 * ln
        // 5, about 9.24, which is returned as 0.0924.
        float result = 2f + 4.5f * (float) Math.log1p(normalizedDistance);

        return Math.min(result / 100f, 1f);
    }

    public @ColorInt int applyContrast(@ColorInt int originalColor, float distance) {
        if (enabled && isContrastColor(originalColor)) {
            originalColor = blendWithContrast(originalColor, distance);
        }

        return originalColor;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
