/*
 * Lists category names in upper case, one row each, and opens MainActivity when any row is tapped.
 * The click listener is attached once per holder in its constructor and carries no category, so
 * every row leads to the same screen; bindLabel only refreshes the text when a row is bound or
 * recycled.
 */
package com.jalrovex.redesign.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.MainActivity;
import com.jalrovex.redesign.model.ModelCategory;

import java.util.ArrayList;

public class SelectCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ModelCategory> items;

    public SelectCategoryAdapter(Context context, ArrayList<ModelCategory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SelectCategoryHolder) holder).bindLabel(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves all rows, since the adapter keeps the default single view type.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_category_select_activity, parent, false);
        return new SelectCategoryHolder(itemView);
    }

    private class SelectCategoryHolder extends RecyclerView.ViewHolder {

        TextView label;

        SelectCategoryHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.txtCategorySelect);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, MainActivity.class));
                }
            });
        }

        private void bindLabel(int position) {
            ModelCategory item = items.get(position);
            // toUpperCase() follows the device's default locale, so a letter such as "i" can be
            // upper-cased differently under some locales.
            label.setText(item.name.toUpperCase());
        }
    }
}
