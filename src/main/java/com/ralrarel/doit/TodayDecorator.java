/*
 * Marks the current date in a MaterialCalendarView with a drawable tinted in the accent colour
 * stored in AppSettings. today is captured when the decorator is created, and shouldDecorate
 * matches only that date by equals. The same tinted drawable is used each time decorate is called.
 */
package com.ralrarel.doit;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class TodayDecorator implements DayViewDecorator {

    private Drawable todayDrawable;
    private CalendarDay today = CalendarDay.today();

    public TodayDecorator(Context context) {
        todayDrawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.decoratortoday);
        // SRC_IN paints the drawable's opaque pixels in the colour and leaves the rest clear.
        todayDrawable.setColorFilter(AppSettings.getAccentColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return today != null && day.equals(today);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(todayDrawable);
    }
}
