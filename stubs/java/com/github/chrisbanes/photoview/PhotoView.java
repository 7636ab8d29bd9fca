// Stand-in for PhotoView (chrisbanes), built for this app: a plain ImageView usable from layouts
// (no zoom gestures).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    /**
     * Only the layout constructor exists here; the library also offers PhotoView(Context).
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
