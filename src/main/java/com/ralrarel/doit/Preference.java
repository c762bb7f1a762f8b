/*
 * Preference row drawn with the app's own layout and fonts: onCreateView inflates mp_preference
 * and fills its widget frame, and onBindView fills the title, summary and icon, hiding each part
 * that is empty. The icon comes from a Drawable passed to setIcon, or from a resource id read from
 * android:icon at construction or passed to setIcon. The Drawable is loaded lazily on first bind
 * and tinted with the AppSettings accent color.
 */
package com.ralrarel.doit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class Preference extends android.preference.Preference {
    TextView summaryView;
    View iconFrame;
    TextView titleView;
    ImageView iconView;
    private int iconResId;
    private Drawable icon;

    public Preference(Context context) {
        super(context);
        initStyledAttributes(context, null, 0, 0);
    }
    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyledAttributes(context, attrs, 0, 0);
    }
    public Preference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyledAttributes(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Preference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initStyledAttributes(context, attrs, defStyle, defStyleRes);
    } private void initStyledAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.icon }, defStyle, defStyleRes);
        iconResId = a.getResourceId(0, 0);
        a.recycle();
    }
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final CharSequence title = getTitle();
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setTypeface(FontUtils.getPreferenceTypeface(getContext()));
        final CharSequence summary = getSummary();
        summaryView = (TextView) view.findViewById(R.id.summary);
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        summaryView.setTypeface(FontUtils.getPreferenceTypeface(getContext()));
        // The drawable is loaded from the resource id at most once and cached in icon, so later
        // binds reuse it; an explicitly set Drawable skips this load.
        if (icon == null && iconResId > 0) {
            icon = getContext().getResources().getDrawable(iconResId);
        } iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageDrawable(icon);
        // SRC_IN replaces the icon's own colors with the AppSettings accent color.
        iconView.setColorFilter(AppSettings.getAccentColor(), PorterDuff.Mode.SRC_IN);
        iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        iconFrame = view.findViewById(R.id.icon_frame);
        // The frame around the icon follows the same null test, so a missing icon takes no space.
        iconFrame.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base class view is discarded; only the inflated mp_preference layout is returned.
        super.onCreateView(parent);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.mp_preference, parent, false);
        final ViewGroup frame = (ViewGroup) layout.findViewById(R.id.widget_frame);
        final int layoutResId = getWidgetLayoutResource();
        // A widget layout is inflated into the frame only when one is set; with resource 0 the
        // frame is hidden.
        if (layoutResId != 0) {
            inflater.inflate(layoutResId, frame);
        }
        frame.setVisibility(layoutResId != 0 ? View.VISIBLE : View.GONE);
        return layout;
    }
    /**
     * Both setIcon overrides keep their own copy because onBindView reads these fields rather than
     * the base class icon.
     */
    @Override
    public void setIcon(int iconResId) {
        super.setIcon(iconResId);
        this.iconResId = iconResId;
    }
    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
        this.icon = icon;
    }
}
