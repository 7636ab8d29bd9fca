/*
 * Detects the soft keyboard by watching layout changes on an activity's content view, and reports
 * when it shows or hides. register keeps one listener per callback object in a static map, first
 * detaching any earlier one for that callback. unregister and removeAll detach listeners and
 * forget them. The static map keeps each watched view reachable until it is unregistered.
 */
package com.jalrovex.redesign.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class SoftKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    private static HashMap<OnVisibilityChangedListener, SoftKeyboardListener> activityListeners = new HashMap<>();
    /**
     * Null until the first layout pass, so the first measurement is always reported.
     */
    private Boolean lastVisible = null;
    private float density = 1;
    private OnVisibilityChangedListener callback;
    private View contentView;

    public static void removeAll() {
        for (OnVisibilityChangedListener observer : activityListeners.keySet()) {
            activityListeners.get(observer).detach();
        }

        activityListeners.clear();
    }

    public static void register(Activity activity, OnVisibilityChangedListener observer) {
        unregister(observer);
        activityListeners.put(observer, new SoftKeyboardListener(activity, observer));
    }

    public static void unregister(OnVisibilityChangedListener observer) {
        if (activityListeners.containsKey(observer)) {
            activityListeners.get(observer).detach();
            activityListeners.remove(observer);
        }
    }

    private SoftKeyboardListener(Activity activity, OnVisibilityChangedListener callback) {
        this.callback = callback;

        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        // Measures the activity's own root layout, which is the first child of the content frame.
        this.contentView = group.getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Density converts the pixel gap into dp, so the 200 dp threshold does not depend on the
        // screen.
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    private void detach() {
        callback = null;
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The gap between the root view height and the visible frame. For example, a 1920 px root
        // with a frame from 0 to 1100 gives 820 px; at density 2.625 that is about 312 dp, so the
        // keyboard counts as visible.
        int diff = (contentView.getRootView().getHeight() - (r.bottom - r.top));
        final float dp = diff / density;
        Boolean visible = dp > 200;

        // Reports only changes, and reports nothing once detach has cleared the callback.
        if (callback != null && (lastVisible == null || !visible.equals(lastVisible))) {
            lastVisible = visible;
            callback.onVisibilityChanged(visible);
        }
    }
}
