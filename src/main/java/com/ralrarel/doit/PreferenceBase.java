package com.ralrarel.doit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A two-state preference: its boolean is stored under its key and flips on each click. The click
 * stores the new value before the click listener runs, so the listener reads it back.
 */
public class PreferenceBase extends Preference {
    private boolean checked;

    public PreferenceBase(Context context) {
        super(context);
    }
    public PreferenceBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PreferenceBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreferenceBase(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onClick() {
        super.onClick();
        checked = !checked;
        persistBoolean(checked);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        checked = restorePersistedValue ? getPersistedBoolean(checked) : (Boolean) defaultValue;
        persistBoolean(checked);
    }

    /**
     * Shows the current summary, or hides the summary view while there is none.
     */
    void applyViewState(View view) {
        final TextView summaryView = (TextView) view.findViewById(R.id.summary);
        final CharSequence summary = getSummary();
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
    }
}
