package com.ralrarel.doit;

import android.content.Context;
import android.content.res.Resources;

public class DimenUtils {

    /**
     * Rounds dp times the display density, e.g. 190dp at density 3 gives 570 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
