/*
 * Converts between pixels and density-independent pixels using the display's density, and turns a
 * native ad's position code into the layout gravity used to place its view.
 */
package com.kw.unisdk.applovin;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;

/**
 * Unit conversions by the display's density, and the gravity of a native ad's position code.
 */
public class ApplovinAdUtils {

    public static float convertPixelsToDp(Context context, float px) {
        return px / density(context);
    }

    public static float convertDpToPixel(Context context, float dp) {
        return dp * density(context);
    }

    /**
     * Codes follow IronSourceAds.AdViewPosition: 0 top centre, 1 bottom centre, 2 centre. -1 is
     * top-left, where the x and y margins place the view.
     */
    public static int getLayoutGravityForPositionCode(int positionCode) {
        switch (positionCode) {
            case 0:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 1:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.CENTER;
            default:
                // Any code outside 0 to 2 lands here, not only -1.
                return Gravity.TOP | Gravity.LEFT;
        }
    }

    private static float density(Context context) {
        // The density factor is densityDpi over 160. The float cast keeps the fraction, so 240 dpi
        // gives 1.5 rather than 1, and 30 px then becomes 20 dp.
        return (float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
