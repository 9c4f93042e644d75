/*
 * Makes a TextView that always draws its text in the platform's sans-serif face at normal weight.
 */
package com.alnemex.szczecinek.FontsTextViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto Regular, the platform's sans-serif face.
 */
public class RobotoRegularTextView extends TextView {

    public RobotoRegularTextView(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    /**
     * Used when the view is inflated from a layout; the typeface set here replaces any typeface
     * given in the layout.
     */
    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
