/*
 * Marks a fixed set of calendar days with a background drawable tinted in the theme's accent
 * colour. The constructor resolves the drawable and colour once and copies the days into a
 * HashSet, so shouldDecorate is a set lookup. decorate then gives each matching day that same
 * drawable.
 */
package com.ralrarel.doit;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class MarkedDayDecorator implements DayViewDecorator
{

    private HashSet<CalendarDay> days;
    private Drawable drawable;
    private int accentColor;

    public MarkedDayDecorator(Context context, int drawableResId, Collection<CalendarDay> days) {
        this.drawable = android.support.v4.content.ContextCompat.getDrawable(context, drawableResId);
        accentColor = getAccentColor(context);
        this.drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        // The collection is copied, so later changes to the caller's collection do not change
        // which days are marked.
        this.days = new HashSet<>(days);
    }

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Each decoration tints the shared drawable with the accent colour read in the constructor.
        drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        // Every marked day receives the same Drawable instance, not a copy.
        view.setBackgroundDrawable(drawable);

    }
}
