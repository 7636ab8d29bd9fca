// Stand-in for material-dialogs' MaterialDialog, built for this app. A plain Dialog built in code:
// the title, an optional custom view inflated from the caller's layout (optionally inside a
// ScrollView) and a row with the negative and positive buttons. A button calls the builder's
// callback for it, read at click time so callbacks set after build() still apply, and then
// dismisses the dialog unless auto-dismiss was turned off.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MaterialDialog extends Dialog {

    /** Button callback. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private int layout;
        private boolean wrapInScrollView;
        private boolean autoDismiss = true;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Custom view from a layout resource, optionally wrapped in a ScrollView. */
        public Builder customView(int layout, boolean wrapInScrollView) {
            this.layout = layout;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        /** Whether a button click dismisses the dialog (default true). */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** Builds the dialog (not shown). */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }

    private final Builder builder;
    private View customView;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        // The title goes to the platform Dialog title bar, whereas material-dialogs draws it in
        // its own layout.
        setTitle(builder.title);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (builder.layout != 0) {
            ViewGroup parent = builder.wrapInScrollView ? new ScrollView(getContext()) : root;
            customView = LayoutInflater.from(getContext()).inflate(builder.layout, parent, false);
            parent.addView(customView);
            if (parent != root) root.addView(parent);
        }
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        addButton(buttons, builder.negativeText, DialogAction.NEGATIVE);
        addButton(buttons, builder.positiveText, DialogAction.POSITIVE);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** The custom view, or null. */
    public View getCustomView() {
        return customView;
    }

    private void addButton(LinearLayout row, CharSequence text, DialogAction which) {
        if (text == null) return;
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            SingleButtonCallback callback = which == DialogAction.POSITIVE ? builder.onPositive : builder.onNegative;
            if (callback != null) callback.onClick(this, which);
            if (builder.autoDismiss) dismiss();
        });
        row.addView(button);
    }
}
