/*
 * Shows a stored image full screen in a zoomable PhotoView, decoding the file whose path arrives
 * in the "image_path" extra; the toolbar's home button goes back.
 */
package com.jalrovex.redesign;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cool.dp.status.whatsapp.R;
import com.github.chrisbanes.photoview.PhotoView;

public class FullScreenImageIfDownloadedActivity extends AppCompatActivity {

    String imagePath;
    PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_if_downloaded);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_fullscreen_zoom));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imagePath = getIntent().getStringExtra("image_path");
        photoView = (PhotoView) findViewById(R.id.photo_view);
        // decodeFile reads the whole file at full resolution and returns null when it cannot
        // decode it, in which case the view shows no image.
        photoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back through onBackPressed, and the item is still passed on to super
        // afterwards.
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
