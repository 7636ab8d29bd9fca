/*
 * Shows categories in a RecyclerView as category cards plus optional promo banner rows.
 * getItemViewType picks the row type from each ModelCategory's viewType, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills only category cards, since a banner
 * fills itself when its holder is built. Tapping a card opens CategorySearch with that category as
 * the "model" extra. Both holders read the adapter's context and the items list, which the adapter
 * keeps by reference.
 */
package com.jalrovex.redesign.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.CategorySearch;
import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.model.ModelDetails;
import com.jalrovex.redesign.utility.AppPreferences;
import com.jalrovex.redesign.utility.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ModelCategory> items;

    public CategoryAdapter(Context context, ArrayList<ModelCategory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Type 2 rows are skipped because PromoHeaderHolder sets up everything in its constructor
        // and has nothing to bind per position.
        if (viewHolder.getItemViewType() == 1) {
            ((CategoryHolder) viewHolder).bindCategory(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only viewType 2 gets the banner; any other value, such as 0 or 3, becomes a category
        // card of type 1.
        if (items.get(position).viewType == 2) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        switch (viewType) {

            default:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false);
                return new CategoryHolder(view);

            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_header_promo_ads_new, parent, false);
                return new PromoHeaderHolder(view);

        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private View categoryLayout;


        private CategoryHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.imgCategory);
            title = (TextView) itemView.findViewById(R.id.txtCategory);

            categoryLayout = itemView.findViewById(R.id.layoutClickCategory);
        }

        private void bindCategory(final int position) {
            final ModelCategory item = items.get(position);

            title.setText(item.name);

            // fit() with centerCrop() scales each image to fill the view's measured size and crops
            // whatever overflows, so images of any shape fill the same cell.
            Picasso.with(context)
                    .load(item.imageUrl)
                    .fit()
                    .centerCrop()
                    .into(image);

            categoryLayout.setBackgroundResource(AppUtils.getSelectableItemId(context));
            // The click handler reads the position back from this tag, so a recycled view opens
            // the item it was last bound to.
            categoryLayout.setTag(position);

            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CategorySearch.class);
                    // The category travels under the key "model", which the receiving activity has
                    // to use to read it back.
                    intent.putExtra("model", (Serializable) items.get((int) v.getTag()));
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Reads the banner data when the holder is created, not on each bind, so a recycled banner
     * keeps what it showed when it was built.
     */
    private class PromoHeaderHolder extends RecyclerView.ViewHolder {

        public PromoHeaderHolder(View itemView) {
            super(itemView);

            ImageView imgAppIcon = (ImageView) itemView.findViewById(R.id.imgAppIconHeader);
            TextView txtAppTitle = (TextView) itemView.findViewById(R.id.txtTitleBanner);
            TextView txtAppDesc = (TextView) itemView.findViewById(R.id.txtDescBanner);
            Button btnInstall = (Button) itemView.findViewById(R.id.btnInstallHeader);
            View playBackgroungView = itemView.findViewById(R.id.layoutBntPlayBg);

            final ModelDetails details = AppUtils.parsePromoBanner(context, new AppPreferences(context));

            // With no banner data the row is hidden with GONE and the constructor returns before
            // any listener or colour is set; the row stays in the list but takes no space.
            if (details == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            String imageUrl = details.imageUrl;
            // Both gradient stops come from details.title, read as a hex colour without its
            // leading "#".
            String colorArray[] = {details.title, details.title};
            int gradientColor[];

            // Clears any old icon, so the view stays blank when imageUrl is empty and Picasso is
            // not called.
            imgAppIcon.setImageResource(0);

            playBackgroungView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUri(context, details.link);
                }
            });

            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(context)
                        .load(imageUrl)
                        .fit()
                        .into(imgAppIcon);
            }

            txtAppTitle.setText(details.subtitle);
            txtAppDesc.setText(details.tag);

            // Example: a title of "FF5722" becomes "#FF5722" for both stops, giving one flat
            // colour; a title like "blue" makes Color.parseColor throw, and the catch uses the
            // colorPrimaryDark to colorPrimary gradient, as an empty title does.
            if (!TextUtils.isEmpty(colorArray[0]) && !TextUtils.isEmpty(colorArray[1])) {
                try {
                    gradientColor = new int[]{Color.parseColor("#" + colorArray[0]), Color.parseColor("#" + colorArray[1])};

                } catch (Exception e) {
                    e.printStackTrace();
                    gradientColor = new int[]{ContextCompat.getColor(context, R.color.colorPrimaryDark), ContextCompat.getColor(context, R.color.colorPrimary)};
                }

            } else {
                gradientColor = new int[]{ContextCompat.getColor(context, R.color.colorPrimaryDark), ContextCompat.getColor(context, R.color.colorPrimary)};
            }

            // RIGHT_LEFT puts the first colour on the right edge and the second on the left; the
            // 4dp corner radius is converted to pixels for the screen.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColor);
            gradientDrawable.setCornerRadius(AppUtils.dpToPx(4, context));

            btnInstall.setBackground(gradientDrawable);
        }
    }

}
