/*
 * Shows images in a two-column grid, along with loading rows and promo banner rows. Every holder
 * wraps an ImageHolder FrameLayout whose constructor inflates the layout for its type; a banner is
 * filled completely there, from the AppPreferences created with the adapter. onBindViewHolder
 * binds only image cells, sizing each as a square of the precomputed columnWidth and loading its
 * small image. Taps go to an optional OnImageClickListener set through setListener, followed by
 * AppUtils.countAndShowAd.
 */
package com.jalrovex.redesign.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.model.ModelDetails;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.utility.AppPreferences;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.ViewHolder;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ModelImage> items;
    /**
     * Side length in pixels of each square image cell, fixed once at construction from the screen
     * width.
     */
    private int columnWidth;
    private AppPreferences loader;

    public interface OnImageClickListener {
        void onImageClick(ImageView imageView, int position, ModelImage model);
    }

    private OnImageClickListener listener;

    public ImageGridAdapter(Context context, ArrayList<ModelImage> items) {
        this.context = context;
        this.items = items;

        loader = new AppPreferences(context);

        int padding = AppUtils.dpToPx(24, context);

        // Half the screen width less 24dp; for example, a 1080px-wide screen where 24dp is 72px
        // gives 540 - 72 = 468px per cell.
        columnWidth = AppUtils.getScreenWidth(context) / 2 - padding;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast runs for every row type and relies on each holder's item view being the
        // ImageHolder that onCreateViewHolder wraps; only type 1 has an image to bind.
        ImageHolder imageHolder = (ImageHolder) holder.itemView;

        if (holder.getItemViewType() == 1) {
            imageHolder.bind(position);
        }
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps 1 to an image cell, 2 to a loading row and 3 to a banner; any other viewType gives
        // -1, for which ImageHolder inflates nothing and the cell stays empty.
        if (items.get(position).viewType == 2) {
            return 2;
        }
        if (items.get(position).viewType == 1) {
            return 1;
        }
        if (items.get(position).viewType == 3) {
            return 3;
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder<ImageHolder>(new ImageHolder(context, viewType));
    }

    private class ImageHolder extends FrameLayout {

        ImageView image;
        CardView card;

        public ImageHolder(Context context, int viewType) {
            super(context);

            // Only this branch sets image and card, so bind can run on type 1 cells alone.
            if (viewType == 1) {
                inflate(context, R.layout.grid_item_image, this);

                image = (ImageView) findViewById(R.id.imgGrid);
                card = (CardView) findViewById(R.id.cardGrid);
            }
            else if (viewType == 2) {
                // Loading row: inflated only, with nothing to bind later.
                inflate(context, R.layout.item_loading, this);
            }

            else if (viewType == 3) {
                inflate(context, R.layout.list_item_header_promo_ads_new, this);

                ImageView imgAppIcon = (ImageView) findViewById(R.id.imgAppIconHeader);
                TextView txtAppTitle = (TextView) findViewById(R.id.txtTitleBanner);
                TextView txtAppDesc = (TextView) findViewById(R.id.txtDescBanner);
                Button btnInstall = (Button) findViewById(R.id.btnInstallHeader);
                View playBackgroungView = findViewById(R.id.layoutBntPlayBg);

                // Uses the adapter's shared AppPreferences; a null result hides the banner with
                // GONE and returns before any listener or colour is set.
                final ModelDetails details = AppUtils.parsePromoBanner(context, loader);

                if (details == null) {
                    setVisibility(View.GONE);
                    return;
                } else {
                    setVisibility(View.VISIBLE);
                }

                String imageUrl = details.imageUrl;
                // Both gradient stops come from details.title read as hex without its "#":
                // "FF5722" gives a flat "#FF5722", while a value Color.parseColor rejects, or an
                // empty one, falls back to colorPrimaryDark to colorPrimary.
                String colorArray[] = {details.title, details.title};
                int gradientColor[];

                // Clears the icon so it stays blank when imageUrl is empty.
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

                // RIGHT_LEFT puts the first colour on the right edge; the corner radius is 4dp
                // converted to pixels.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColor);
                gradientDrawable.setCornerRadius(AppUtils.dpToPx(4, context));

                btnInstall.setBackground(gradientDrawable);
            }
        }

        private void bind(final int position) {
            // Width and height are both set to columnWidth, so every cell is the same square
            // whatever the shape of the loaded image.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) image.getLayoutParams();
            layoutParams.height = columnWidth;
            layoutParams.width = columnWidth;

            final ModelImage model = items.get(position);

            Picasso.with(context)
                    .load(model.imagePathSmall)
                    .placeholder(R.drawable.placeholder)
                    .into(image);

            // Naming the view with the model id lets a shared-element transition identify this
            // image; the same id is also kept as its tag.
            ViewCompat.setTransitionName(image, model.id);

            image.setTag(model.id);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional; the ad counter runs on every tap whether or not
                    // one is set.
                    if (listener != null) {
                        listener.onImageClick(image, position, model);
                    }
                    AppUtils.countAndShowAd(context);
                }
            });
        }

        // Grid cells always stretch to the full width of their column
        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            params.width = LayoutParams.MATCH_PARENT;
            super.setLayoutParams(params);
        }
    }
}
