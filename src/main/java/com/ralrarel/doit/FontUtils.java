/*
 * Maps each kind of app text to a platform typeface: body and preference text get the default,
 * about, display and header text get sans-serif-light, and button, category and title text get
 * sans-serif-medium. Each getter stands alone and keeps no state, so a caller may fetch a typeface
 * whenever it binds a view.
 */
package com.ralrarel.doit;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the app's texts. The app bundles no font file, so each one is a typeface the
 * platform has.
 */
public class FontUtils {

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getAboutTypeface(Context context) {
        // Typeface.create looks the family up by name among the fonts the system has, and uses
        // normal weight.
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getButtonTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getCategoryTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getDisplayTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getHeaderTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getPreferenceTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
