package com.ralrarel.doit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps its own copies of the max width and height so onMeasure can cap the measure specs before
 * ImageView measures.
 */
public class PreferenceImageView extends ImageView {

    /**
     * Integer.MAX_VALUE means no cap has been set, and onMeasure then passes the spec through
     * unchanged. ImageView's constructor sets both through the setters below, so they take no
     * initializer that would run after it and undo a limit from the layout.
     */
    private int maxWidth;
    private int maxHeight;

    public PreferenceImageView(final Context context) {
        this(context, null);
    }

    public PreferenceImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreferenceImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Caps AT_MOST / UNSPECIFIED specs at the configured max width and height
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthMeasureSpecOut = widthMeasureSpec;
        int widthMode = MeasureSpec.getMode(widthMeasureSpecOut);
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpecOut);
            // UNSPECIFIED is always replaced because its size sets no limit. With maxWidth 200,
            // AT_MOST 500 becomes AT_MOST 200, AT_MOST 150 stays as it is, and EXACTLY is never
            // touched.
            if (maxWidth != Integer.MAX_VALUE && (maxWidth < width || widthMode == MeasureSpec.UNSPECIFIED)) {
                widthMeasureSpecOut = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            }
        }
        int heightMeasureSpecOut = heightMeasureSpec;
        int heightMode = MeasureSpec.getMode(heightMeasureSpecOut);
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            int height = MeasureSpec.getSize(heightMeasureSpecOut);
            if (maxHeight != Integer.MAX_VALUE && (maxHeight < height || heightMode == MeasureSpec.UNSPECIFIED)) {
                heightMeasureSpecOut = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpecOut, heightMeasureSpecOut);
    }

    @Override
    public void setMaxHeight(final int maxHeight) {
        // The super call keeps ImageView's own limit in step with the copy used in onMeasure.
        super.setMaxHeight(maxHeight);
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMaxWidth(final int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxWidth = maxWidth;
    }

}
