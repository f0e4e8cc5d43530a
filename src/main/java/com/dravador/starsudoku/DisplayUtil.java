/*
 * Converts dp to pixels by scaling with screen density, rounding to nearest.
 */
package com.dravador.starsudoku;

import android.content.res.Resources;

public class DisplayUtil {

    public static int dpToPx(Resources res, int dp) {
        double px = (double)( dp * res.getDisplayMetrics().density ) + 0.5;
        return (int)px;
    }
}
