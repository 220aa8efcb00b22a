// Stand-in for the R class of Material Components (an AAR, not served): its theme attributes, as the app's merged
// resources hold them (declared in src/main/res/values/attrs.xml).
package com.google.android.material;

public final class R {
    public static final class attr {
        public static final int colorSurface = de.prirovik.ihb.mobile.secureapp.sparda.produktion.R.attr.colorSurface;
        public static final int elevationOverlayColor = de.prirovik.ihb.mobile.secureapp.sparda.produktion.R.attr.elevationOverlayColor;
        public static final int elevationOverlayEnabled = de.prirovik.ihb.mobile.secureapp.sparda.produktion.R.attr.elevationOverlayEnabled;
    }
}
