// Stand-in for MaterialSearchView (miguelcatalan), built for this app. A FrameLayout holding a
// search row built in code: back button, text field, voice button and close button (back and close
// show their icon with a word beside it). The view is
// GONE until shown. The keyboard's action (or Enter) submits the text to the query listener, the
// back button closes the search, and the close button clears the text.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MaterialSearchView extends FrameLayout {

    /** Open/close listener. */
    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    /** Query listener: onQueryTextChange is called on every text change. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText input;
    private final Button backButton;
    private final ImageButton voiceButton;
    private final Button closeButton;
    private SearchViewListener searchViewListener;
    private OnQueryTextListener queryListener;
    private OnClickListener backClick;
    private boolean open;
    private boolean voiceShown = true;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        backButton = addButton(row, new Button(context));
        backButton.setText("Back");
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("Search");
        input.setBackground(null);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        row.addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        voiceButton = addButton(row, new ImageButton(context));
        voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        closeButton = addButton(row, new Button(context));
        closeButton.setText("Clear");
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        backButton.setOnClickListener(v -> {
            if (backClick != null) backClick.onClick(v);
            else closeSearch();
        });
        closeButton.setOnClickListener(v -> input.setText(null));
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) submit();
            return true;
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtons();
                if (queryListener != null) queryListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateButtons();
        setVisibility(GONE);
    }

    public void setBackIcon(Drawable icon) {
        backButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setCloseIcon(Drawable icon) {
        closeButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setHintTextColor(int color) {
        input.setHintTextColor(color);
    }

    /** Turns voice search on or off: the voice button shows only while it is on. */
    public void setVoiceSearch(boolean voiceSearch) {
        // Only the flag is stored here. The library also hides the voice button when the device
        // offers no speech recognition, a check this stub skips.
        voiceShown = voiceSearch;
        updateButtons();
    }

    public void setOnVoiceClick(OnClickListener listener) {
        voiceButton.setOnClickListener(listener);
    }

    /** Replaces the back button's default action (closing the search). */
    public void setOnBackClick(OnClickListener listener) {
        backClick = listener;
    }

    /** Listens to focus changes of the text field. */
    public void setOnFocusChangeListenerCustom(OnFocusChangeListener listener) {
        input.setOnFocusChangeListener(listener);
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    /** Clicking the menu item shows the search, focused. */
    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(menuItem -> {
            showSearch(true, true);
            return true;
        });
    }

    /** Shows the search (animate is ignored); requestFocus focuses the field and opens the keyboard. */
    public void showSearch(boolean animate, boolean requestFocus) {
        boolean wasOpen = open;
        open = true;
        setVisibility(VISIBLE);
        if (requestFocus) {
            input.requestFocus();
            keyboard(true);
        }
        if (!wasOpen && searchViewListener != null) searchViewListener.onSearchViewShown();
    }

    /** Whether the search is shown. */
    public boolean isSearchOpen() {
        return open;
    }

    /** Closes the search: clears the text, hides the keyboard and the view. */
    public void closeSearch() {
        if (!open) return;
        open = false;
        input.setText(null);
        input.clearFocus();
        keyboard(false);
        setVisibility(GONE);
        if (searchViewListener != null) searchViewListener.onSearchViewClosed();
    }

    /** Sets the text, and submits it when submit is true. */
    public void setQuery(String query, boolean submit) {
        input.setText(query);
        input.setSelection(input.length());
        if (submit) submit();
    }

    /** Passes the text to the query listener (its return value is not used) and hides the keyboard. */
    private void submit() {
        // This stub submits empty or blank text too. The library submits only non-blank text, and
        // it closes the search and clears the field when there is no listener or the listener
        // returns false.
        if (queryListener != null) queryListener.onQueryTextSubmit(input.getText().toString());
        keyboard(false);
    }

    private <T extends View> T addButton(LinearLayout row, T button) {
        button.setBackground(null);
        row.addView(button);
        return button;
    }

    private void updateButtons() {
        boolean empty = input.length() == 0;
        voiceButton.setVisibility(empty && voiceShown ? VISIBLE : GONE);
        closeButton.setVisibility(empty ? GONE : VISIBLE);
    }

    private void keyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) imm.showSoftInput(input, 0);
        else imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
