// Stand-in for SuperToasts' SuperActivityToast, built for this app: a toast shown inside an
// activity (see c). Type 4 is a progress bar toast; other types show text only.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;

public class b extends c {
    private static final int TYPE_PROGRESS_BAR = 4;

    private b(Context context, Style style, int type) {
        super(context, style, type == TYPE_PROGRESS_BAR);
    }

    /** Creates a toast for an activity context. */
    public static b a(Context context, Style style, int type) {
        return new b(context, style, type);
    }

    /** Sets the progress bar colour. */
    public b a(int color) {
        style.progressColor = color;
        return this;
    }
}
