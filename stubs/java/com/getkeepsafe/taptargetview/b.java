// Stand-in for TapTargetView's TapTarget (KeepSafe), built for this app: what to highlight and how.
// Colours are colour resource ids (0 = default), sizes are in sp, the radius in dp.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

public class b {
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

    private b(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    /** Targets a view; throws IllegalArgumentException for a null view. */
    public static b a(View view, String title, String description) {
        if (view == null) throw new IllegalArgumentException("No view to target");
        return new b(view, title, description);
    }

    /** Outer circle colour. */
    public b a(int colorRes) {
        outerColor = colorRes;
        return this;
    }

    /** Outer circle alpha, 0 to 1. */
    public b a(float alpha) {
        outerAlpha = alpha;
        return this;
    }

    /** Target circle colour. */
    public b b(int colorRes) {
        targetColor = colorRes;
        return this;
    }

    /** Title text size. */
    public b f(int sp) {
        titleSize = sp;
        return this;
    }

    /** Title text colour. */
    public b d(int colorRes) {
        titleColor = colorRes;
        return this;
    }

    /** Description text size. */
    public b g(int sp) {
        descriptionSize = sp;
        return this;
    }

    /** Description text colour. */
    public b e(int colorRes) {
        descriptionColor = colorRes;
        return this;
    }

    /** Colour of both texts. */
    public b c(int colorRes) {
        titleColor = colorRes;
        descriptionColor = colorRes;
        return this;
    }

    /** Typeface of both texts. */
    public b a(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Dims the screen behind with this colour at 30% opacity. */
    public b h(int colorRes) {
        dimColor = colorRes;
        return this;
    }

    /** Drop shadow: accepted, no shadow is drawn. */
    public b b(boolean drawShadow) {
        return this;
    }

    /** Whether a tap outside the outer circle cancels. */
    public b c(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Tinting the target view: accepted, the view is never tinted. */
    public b d(boolean tintTarget) {
        return this;
    }

    /** Whether the target circle is a hole showing the view underneath (outlined in the target colour). */
    public b a(boolean transparent) {
        transparentTarget = transparent;
        return this;
    }

    /** Target circle radius (at least half the view's larger side). */
    public b i(int dp) {
        radius = dp;
        return this;
    }
}
