/*
 * Category header for the preference screen. It uses its own mp_preference_category layout and
 * shows its title in the textlight color with the category font, hiding the title when it is
 * empty. The constructors only pass through to the base class.
 */
package com.ralrarel.doit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PreferenceCategory extends android.preference.PreferenceCategory {
    public PreferenceCategory(Context context) {
        super(context);
    }
    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final CharSequence title = getTitle();
        final TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        // The color comes from a fixed resource, not from the AppSettings theme.
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.textlight));
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setTypeface(FontUtils.getCategoryTypeface(getContext()));
    }
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is built but discarded; the returned view comes only from
        // mp_preference_category, which has to contain an R.id.title TextView for onBindView to
        // fill.
        super.onCreateView(parent);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.mp_preference_category, parent, false);
    }
}
