/*
 * Preference row that shows a SwitchCompat tinted with the app's accent color. Every constructor
 * ends in applyAttributes, which sets the widget layout. onBindView then finds the switch in that
 * layout, copies the preference's checked state onto it and tints it when on. The touch listener
 * raises userTouched and the checked-change listener consumes it, so only changes that follow a
 * touch recolor the thumb.
 */
package com.ralrarel.doit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

public class SwitchPreference extends PreferenceBase {
    boolean userTouched;

    public SwitchPreference(Context context) {
        super(context);
        applyAttributes(context, null, 0, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Obtains summaryOn, summaryOff and disableDependentsState from the XML and default style,
     * releases the TypedArray, then sets the widget layout that onBindView expects to contain
     * R.id.switch_compat.
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Get attributes
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.summaryOn,
                android.R.attr.summaryOff,
                android.R.attr.disableDependentsState
        }, defStyleAttr, defStyleRes);

        a.recycle();

        // Set attributes
        setWidgetLayoutResource(R.layout.mp_switch_preference);

    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        final int color = AppSettings.getAccentColor();
        final int thumbColor = AppSettings.getAccentColor();
        // Keeps the accent's RGB and replaces its alpha with 0x4A, so an accent of 0xFF009688
        // gives "#4A009688", a track at about 29% opacity.
        final String trackColorHex = String.format("#4A%06X", (0xFFFFFF & color));

        final SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switch_compat);
        // Runs before any listener is attached, so this sync triggers no recoloring.
        switchCompat.setChecked(isChecked());

        if (isChecked()) {
            switchCompat.getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);
            switchCompat.getTrackDrawable().setColorFilter(Color.parseColor(trackColorHex), PorterDuff.Mode.SRC_IN);
        } else {
            switchCompat.getThumbDrawable().clearColorFilter();
            switchCompat.getTrackDrawable().clearColorFilter();
        }

        /*
         * A touch sets the flag userTouched and tints the thumb. The CompoundButton.OnCheckedChangeListener()
         * below, when the flag is set, tints the thumb again if the switch was turned on and clears it
         * if it was turned off.
         */


        switchCompat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the switch, so it still toggles; the thumb
                // is tinted on every touch event, and the listener below settles it.
                userTouched = true;
                switchCompat.getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);
                return false;
            }
        });


        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change that follows a touch is handled, and the flag is reset at once.
                if (userTouched) {
                    userTouched = false;
                    if (isChecked) {
                        switchCompat.getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        switchCompat.getThumbDrawable().clearColorFilter();
                    }
                }
            }
        });

        applyViewState(view);
    }
}
