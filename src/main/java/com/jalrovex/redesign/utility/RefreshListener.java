package com.jalrovex.redesign.utility;

/**
 * Reports a refresh outcome. Neither method carries data, so results must be read elsewhere.
 */
public interface RefreshListener {
    void refresh();

    void scrollToTop();
}
