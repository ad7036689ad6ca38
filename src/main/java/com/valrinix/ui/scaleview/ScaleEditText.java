package com.valrinix.ui.scaleview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's text field; its size comes from the layout in sp, so it scales with the user's font
 * size.
 */
public class ScaleEditText extends AppCompatEditText {

    public ScaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
