/*
 * Supplies category names to a Spinner, using the same single-TextView row for both the selected
 * item and the drop-down list. getView and getDropDownView both delegate to getSpinnerView, which
 * reuses a recycled view when one is given.
 */
package com.jalrovex.redesign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.model.ModelCategory;

import java.util.ArrayList;

public class SpinnerCategoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ModelCategory> items;

    public SpinnerCategoryAdapter(Context context, ArrayList<ModelCategory> items){

        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Every row reports id 0, so a selected id does not identify the category; only the position
     * does.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getSpinnerView(i, view, viewGroup);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getSpinnerView(position, convertView, parent);
    }

    public View getSpinnerView(int position, View convertView, ViewGroup parent)
    {
        // Inflates only when no view is offered for reuse; otherwise the old row's label is
        // overwritten below.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_spinner_category_upload, parent, false);
        }

        TextView label = (TextView) convertView.findViewById(R.id.txtSpinnerUpload);
        ModelCategory item = items.get(position);
        label.setText(item.name);

        return convertView;
    }
}
