/*
 * A TextView subclass that can be built in code or inflated from XML through its three standard
 * constructors. All of them call the empty init, so the view behaves as an AppCompatTextView.
 */
package com.jalrovex.redesign.utility;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewCustomRegular extends AppCompatTextView {
    public TextViewCustomRegular(Context context) {
        super(context);
        init();
    }

    public TextViewCustomRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewCustomRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }
}
