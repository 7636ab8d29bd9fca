// Stand-in for material-dialogs' MaterialDialog, built for this app. A plain Dialog built in code:
// the title, an optional custom view inflated from the caller's layout (optionally inside a
// ScrollView) and a row with the negative and positive buttons. A button calls the builder's
// callback for it, read at click time so callbacks set after b() still apply, and then dismisses
// the dialog unless auto-dismiss was turned off.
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

public class f extends Dialog {

    /** Button callback. */
    public interface j {
        void a(f dialog, b_2 which);
    }

    /** Builder. */
    public static class a_2 {
        private final Context context;
        private CharSequence title;
        private int layout;
        private boolean wrapInScrollView;
        private boolean autoDismiss = true;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private j onPositive;
        private j onNegative;

        public a_2(Context context) {
            this.context = context;
        }

        /** Title. */
        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Custom view from a layout resource, optionally wrapped in a ScrollView. */
        public a_2 b(int layout, boolean wrapInScrollView) {
            this.layout = layout;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        /** Whether a button click dismisses the dialog (default true). */
        public a_2 b(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Positive button text. */
        public a_2 c(CharSequence text) {
            positiveText = text;
            return this;
        }

        /** Negative button text. */
        public a_2 e(CharSequence text) {
            negativeText = text;
            return this;
        }

        /** Positive button callback. */
        public a_2 a(j callback) {
            onPositive = callback;
            return this;
        }

        /** Negative button callback. */
        public a_2 b(j callback) {
            onNegative = callback;
            return this;
        }

        /** Builds the dialog (not shown). */
        public f b() {
            return new f(this);
        }
    }

    private final a_2 builder;
    private View customView;

    private f(a_2 builder) {
        super(builder.context);
        this.builder = builder;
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
        addButton(buttons, builder.negativeText, b_2.NEGATIVE);
        addButton(buttons, builder.positiveText, b_2.POSITIVE);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** The custom view, or null. */
    public View h() {
        return customView;
    }

    private void addButton(LinearLayout row, CharSequence text, b_2 which) {
        if (text == null) return;
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            j callback = which == b_2.POSITIVE ? builder.onPositive : builder.onNegative;
            if (callback != null) callback.a(this, which);
            if (builder.autoDismiss) dismiss();
        });
        row.addView(button);
    }
}
