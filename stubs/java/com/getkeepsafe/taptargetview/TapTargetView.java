// Stand-in for TapTargetView (KeepSafe), built for this app. An overlay added to the activity's
// decor view: the screen dimmed, an outer circle around the target view that holds the title and
// description, and a target circle over the view. A tap on the target calls onTargetClick, on the
// outer circle onOuterCircleClick, elsewhere onTargetCancel if the target is cancelable. The
// overlay takes all touches.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, nothing here animates: there is no pulsing target, no expanding or fading
 * circles, and dismissal happens at once. The library's Listener also has an onTargetLongClick
 * callback, which this stub does not have.
 */
public class TapTargetView extends FrameLayout {

    /** The defaults of onTargetClick and onTargetCancel dismiss the view; the others do nothing. */
    public static class Listener {
        /** The target was tapped. */
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        /** Tapped outside the outer circle of a cancelable target. */
        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
        }

        /** The outer circle (not the target) was tapped. */
        public void onOuterCircleClick(TapTargetView view) {
        }

        /** The view was removed; clicked is true when the target was tapped, false when cancelled. */
        public void onTargetDismissed(TapTargetView view, boolean clicked) {
        }
    }

    private final TapTarget target;
    private final Listener listener;
    private final LinearLayout text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cx;
    private float cy;
    private float targetRadius;
    private float outerRadius;
    private boolean dismissed;

    /** Shows the target over the activity. */
    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener != null ? listener : new Listener();
        setWillNotDraw(false);
        paint.setStrokeWidth(dp(2));
        text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        text.setPadding(dp(24), dp(16), dp(24), dp(16));
        addText(target.title, target.titleSize, target.titleColor);
        addText(target.description, target.descriptionSize, target.descriptionColor);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void addText(String value, int sp, int colorRes) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color(colorRes, Color.WHITE));
        view.setTypeface(target.typeface);
        text.addView(view);
    }

    /** Places the circles on the target and the text above or below it, whichever has more room. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] own = new int[2];
        int[] pos = new int[2];
        View view = target.view;
        getLocationInWindow(own);
        view.getLocationInWindow(pos);
        cx = pos[0] - own[0] + view.getWidth() / 2f;
        cy = pos[1] - own[1] + view.getHeight() / 2f;
        targetRadius = Math.max(dp(target.radius), Math.max(view.getWidth(), view.getHeight()) / 2f);
        int w = text.getMeasuredWidth();
        int h = text.getMeasuredHeight();
        int x = (int) Math.max(0, Math.min(cx - w / 2f, getWidth() - w));
        int y = (int) (cy < getHeight() / 2f ? cy + targetRadius : cy - targetRadius - h);
        text.layout(x, y, x + w, y + h);
        outerRadius = Math.max(Math.max(distance(x, y), distance(x + w, y)),
                Math.max(distance(x, y + h), distance(x + w, y + h)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        if (target.dimColor != 0) canvas.drawColor(color(target.dimColor, 0) & 0x00FFFFFF | 0x4D000000);
        paint.setColor(color(target.outerColor, Color.BLACK));
        paint.setAlpha((int) (target.outerAlpha * 255));
        canvas.drawCircle(cx, cy, outerRadius, paint);
        if (target.transparentTarget) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawCircle(cx, cy, targetRadius, paint);
            paint.setXfermode(null);
        }
        paint.setColor(color(target.targetColor, Color.WHITE));
        paint.setStyle(target.transparentTarget ? Paint.Style.STROKE : Paint.Style.FILL);
        canvas.drawCircle(cx, cy, targetRadius, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float d = distance(event.getX(), event.getY());
            if (d <= targetRadius) listener.onTargetClick(this);
            else if (d <= outerRadius) listener.onOuterCircleClick(this);
            else if (target.cancelable) listener.onTargetCancel(this);
        }
        return true;
    }

    /** Removes the overlay once and tells the listener. */
    private void dismiss(boolean clicked) {
        // The library's dismiss(boolean) is public and plays an exit animation before removing the
        // view. Here it is private, so app code can close the overlay only through the Listener's
        // default methods.
        if (dismissed) return;
        dismissed = true;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        listener.onTargetDismissed(this, clicked);
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - cx, y - cy);
    }

    private int color(int colorRes, int fallback) {
        return colorRes == 0 ? fallback : getContext().getColor(colorRes);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
