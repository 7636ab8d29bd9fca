/*
 * A TextView subclass that can be created in code or from XML through the three standard
 * constructors. Each constructor calls init, which is empty, so the view behaves exactly like
 * AppCompatTextView.
 */
package com.jalrovex.redesign.utility;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewCustomBold extends AppCompatTextView {
    public TextViewCustomBold(Context context) {
        super(context);
        init();
    }

    public TextViewCustomBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewCustomBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }
}
