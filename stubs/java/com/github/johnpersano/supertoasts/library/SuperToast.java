// Stand-in for SuperToasts' SuperToast, built for this app. The toast is a view added near the
// bottom of the activity's content (android.R.id.content): its text, plus an indeterminate
// progress bar for progress toasts. show() shows it and dismiss() removes it. A progress toast
// stays until dismiss(); any other toast removes itself after two seconds.
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SuperToast {
    final Style style;
    private final Context context;
    private final boolean progress;
    private String text;
    private View view;

    SuperToast(Context context, Style style, boolean progress) {
        this.context = context;
        this.style = style;
        this.progress = progress;
    }

    /** Sets the text. */
    public SuperToast setText(String text) {
        this.text = text;
        return this;
    }

    /** Sets the text colour. */
    public SuperToast setTextColor(int color) {
        style.textColor = color;
        return this;
    }

    /** Sets the frame: accepted, every toast has the same plain frame. */
    public SuperToast setFrame(int frame) {
        return this;
    }

    /** Shows the toast (once). */
    public void show() {
        if (view != null) return;
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(style.color);
        box.setPadding(pad, pad, pad, pad);
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(style.textColor);
        box.addView(label);
        if (progress) {
            ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setIndeterminate(true);
            bar.setIndeterminateTintList(ColorStateList.valueOf(style.progressColor));
            box.addView(bar);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = pad * 4;
        ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(box, params);
        view = box;
        if (!progress) box.postDelayed(this::dismiss, 2000);
    }

    /** Removes the toast if it is showing. */
    public void dismiss() {
        if (view == null) return;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
        view = null;
    }
}
