/*
 * Fills a category spinner once, at creation, from the cached category response, then waits on two
 * buttons. One opens a system content picker; its result under PICK_IMAGE sets imageUri and the
 * preview. The other reads that URI and posts it, with the selected category's id, through
 * ApiClient, then shows the server's message as a toast. imageUri is the only state the two button
 * paths share, so upload stops with a toast until a pick has succeeded. The static isActive is
 * true only between onCreate and onDestroy of an instance.
 */
package com.jalrovex.redesign;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.adapter.SpinnerCategoryAdapter;
import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.utility.ApiClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lets the user send a DP: an image picked from the device and a category from the cached
 * category list, posted as a multipart "upload" request.
 */
public class UserUploadActivity extends BaseActivity {

    public static boolean isActive = false;

    /**
     * Request code matched in onActivityResult; results arriving under any other code are ignored.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * Filled only by loadCategories; it backs the spinner adapter, so its entries are what
     * getSelectedItem returns.
     */
    private final ArrayList<ModelCategory> categories = new ArrayList<>();
    private Spinner categorySpinner;
    private ImageView previewImage;
    private Uri imageUri;

    private void loadCategories() {
        try {
            // Same shape as the answer FragmentCategory parses and caches
            JSONArray dataArray = new JSONObject(storage.getCategoryRes()).getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < dataArray.length(); i++) {
                ModelCategory category = new ModelCategory(1);
                category.id = dataArray.getJSONObject(i).getString("cid");
                category.name = dataArray.getJSONObject(i).getString("category_name");
                categories.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        categorySpinner.setAdapter(new SpinnerCategoryAdapter(this, categories));
    }

    private void upload() {
        if (imageUri == null) {
            showToast("Please choose an image first");
            return;
        }
        RequestParams params = new RequestParams();
        try {
            // The stream is opened before any request is made, so a URI that can no longer be read
            // ends the upload here with a toast.
            params.put("image", getContentResolver().openInputStream(imageUri), "upload.png", "image/*");
        } catch (Exception e) {
            showToast("Unable to read the image");
            return;
        }
        // With an empty category list nothing is selected, and the request goes out without
        // cat_id.
        if (categorySpinner.getSelectedItem() != null) {
            params.put("cat_id", ((ModelCategory) categorySpinner.getSelectedItem()).id);
        }
        ApiClient.requestSync("upload", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // A 2xx answer still counts as failed when its body is not JSON or has no
                    // message field.
                    showToast(new JSONObject(response).getString("message"));
                } catch (Exception e) {
                    showToast("Upload failed");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                showToast("Upload failed");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_upload);
        setupToolbar("Upload DP");
        isActive = true;

        previewImage = (ImageView) findViewById(R.id.imgUploadPreview);
        categorySpinner = (Spinner) findViewById(R.id.spinnerCategory);
        loadCategories();

        findViewById(R.id.btnPickImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Choose image"), PICK_IMAGE);
            }
        });
        findViewById(R.id.btnUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result keeps the earlier choice, if any, and its preview.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            previewImage.setImageURI(imageUri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }
}
