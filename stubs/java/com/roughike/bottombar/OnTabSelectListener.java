// Stand-in for BottomBar (roughike), built for this app: the tab select listener.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    /** Called with the view id of the tab that became selected. */
    void onTabSelected(int tabId);
}
