/*
 * Shows a preview of one image, passed in as a serializable ModelImage under the "model" extra,
 * and saves it when the user taps the set-as-DP card. A tap first goes through
 * requestStoragePermission. When that returns true the download starts at once; otherwise the
 * system's answer arrives in onRequestPermissionsResult, which starts the download if write
 * permission is then held. Both paths call AppUtils.downloadImage with the same downloadCallback,
 * which shows a progress toast on start and dismisses it on success or error; on success it also
 * reports the model's id to ApiClient. The latest download handle is kept so that onDestroy can
 * cancel it if it has not finished.
 */
package com.jalrovex.redesign;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestHandle;
import com.squareup.picasso.Picasso;
import com.cool.dp.status.whatsapp.R;
import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppPreferences;
import com.jalrovex.redesign.utility.AppUtils;

public class DpPreviewActivity extends BaseActivity {

    /**
     * Read from the "model" extra. onCreate finishes the activity when it is absent, so the click
     * handler, the callbacks and onRequestPermissionsResult read it without a null check.
     */
    private ModelImage model;
    private ImageView previewImage;
    private View setAsDpCard;
    /**
     * Handle of the most recently started download. Each new download replaces it, so onDestroy
     * can cancel only the last one.
     */
    private RequestHandle downloadTask;
    /**
     * Preference store. Its flag keyed by the permission name records that the storage permission
     * has been asked for before, which requestStoragePermission uses to choose between asking
     * again and sending the user to settings.
     */
    private AppPreferences appHelper;

    /**
     * All four callbacks take a download_for code and ignore it. progressToast can be null here,
     * because onStart sets it to null when building it fails.
     */
    private AppUtils.DownloadListener downloadCallback = new AppUtils.DownloadListener() {
        @Override
        public void onSuccess(int download_for) {
            if (progressToast != null) {
                progressToast.dismiss();
            }
            // The download count is reported only after a successful save, keyed by the model's
            // id.
            ApiClient.incrementDownloadCount(model.id);
        }

        @Override
        public void onProgress(int download_for, int percent) {

        }

        @Override
        public void onError(int download_for) {
            if (progressToast != null) {
                progressToast.dismiss();
            }
            AppUtils.showToast(DpPreviewActivity.this, "Failed to save");
        }

        // The progress toast is built here, when the download starts. Any exception leaves
        // progressToast null, so the other callbacks skip it.
        @Override
        public void onStart(int download_for) {
            try {
                progressToast = SuperActivityToast.create(DpPreviewActivity.this, new Style(), Style.TYPE_PROGRESS_BAR)
                        .setProgressBarColor(Color.WHITE)
                        .setText("Downloading")
                        .setFrame(Style.FRAME_KITKAT).setTextColor(Color.WHITE);
                progressToast.show();
            } catch (Exception e) {
                e.printStackTrace();
                progressToast = null;
            }
        }
    };


    /**
     * Shared by the download callbacks above; it stays null until onStart builds a toast.
     */
    private SuperToast progressToast;
    
    /**
     * Returns true only when writing to storage is already allowed; the caller then downloads at
     * once. Otherwise it returns false after one of three paths: a rationale dialog whose Grant
     * button asks the system; a dialog that opens app settings when the flag shows an earlier
     * request; or a direct system request. Example: on the first tap the flag is unset and no
     * rationale is due, so the system asks; a later tap after "don't ask again" has no rationale
     * but the flag is set, so settings open.
     */
    private boolean requestStoragePermission(final Activity activity, final int requestCode) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Below Android M, permissions are granted at install time, so there is nothing to ask
            // for.
            return true;
        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Need Storage Permission");
                    alertDialogBuilder.setMessage("This app needs storage permission.");
                    alertDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // This requestCode comes back in onRequestPermissionsResult, which
                            // then uses it as the download code.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (appHelper.getFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Asked before and denied permanently: send the user to the app settings
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Need Storage Permission");
                    alertDialogBuilder.setMessage("This app needs storage permission.");
                    alertDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Opens this app's own details page in system settings, named by a
                            // "package:" URI built from getPackageName().
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            AppUtils.showToast(activity, "Go to Permissions to Grant Storage");
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
                // The flag is set after any of the three paths, so on the next tap with no
                // rationale due the settings dialog is chosen instead of a system request.
                appHelper.setFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            } else {
                return true;
            }
            // False tells the caller not to download now; the download, if any, starts from
            // onRequestPermissionsResult.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        model = (ModelImage) getIntent().getSerializableExtra("model");

        // Finishing and returning before setContentView means no views or listeners are set up for
        // a missing model.
        if (model==null){
            finish();
            return;
        }

        // Must exist before the card's click handler can reach requestStoragePermission, which
        // reads and writes its flag.
        appHelper = new AppPreferences(this);

        setContentView(R.layout.activity_dp_preview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarDpPreview));


        getSupportActionBar().setTitle("Preview");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        previewImage = (ImageView) findViewById(R.id.imgDpPreview);
        setAsDpCard = findViewById(R.id.cardBtnSetAsDp);

        loadNativeAd();


        // Solid placeholder colour shown in the image view until Picasso finishes loading.
        ColorDrawable drawable = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.placeholder_dp));

        // fit() scales the image to the view's measured size, so Picasso waits for layout before
        // loading the medium-size path.
        Picasso.with(this).load(model.imagePathMedium).fit().placeholder(drawable).into(previewImage);

        setAsDpCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3 is used both as the permission request code and as the download code, so
                // both paths pass the same value to downloadImage.
                if (requestStoragePermission(DpPreviewActivity.this, 3))
                    downloadTask = AppUtils.downloadImage(DpPreviewActivity.this, model, 3, downloadCallback,0);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an unfinished download is cancelled; cancel(true) allows the running request to be
        // interrupted.
        if (downloadTask!=null && !downloadTask.isFinished()){
            downloadTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This checks the current permission state rather than grantResults, so the download
        // starts whenever write permission is held after any request, with that request's code
        // passed on.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadTask = AppUtils.downloadImage(DpPreviewActivity.this, model, requestCode, downloadCallback,0);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
