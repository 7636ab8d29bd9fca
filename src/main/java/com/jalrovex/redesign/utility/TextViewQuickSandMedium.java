/*
 * A TextView subclass that offers the three standard constructors for code and layout inflation.
 * Each calls init, which does nothing, so the view matches AppCompatTextView exactly.
 */
package com.jalrovex.redesign.utility;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewQuickSandMedium extends AppCompatTextView {
    public TextViewQuickSandMedium(Context context) {
        super(context);
        init();
    }

    public TextViewQuickSandMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewQuickSandMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }
}
