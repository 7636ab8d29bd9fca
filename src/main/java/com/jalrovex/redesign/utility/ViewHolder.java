/*
 * Wraps an item view of type V as a plain RecyclerView holder.
 */
package com.jalrovex.redesign.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder<V extends View> extends RecyclerView.ViewHolder {
    public ViewHolder(V itemView) {
        super(itemView);
    }
}
