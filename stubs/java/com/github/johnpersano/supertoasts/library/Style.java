// Stand-in for SuperToasts' Style, built for this app: the colours a toast is drawn with, and the
// type and frame values that callers pass.
package com.github.johnpersano.supertoasts.library;

import android.graphics.Color;

public class Style {
    public static final int FRAME_KITKAT = 2;
    public static final int TYPE_PROGRESS_BAR = 4;

    int color = 0xE0323232;
    int textColor = Color.WHITE;
    int progressColor = Color.WHITE;
}
