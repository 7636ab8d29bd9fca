/*
 * A TextView subclass with the three standard constructors for code and XML layouts. Each one
 * calls init, which is empty, so the view acts exactly like a plain AppCompatTextView.
 */
package com.jalrovex.redesign.utility;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewCustomItalic extends AppCompatTextView {

    public TextViewCustomItalic(Context context) {
        super(context);
        init();
    }

    public TextViewCustomItalic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewCustomItalic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }
}
