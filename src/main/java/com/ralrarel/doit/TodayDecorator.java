package com.ralrarel.doit;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.b;
import com.prolificinteractive.materialcalendarview.j;
import com.prolificinteractive.materialcalendarview.k;

public class TodayDecorator implements j {

    private Drawable todayDrawable;
    private b today = b.a();

    public TodayDecorator(Context context) {
        todayDrawable = android.support.v4.c.a_2.a(context, R.drawable.decoratortoday);
        // DST_OVER paints the colour behind the drawable, so its opaque pixels keep their own
        // colour.
        todayDrawable.setColorFilter(AppSettings.getTodayColor(), PorterDuff.Mode.DST_OVER);
    }

    @Override
    public boolean a(b day) {
        // Matches only the day held in today, which is fixed when the decorator is built.
        return today != null && day.equals(today);
    }

    @Override
    public void a(k view) {
        view.a(todayDrawable);
    }
}
