package com.jalrovex.redesign.utility;

/**
 * What the home screen asks of its current page: reload it, or scroll it back to the top.
 */
public interface RefreshListener {
    void refresh();

    void scrollToTop();
}
