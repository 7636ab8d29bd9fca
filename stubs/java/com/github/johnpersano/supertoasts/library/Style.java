// Stand-in for SuperToasts' Style, built for this app: the colours a toast is drawn with.
package com.github.johnpersano.supertoasts.library;

import android.graphics.Color;

public class Style {
    int color = 0xE0323232;
    int textColor = Color.WHITE;
    int progressColor = Color.WHITE;
}
