// Stand-in for SuperToasts' SuperActivityToast, built for this app: a toast shown inside an
// activity (see SuperToast). Style.TYPE_PROGRESS_BAR is a progress bar toast; other types show
// text only.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;

public class SuperActivityToast extends SuperToast {

    private SuperActivityToast(Context context, Style style, int type) {
        super(context, style, type == Style.TYPE_PROGRESS_BAR);
    }

    /** Creates a toast for an activity context. */
    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context, style, type);
    }

    /** Sets the progress bar colour. */
    public SuperActivityToast setProgressBarColor(int color) {
        style.progressColor = color;
        return this;
    }
}
