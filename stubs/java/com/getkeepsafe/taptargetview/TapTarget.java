// Stand-in for TapTargetView's TapTarget (KeepSafe), built for this app: what to highlight and how.
// Colours are colour resource ids (0 = default), sizes are in sp, the radius in dp.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

public class TapTarget {
    final View view;
    final String title;
    final String description;
    int outerColor;
    float outerAlpha = 0.96f;
    int targetColor;
    int titleSize = 20;
    int titleColor;
    int descriptionSize = 18;
    int descriptionColor;
    Typeface typeface;
    int dimColor;
    boolean cancelable = true;
    boolean transparentTarget;
    int radius = 44;

    private TapTarget(View view, String title, String description) {
        // A null title is stored as it is, whereas the library's TapTarget throws
        // IllegalArgumentException for it.
        this.view = view;
        this.title = title;
        this.description = description;
    }

    /** Targets a view; throws IllegalArgumentException for a null view. */
    public static TapTarget forView(View view, String title, String description) {
        if (view == null) throw new IllegalArgumentException("No view to target");
        return new TapTarget(view, title, description);
    }

    /** Outer circle colour. */
    public TapTarget outerCircleColor(int colorRes) {
        outerColor = colorRes;
        return this;
    }

    /** Outer circle alpha, 0 to 1. */
    public TapTarget outerCircleAlpha(float alpha) {
        // Any value is stored here, whereas the library throws IllegalArgumentException for alphas
        // outside 0 to 1.
        outerAlpha = alpha;
        return this;
    }

    /** Target circle colour. */
    public TapTarget targetCircleColor(int colorRes) {
        targetColor = colorRes;
        return this;
    }

    /** Title text size. */
    public TapTarget titleTextSize(int sp) {
        // Negative sizes are stored too, whereas the library rejects them.
        titleSize = sp;
        return this;
    }

    /** Title text colour. */
    public TapTarget titleTextColor(int colorRes) {
        titleColor = colorRes;
        return this;
    }

    /** Description text size. */
    public TapTarget descriptionTextSize(int sp) {
        descriptionSize = sp;
        return this;
    }

    /** Description text colour. */
    public TapTarget descriptionTextColor(int colorRes) {
        descriptionColor = colorRes;
        return this;
    }

    /** Colour of both texts. */
    public TapTarget textColor(int colorRes) {
        titleColor = colorRes;
        descriptionColor = colorRes;
        return this;
    }

    /** Typeface of both texts. */
    public TapTarget textTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Dims the screen behind with this colour at 30% opacity. */
    public TapTarget dimColor(int colorRes) {
        dimColor = colorRes;
        return this;
    }

    /** Drop shadow: accepted, no shadow is drawn. */
    public TapTarget drawShadow(boolean drawShadow) {
        return this;
    }

    /** Whether a tap outside the outer circle cancels. */
    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Tinting the target view: accepted, the view is never tinted. */
    public TapTarget tintTarget(boolean tintTarget) {
        return this;
    }

    /** Whether the target circle is a hole showing the view underneath (outlined in the target colour). */
    public TapTarget transparentTarget(boolean transparent) {
        transparentTarget = transparent;
        return this;
    }

    /** Target circle radius (at least half the view's larger side). */
    public TapTarget targetRadius(int dp) {
        radius = dp;
        return this;
    }
}
