// Stand-in for BottomBar (roughike), built for this app. A horizontal LinearLayout whose child
// views (declared in the layout) are the tabs; each child's view id is its tab id. A click on a
// child selects it. The selected child is shown selected at full alpha, the others at half alpha.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener listener;
    private int selected = -1;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> select(indexOfChild(v)));
        if (selected < 0) selected = 0; // the first tab starts selected
        highlight();
    }

    /** Selects the tab with the given view id. */
    public void selectTabWithId(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) select(i);
        }
    }

    /** Selects the tab at the given position; animate is ignored. */
    public void selectTabAtPosition(int position, boolean animate) {
        select(position);
    }

    /** Sets the listener and reports the currently selected tab to it. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (listener != null && selected >= 0 && selected < getChildCount()) {
            listener.onTabSelected(getChildAt(selected).getId());
        }
    }

    /** Changes the selection; the listener hears only of changes. */
    private void select(int position) {
        // A tap on the tab that is already selected does nothing here. The library reports it to
        // an OnTabReselectListener, which this stub does not have.
        if (position < 0 || position >= getChildCount() || position == selected) return;
        selected = position;
        highlight();
        if (listener != null) listener.onTabSelected(getChildAt(position).getId());
    }

    private void highlight() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == selected);
            tab.setAlpha(i == selected ? 1f : 0.5f);
        }
    }
}
