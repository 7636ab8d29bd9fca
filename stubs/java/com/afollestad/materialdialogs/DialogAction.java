// Stand-in for material-dialogs' DialogAction, built for this app: which dialog button was clicked.
package com.afollestad.materialdialogs;

/**
 * There is no NEUTRAL here, unlike the library.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
