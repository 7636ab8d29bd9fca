/*
 * Shows a swipeable gallery of images passed in as a serialized list and acts on the image on
 * screen: like, preview, report, and three buttons that each start AppUtils.downloadImage with
 * their own code. The pager adapter, the page-change listener and three paging loaders share
 * modelList, and the loaders append server pages to it as the user nears its end. The
 * shared-element enter transition is postponed in onCreate and released after the pager's first
 * layout. Pages show a small image first and switch to a saved file or the medium image once the
 * transition ends. On exit, the start and current positions go back as the result.
 */
package com.jalrovex.redesign;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.cool.dp.status.whatsapp.R;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.model.ModelPaging;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.EventBus;
import com.jalrovex.redesign.utility.JsonParser;
import com.jalrovex.redesign.utility.LikedImagesDb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreate fills the list and position fields, trims a leading
 * placeholder, finds the views and only then calls setupPager. Every later handler assumes
 * currentItem, modelList and the buttons are already set.
 */
public class ImageDetailsActivity extends BaseActivity {


    /**
     * Position passed in the "pos" extra, counted in the caller's list. That list may still hold
     * the placeholder that onCreate removes, so this can differ from currentPosition.
     */
    int startPosition;
    /**
     * Built once in setupPager and notified by each paging loader after it appends items.
     */
    ImagePagerAdapter pagerAdapter;
    private ModelImage currentItem;
    /**
     * Shared by the pager and the paging loaders. Loaders append to it in place and post the same
     * object through EventBus, so other holders of the reference see the growth.
     */
    private ArrayList<ModelImage> modelList = null;
    /**
     * Maps a live page position to its ImageView. Entries are added in instantiateItem and removed
     * in destroyItem, so only pages the pager currently holds are present.
     */
    private SparseArray<View> pageViews = new SparseArray<>();
    private boolean isFromNotification = false;
    private String fromPageName = null;
    /**
     * Last page requested. Each loader increments it before its request and decrements it again on
     * failure, so a failed page is asked for again on the next trigger.
     */
    private int pageNumber;
    private String searchString = null;
    /**
     * Running total of items received from the loaders, starting from the "total_video_in_list"
     * extra. It is sent along in each ModelPaging event.
     */
    private int totalVideoCount = 0;
    private String categoryId;
    private RequestHandle downloadRequest;
    /**
     * True when onCreate dropped a leading viewType 3 item. finishAfterTransition then adds one
     * back so the returned position matches the caller's indexing.
     */
    private boolean hasPlaceholderItem = false;
    /**
     * Guards against overlapping page loads. Set before a request and cleared in onFinish whether
     * the request succeeded or failed.
     */
    private boolean isLoading = false;
    /**
     * Set after a page comes back with zero items, so no more pages are requested.
     */
    private boolean reachedEnd = false;
    private ImageView downloadButton, likeButton;
    private View shareLayout;
    private LikedImagesDb likedImagesDb;
    /**
     * Single listener for all three download buttons and for downloads resumed after a permission
     * grant. Its requestCode is used as a list position: it indexes modelList and looks up the
     * page's ImageView in pageViews.
     */
    private AppUtils.DownloadListener downloadListener = new AppUtils.DownloadListener() {
        @Override
        public void onSuccess(int requestCode) {
            // Unlocks the screen, re-enables the button and dismisses the progress toast that
            // onStart put up. Only then are the icons refreshed and the download counted.
            preventSwipeLayout.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            if (progressToast != null)
                progressToast.dismiss();
            updateDownloadButtons();
            ApiClient.incrementDownloadCount(modelList.get(requestCode).id);
            // A missing file ends the handler quietly. If the page for that position is still
            // alive, the saved full file replaces whatever image it was showing.
            File downloadedFile = AppUtils.getAppFile(AppUtils.getFileNameFromUrl(modelList.get(requestCode).imageOriginal));
            if (downloadedFile == null || !downloadedFile.exists())
                return;
            if (pageViews.get(requestCode, null) != null) {
                Log.d("myInOnfineDownload", "Comlete");
                Picasso.with(getApplicationContext()).load(downloadedFile).noPlaceholder().into((ImageView) pageViews.get(requestCode));
            }
        }

        @Override
        public void onProgress(int percent, int requestCode) {

        }

        @Override
        public void onError(int requestCode) {
            // Undoes onStart's locking the same way onSuccess does, but keeps the old icons and
            // does not count a download.
            preventSwipeLayout.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            if (progressToast != null)
                progressToast.dismiss();
            showToast("Failed to save");
        }

        @Override
        public void onStart(int requestCode) {
            // Shows the overlay and disables the download button so no second download starts
            // while one runs.
            preventSwipeLayout.setVisibility(View.VISIBLE);
            downloadButton.setEnabled(false);
            try {
                progressToast = SuperActivityToast.create(ImageDetailsActivity.this,
                        new Style(),
                        Style.TYPE_PROGRESS_BAR)
                        .setProgressBarColor(Color.WHITE)
                        .setText("Downloading")
                        .setFrame(Style.FRAME_KITKAT)
                        .setTextColor(Color.WHITE);
                progressToast.show();
            } catch (Exception e) {
                e.printStackTrace();
                progressToast = null;
            }
        }
    };

    /**
     * Posts to "reports/" plus the chosen report id, sending the image id as main_id with the
     * user's message. Success is read from the boolean "status" field; a parse error counts as
     * failure.
     */
    private void submitReport(int reportId, String imageId, String message) {
        AppUtils.showToast(this, "Submitting reports");
        RequestParams params = new RequestParams();
        params.put("main_id", imageId);
        params.put("message", message);
        ApiClient.requestSync("reports/" + reportId, params, new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("myRes", responseString);
                    JSONObject dataObj = new JSONObject(responseString);
                    if (dataObj.getBoolean("status"))
                        showToast("Report submitted successfully");
                    else
                        showToast("Failed to submit report");

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Failed to submit report");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("Failed to submit report");
            }
        });
    }

    /**
     * Index of the visible page in modelList after any placeholder was removed. Download calls,
     * the saved state and the exit result all read it.
     */
    private int currentPosition = 0;
    /**
     * Returns true only when writing to storage is already allowed. Otherwise it starts one of
     * three flows and returns false, and the action resumes in onRequestPermissionsResult with the
     * same requestCode. Below API 23 no runtime permission exists, so it returns true at once.
     */
    private boolean checkStoragePermission(final Activity activity, final int requestCode) {
        if (Build.VERSION.SDK_INT < 23)
            return true;
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The system wants an explanation shown, so a dialog explains first and asks again
            // only if the user taps Grant.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // When no explanation is due but the stored flag says the permission was asked
                // before, the system no longer shows its own prompt. That branch sends the user to
                // the app's settings page instead.
                builder.show();

            } else if (storage.getFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Permission was asked before and is now denied permanently: send the user to the app settings
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        showToast("Go to Permissions to Grant Storage");
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // First time asking: the plain system prompt.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
            // Set after every refused check, so a later refusal without a rationale is treated as
            // permanent.
            storage.setFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            return false;
        } else
            return true;
    }

    /**
     * Needs currentItem, currentPosition and all button fields set, so onCreate calls it last. It
     * wires the adapter, page listener, buttons, overlay and toolbar title.
     */
    private void setupPager() {
        pagerAdapter = new ImagePagerAdapter(this, currentPosition);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        // Posting to the pager runs after its first layout pass, so the postponed enter transition
        // starts only once the first page view exists.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.startPostponedEnterTransition(ImageDetailsActivity.this);
            }
        });
        // Starts the 3-second view-count timer for the first page; each page change restarts it.
        scheduleHideHint();
        previewButton.setBackgroundResource(AppUtils.getSelectableBorderlessId(this));
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current model to DpPreviewActivity. currentItem is read at click time,
                // so the preview always follows the visible page.
                Intent intent = new Intent(ImageDetailsActivity.this, DpPreviewActivity.class);
                intent.putExtra("model", currentItem);
                startActivity(intent);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called continuously while dragging. It keeps currentView and currentPosition on
                // the page under the finger, which the exit transition and the download buttons
                // use.
                currentView = pageViews.get(position);
                currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                // A newly selected page updates currentItem and then refreshes the icons, the
                // title and the view-count timer for it.
                AppUtils.ensureInternet(ImageDetailsActivity.this);
                currentItem = modelList.get(position);
                updateDownloadButtons();
                updateLikeButton();
                updateToolbarTitle();
                scheduleHideHint();
                // Paging only happens when a source page name was given and no load is running or
                // finished. For example, with 20 items, selecting position 16 (16 >= 20 - 4)
                // requests the next page. Search and category use their own loaders; any other
                // name uses the latest/popular loader.
                if (fromPageName == null || isLoading || reachedEnd)
                    return;
                // Load the next page when the user gets close to the end of the list
                if (position >= modelList.size() - 4) {
                    Log.d("myOnPage", "called");
                    if (fromPageName.equals("from_search")) {
                        pageNumber++;
                        loadSearchPage();
                    } else if (fromPageName.equals("from_category")) {
                        pageNumber++;
                        loadCategoryPage();
                    } else {
                        pageNumber++;
                        loadLatestPage();
                    }

                }
            }
        });
        updateDownloadButtons();
        updateLikeButton();
        // Touches on the overlay during a download show a wait message. Returning false lets the
        // view's own touch handling run next.
        preventSwipeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.showToast(ImageDetailsActivity.this, "Please wait while image is downloading");
                return false;
            }
        });
        // The empty click listener makes the overlay clickable, so it consumes touches instead of
        // passing them on.
        preventSwipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        updateToolbarTitle();

        // Opens CategorySearch for the current item's category only when the category and both its
        // id and name are present, the same test updateToolbarTitle uses.
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem.modelCategory != null && currentItem.modelCategory.id != null && currentItem.modelCategory.name != null) {
                    Intent intent = new Intent(ImageDetailsActivity.this, CategorySearch.class);
                    intent.putExtra("model", currentItem.modelCategory);
                    startActivity(intent);
                }
            }
        });
        // The category hint is offered only when the title is actually tappable.
        if (currentItem.modelCategory != null && currentItem.modelCategory.id != null && currentItem.modelCategory.name != null) {
            showCategoryTapTarget();
        }

    }

    /**
     * Shows the category name when the category, its id and its name are all non-null, otherwise
     * the fixed app title.
     */
    private void updateToolbarTitle() {
        if (currentItem.modelCategory != null && currentItem.modelCategory.id != null && currentItem.modelCategory.name != null) {
            toolbarTitle.setText(currentItem.modelCategory.name);
        } else {
            toolbarTitle.setText("Awesome DP");
        }
    }

    /**
     * Requests one more page of the "contents" list. A "popular" source adds the most-viewed key,
     * anything else adds the latest key. Status is compared as a string, case-insensitively, so a
     * "true" boolean or string both pass.
     */
    private void loadLatestPage() {
        isLoading = true;
        RequestParams params = new RequestParams();
        if (fromPageName.equals("from_fragment_popular"))
            params.add("get_wallpaper_most_viewed", "");
        else
            params.put("latest", "");
        params.put("page", pageNumber);
        Log.d("myParams", params.toString());
        ApiClient.requestSync("contents", params, new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("myRes", responseString);
                try {
                    JSONObject rootObject = new JSONObject(responseString);
                    if (rootObject.getString("status").equalsIgnoreCase("true")) {
                        JSONArray mainArray = rootObject.getJSONArray("data");
                        // Added before the empty check, so an empty last page adds zero.
                        totalVideoCount += mainArray.length();
                        if (mainArray.length() > 0) {
                            // Items are appended to the shared list, and the whole list is posted
                            // with the page number and running count.
                            JsonParser.parseWallpapers(mainArray, modelList, null);
                            ModelPaging modelPaging = new ModelPaging();
                            modelPaging.from = fromPageName;
                            modelPaging.images = modelList;
                            modelPaging.page = pageNumber;
                            modelPaging.totalVideoInList = totalVideoCount;
                            EventBus.post(null, modelPaging);
                        } else
                            reachedEnd = true;
                        // Runs for empty pages too, so the adapter's count always reflects the
                        // list.
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        // A non-true status reverts the increment made by onPageSelected, so the
                        // same page is retried.
                        pageNumber--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pageNumber--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                pageNumber--;
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure, so the guard always clears.
                isLoading = false;
            }
        });
    }

    /**
     * Fetches the next page of results for searchString. The items sit under the "HD_WALLPAPER"
     * array, and this handler reads no status field.
     */
    private void loadSearchPage() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("search_text", searchString);
        params.put("page", pageNumber);
        Log.d("myParams", params.toString());
        ApiClient.requestSync("", params, new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject rootObject = new JSONObject(responseString);
                    // A missing array throws and is handled like a failed request: the page number
                    // goes back by one.
                    JSONArray mainArray = rootObject.getJSONArray("HD_WALLPAPER");
                    totalVideoCount += mainArray.length();
                    if (mainArray.length() > 0) {
                        JsonParser.parseWallpapers(mainArray, modelList, null);
                        ModelPaging modelPaging = new ModelPaging();
                        modelPaging.from = fromPageName;
                        modelPaging.images = modelList;
                        modelPaging.page = pageNumber;
                        modelPaging.totalVideoInList = totalVideoCount;
                        EventBus.post(null, modelPaging);
                    } else
                        reachedEnd = true;
                    pagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    pageNumber--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                pageNumber--;
            }

            @Override
            public void onFinish() {
                isLoading = false;
            }
        });
    }

    /**
     * Fetches the next page of categoryId ordered by downloads. The current item's category is
     * passed to the parser with each new batch.
     */
    private void loadCategoryPage() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("cat_id", categoryId);
        params.put("page", pageNumber);
        params.put("order_by", "downloads");
        Log.d("myParams", params.toString());
        ApiClient.requestSync("", params, new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject rootObject = new JSONObject(responseString);
                    JSONArray mainArray = rootObject.getJSONArray("HD_WALLPAPER");
                    totalVideoCount += mainArray.length();
                    if (mainArray.length() > 0) {
                        JsonParser.parseWallpapers(mainArray, modelList, currentItem.modelCategory);
                        ModelPaging modelPaging = new ModelPaging();
                        modelPaging.from = fromPageName;
                        modelPaging.images = modelList;
                        modelPaging.page = pageNumber;
                        modelPaging.totalVideoInList = totalVideoCount;
                        EventBus.post(null, modelPaging);
                    } else
                        reachedEnd = true;
                    pagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    pageNumber--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                pageNumber--;
            }

            @Override
            public void onFinish() {
                isLoading = false;
            }
        });
    }

    /**
     * Sets the download icon from whether the current image's file exists locally, then rebinds
     * the three action buttons. Each button passes its own code (1, 2 or 3) both to the permission
     * check and to downloadImage, so a grant resumes the same action.
     */
    private void updateDownloadButtons() {
        // The local name is guessed from the original image URL with Android's URLUtil.
        File file = AppUtils.getAppFile(
                URLUtil.guessFileName(currentItem.imageOriginal, null, null)
        );
        if (file != null && file.exists())
            downloadButton.setImageResource(R.drawable.ic_downloaded);
        else
            downloadButton.setImageResource(R.drawable.ic_download);
        downloadButton.setBackgroundResource(AppUtils.getSelectableBorderlessId(this));
        shareLayout.setBackgroundResource(AppUtils.getSelectableBorderlessId(this));
        setDpButton.setBackgroundResource(AppUtils.getSelectableBorderlessId(this));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a false result no download starts here; onRequestPermissionsResult starts it
                // after the user's answer.
                if (!checkStoragePermission(ImageDetailsActivity.this, 1))
                    return;
                downloadRequest = AppUtils.downloadImage(ImageDetailsActivity.this, currentItem, 1, downloadListener, currentPosition);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkStoragePermission(ImageDetailsActivity.this, 2))
                    return;
                downloadRequest = AppUtils.downloadImage(ImageDetailsActivity.this, currentItem, 2, downloadListener, currentPosition);

            }
        });
        setDpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkStoragePermission(ImageDetailsActivity.this, 3))
                    return;
                downloadRequest = AppUtils.downloadImage(ImageDetailsActivity.this, currentItem, 3, downloadListener, currentPosition);
            }
        });
    }

    /**
     * Reads the like state once and captures it in the click listener. After each toggle the
     * method calls itself again, so the icon and captured state match the database.
     */
    private void updateLikeButton() {
        final boolean isLiked = likedImagesDb.isLiked(currentItem.id);

        if (isLiked)
            likeButton.setImageResource(R.drawable.ic_liked);
        else
            likeButton.setImageResource(R.drawable.ic_like);
        likeButton.setBackgroundResource(AppUtils.getSelectableBorderlessId(this));
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLiked) {

                    // The local database is updated first and the change is then sent through
                    // ApiClient.
                    likedImagesDb.removeLikedImage(currentItem.id);
                    ApiClient.recordShare(currentItem.id);
                } else {
                    likedImagesDb.addLikedImage(currentItem);
                    ApiClient.recordLike(currentItem.id);
                }
                updateLikeButton();
            }
        });
    }

    /**
     * Builds the result the launching screen reads after the return transition. Example: the
     * caller tapped position 5 in a list starting with a placeholder, so currentPosition became 4.
     * On exit, 4 plus 1 sends back 5.
     */
    @Override
    public void finishAfterTransition() {
        if (hasPlaceholderItem)
            currentPosition++;
        // Lets sharedElementCallback know the transition now running is the exit, so it remaps the
        // shared element.
        isExiting = true;
        Intent data = new Intent();
        data.putExtra("extra_starting_item_position", startPosition);
        data.putExtra("extra_current_item_position", currentPosition);
        setResult(RESULT_OK, data);
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        // Without a source page, the activity finishes without a return transition. Otherwise the
        // default back handling runs, which on Lollipop and later goes through
        // finishAfterTransition.
        if (fromPageName == null)
            finish();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        loadNativeAd();
        setupStatusBar();
        setupToolbar("Awesome DP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        likedImagesDb = new LikedImagesDb(this);
        // The pager is sized to the screen width below, which gives a square image area.
        imageHeight = AppUtils.getScreenWidth(this);
        // The enter transition waits until setupPager has set the pager up. It is released from a
        // post on the pager, after the first page has been laid out.
        ActivityCompat.postponeEnterTransition(this);
        // Shared-element callbacks exist only from Lollipop on; earlier versions skip the
        // remapping.
        if (AppUtils.isLollipopOrLater()) {
            setEnterSharedElementCallback(sharedElementCallback);
        }
        // Read in both branches, so startPosition always comes from the intent, even after a
        // restore.
        startPosition = getIntent().getIntExtra("pos", 0);
        // A fresh start reads everything from the intent. A restore reads the saved bundle, which
        // also holds the placeholder flag and the already-trimmed list.
        if (savedInstanceState == null) {
            modelList = (ArrayList<ModelImage>) getIntent().getSerializableExtra("model_list");
            currentPosition = startPosition;
            isFromNotification = getIntent().getBooleanExtra("is_from_notification", false);
            fromPageName = getIntent().getStringExtra("from_page_name");
            pageNumber = getIntent().getIntExtra("page_number", 0);
            searchString = getIntent().getStringExtra("search_string");
            totalVideoCount = getIntent().getIntExtra("total_video_in_list", 0);
            categoryId = getIntent().getStringExtra("category_id");
        } else {
            modelList = (ArrayList<ModelImage>) savedInstanceState.getSerializable("model_list");
            currentPosition = savedInstanceState.getInt("pos", 0);
            isFromNotification = savedInstanceState.getBoolean("is_from_notification", false);
            fromPageName = savedInstanceState.getString("from_page_name", null);
            pageNumber = savedInstanceState.getInt("page_number", 0);
            searchString = savedInstanceState.getString("search_string", null);
            totalVideoCount = savedInstanceState.getInt("total_video_in_list", 0);
            categoryId = savedInstanceState.getString("category_id");
            hasPlaceholderItem = savedInstanceState.getBoolean("has_placeholder_item");
        }
        // Without a list there is nothing to page through, so the activity closes before any view
        // is touched.
        if (modelList == null) {
            finish();
            return;
        }
        // When opened from a notification, no shared-element transition is awaited, so pages load
        // their larger image right away.
        if (isFromNotification) {
            imageReady = true;
        }
        // A viewType 3 item at the front is removed. currentPosition is shifted down by one so it
        // still points at the same image. A restored list was saved after this step, so its first
        // item is an image and nothing is removed twice.
        if (modelList.get(0).viewType == 3) {
            modelList.remove(0);
            currentPosition--;
            hasPlaceholderItem = true;
        }
        // Assumes currentPosition is inside the list; an index beyond the list would throw here.
        currentItem = modelList.get(currentPosition);
        viewPager = (ViewPager) findViewById(R.id.pagerImageDetails);
        likeButton = (ImageView) findViewById(R.id.imgLiked);
        downloadButton = (ImageView) findViewById(R.id.imgDownloadImage);
        shareLayout = findViewById(R.id.layoutShareImage);
        preventSwipeLayout = findViewById(R.id.layoutPreventSwipe);
        setDpButton = (ImageView) findViewById(R.id.imgSetWhatsAppProPic);
        previewButton = (ImageView) findViewById(R.id.imgPreview);
        preventSwipeLayout.setVisibility(View.GONE);
        // Only the height of the existing layout params is changed; it takes effect at the pager's
        // first layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        params.height = imageHeight;
        setupPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.details_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.cancelToast();
        // A page left before its 3000 ms is not counted.
        handler.removeCallbacks(hideHintRunnable);
    }

    /**
     * Home acts like back. Report goes through startReport, which needs the cached config.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.menuReport)
            startReport();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the server config and, when its boolean status is true, caches both the analytics id
     * and the raw response. startReport and showReportDialog read that raw response later.
     */
    private void fetchReportConfig() {
        ApiClient.requestSync("config", new RequestParams(), new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getBoolean("status")) {
                        Log.d("myReportRes", responseString);
                        String analyticsId = object.getString("analytics_id");
                        storage.setAnalyticsId(analyticsId);
                        storage.setConfigRes(responseString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void startReport() {
        // An empty cached config means no report types are known yet. The config is fetched and
        // the user is asked to try again; the dialog does not open by itself.
        if (!storage.getConfigRes().equals(""))
            showReportDialog();
        else {
            fetchReportConfig();
            AppUtils.showToast(this, "Wait while loading report config");
        }
    }

    /**
     * Builds a report dialog with one radio button per entry in the cached config's "reports"
     * array. autoDismiss(false) keeps it open, so a failed validation leaves the user's input in
     * place. A config that fails to parse still shows the dialog with no options.
     */
    private void showReportDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Report")
                .customView(R.layout.dialog_report, true)
                .autoDismiss(false)
                .positiveText("OK")
                .negativeText("Cancel");
        MaterialDialog dialog = builder.build();
        View customView = dialog.getCustomView();
        final RadioGroup reportGroup = (RadioGroup) customView.findViewById(R.id.radioGroupReport);
        final EditText messageInput = (EditText) customView.findViewById(R.id.edtMessageReport);
        try {
            JSONArray reportArray = new JSONObject(storage.getConfigRes()).getJSONArray("reports");
            for (int i = 0; i < reportArray.length(); i++) {
                JSONObject obj = reportArray.getJSONObject(i);
                int id = obj.getInt("id");
                String name = obj.getString("name");
                RadioButton radioButton = new RadioButton(this);
                // The server's report id becomes the radio button's view id, so
                // getCheckedRadioButtonId returns the id to send.
                radioButton.setId(id);
                radioButton.setText(name);
                reportGroup.addView(radioButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                int selectedId = reportGroup.getCheckedRadioButtonId();
                String message = messageInput.getText().toString();
                String imageId = currentItem.id;
                // -1 means no radio button is checked. An empty message is refused next, with an
                // error on the field.
                if (selectedId == -1) {
                    showToast("Please select any report type");
                } else if (message.equals("")) {
                    messageInput.requestFocus();
                    messageInput.setError("Required");
                } else {
                    dialog.cancel();
                    // App version and Android release are appended below the user's text before
                    // sending.
                    message += "\n\n\n(Ver : 1.1\n" +
                            "OS : " + Build.VERSION.RELEASE + ")";
                    submitReport(selectedId, imageId, message);
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.cancel();
            }
        });
    }

    /**
     * Starts the download with the permission request's code once the storage permission is
     * granted, whatever the results array says. It reuses the current item and position, so a
     * swipe while the prompt was open changes which image is saved.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            downloadRequest = AppUtils.downloadImage(this, currentItem, requestCode, downloadListener, currentPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.ensureInternet(ImageDetailsActivity.this);
        // Continues the hint chain on each return. Each method checks its own flags, so nothing
        // shows twice and the order category, set-DP, preview is kept.
        showSetDpTapTarget();
        showPreviewTapTarget();
    }

    /**
     * Saves the trimmed list, the position and the paging state so onCreate can rebuild without
     * the intent. The placeholder flag is saved too, so the exit position can still be corrected.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("model_list", modelList);
        outState.putInt("pos", currentPosition);
        outState.putBoolean("is_from_notification", isFromNotification);
        outState.putString("from_page_name", fromPageName);
        outState.putInt("page_number", pageNumber);
        outState.putString("search_string", searchString);
        outState.putInt("total_video_in_list", totalVideoCount);
        outState.putString("category_id", categoryId);
        outState.putBoolean("has_placeholder_item", hasPlaceholderItem);
        super.onSaveInstanceState(outState);

    }

    /**
     * Removing the pending run first means only the page the user stays on for 3000 ms gets a view
     * counted. For example, swiping after 2 s cancels the count for the page left behind.
     */
    private void scheduleHideHint() {
        handler.removeCallbacks(hideHintRunnable);
        handler.postDelayed(hideHintRunnable, 3000);
    }

    /**
     * Shows the first hint, on the toolbar title, once ever. The shown flag is stored only on
     * dismissal, and dismissal then chains to the set-DP hint.
     */
    private void showCategoryTapTarget() {
        if (storage.isTooltipCategoryShown())
            return;
        try {
            if (toolbarTitle == null)
                return;
            TapTargetView.showFor(ImageDetailsActivity.this,
                    TapTarget.forView(toolbarTitle,
                            "Category",
                            "Tap here to jump to the category")
                            .outerCircleColor(R.color.colorPrimary)
                            .outerCircleAlpha(0.96f)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(22)
                            .titleTextColor(R.color.white)
                            .descriptionTextSize(16)
                            .descriptionTextColor(R.color.white)
                            .textColor(R.color.white)
                            .textTypeface(Typeface.SANS_SERIF)
                            .dimColor(R.color.black)
                            .drawShadow(true)
                            .cancelable(true)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .targetRadius(40),
                    new TapTargetView.Listener() {
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            // Tapping the highlighted title performs its real click and opens the
                            // category.
                            toolbarTitle.performClick();
                        }

                        public void onTargetDismissed(TapTargetView view, boolean byUser) {
                            super.onTargetDismissed(view, byUser);
                            storage.setTooltipCategoryShown();
                            showSetDpTapTarget();
                        }


                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second hint, allowed only after the category hint was dismissed. The flag is stored before
     * showing, so a failed or interrupted display is not retried.
     */
    private void showSetDpTapTarget() {
        if (storage.isTooltipWhatsappShown())
            return;
        if (!storage.isTooltipCategoryShown())
            return;
        try {
            storage.setTooltipWhatsappShown();
            TapTargetView.showFor(ImageDetailsActivity.this,
                    TapTarget.forView(setDpButton,
                            "Set as DP",
                            "Set this as your WhatsApp DP instantly")
                            .outerCircleColor(R.color.colorPrimary)
                            .outerCircleAlpha(0.96f)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(22)
                            .titleTextColor(R.color.white)
                            .descriptionTextSize(16)
                            .descriptionTextColor(R.color.white)
                            .textColor(R.color.white)
                            .textTypeface(Typeface.SANS_SERIF)
                            .dimColor(R.color.black)
                            .drawShadow(true)
                            .cancelable(true)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .targetRadius(40),
                    new TapTargetView.Listener() {
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            setDpButton.performClick();
                        }

                        @Override
                        public void onTargetDismissed(TapTargetView view, boolean byUser) {
                            super.onTargetDismissed(view, byUser);
                        }

                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                            // Cancelling this hint moves straight on to the preview hint.
                            showPreviewTapTarget();
                        }

                        @Override
                        public void onOuterCircleClick(TapTargetView view) {
                            super.onOuterCircleClick(view);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last hint in the chain; it needs the set-DP hint to have been marked first, and it also
     * marks itself before showing.
     */
    private void showPreviewTapTarget() {
        if (storage.isTooltipDpPreviewShown())
            return;
        if (!storage.isTooltipWhatsappShown())
            return;
        try {
            storage.setTooltipDpPreviewShown();
            TapTargetView.showFor(ImageDetailsActivity.this,
                    TapTarget.forView(previewButton,
                            "Preview",
                            "Show preview as your WhatsApp DP")
                            .outerCircleColor(R.color.colorPrimary)
                            .outerCircleAlpha(0.96f)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(22)
                            .titleTextColor(R.color.white)
                            .descriptionTextSize(16)
                            .descriptionTextColor(R.color.white)
                            .textColor(R.color.white)
                            .textTypeface(Typeface.SANS_SERIF)
                            .dimColor(R.color.black)
                            .drawShadow(true)
                            .cancelable(true)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .targetRadius(40),
                    new TapTargetView.Listener() {
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            previewButton.performClick();
                        }


                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one page per modelList entry. Each page is a FrameLayout holding an ImageView whose
     * transition name is the model id, which lets the shared-element transition match it.
     */
    private class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {

        Context context;
        LayoutInflater inflater;
        /**
         * Stored but not read by any shown code.
         */
        int initialPosition;
        ImageLoader imageLoader;
        DisplayImageOptions displayOptions;

        ImagePagerAdapter(Context context, int initialPosition) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.initialPosition = initialPosition;
            // Sets up the Universal Image Loader singleton with default configuration. Medium
            // images go through it, cached in memory and on disk, while small and saved images use
            // Picasso.
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config.build());
            displayOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)

                    .cacheInMemory(true).delayBeforeLoading(0)
                    .cacheOnDisk(true)
                    .build();

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((FrameLayout) object);
            // Keeps pageViews limited to live pages, so download results and the exit transition
            // never use a view the pager dropped.
            pageViews.remove(position);
        }

        @Override
        public int getCount() {
            // Grows as loaders append, after each notifyDataSetChanged.
            return modelList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.image_pager, container, false);
            final ModelImage model = modelList.get(position);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imgPagerDetails);
            // The model id is the transition name the enter and exit shared-element mapping uses.
            ViewCompat.setTransitionName(imageView, model.id);
            // The small image with a placeholder shows at once, so the transition has something to
            // animate before any larger image loads.
            Picasso.with(getApplicationContext())
                    .load(model.imagePathSmall)
                    .placeholder(R.drawable.placeholder)
                    .into(imageView);
            // On Lollipop and later, each new page registers a listener on the window's
            // shared-element enter transition. When that transition ends, the page marks
            // imageReady and loads its larger image. Before Lollipop there is no transition to
            // wait for, so imageReady is set at once.
            if (AppUtils.isLollipopOrLater())
                getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // Removing itself keeps one page's listener from running on later
                        // transitions.
                        transition.removeListener(this);
                        imageReady = true;
                        // A file saved earlier wins over the network. Otherwise the medium image
                        // is loaded.
                        File downloadedFile = AppUtils.getAppFile(AppUtils.getFileNameFromUrl(model.imageOriginal));
                        if (downloadedFile != null && downloadedFile.exists()) {
                            Picasso.with(getApplicationContext()).load(downloadedFile).noPlaceholder().into(imageView);
                        } else {
                            String imagePathMedum = model.imagePathMedium;
                            imageLoader.displayImage(imagePathMedum, imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {
                                    Log.d("MyImageLoading", "loading started");
                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1,
                                              Bitmap arg2) {
                                    Log.d("MyImageLoading", "loading complete");

                                }

                                @Override
                                public void onLoadingFailed(String arg0, View arg1,
                                              com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                                    Log.d("MyImageLoading", "my loading failed");
                                }


                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {

                                }
                            }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {

                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    // Logs percent progress; for example 512 of 2048 bytes gives
                                    // 512 * 100 / 2048 = 25.
                                    Log.d("MyImageLoading", "current" + current * 100 / total);
                                }
                            });
                        }
                        Log.d("myTransitionEned", "Ended");
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });
            else
                imageReady = true;
            // Pages created after the transition ended, or without one, load the larger image
            // directly instead of waiting for the listener.
            if (imageReady) {
                File downloadedFile = AppUtils.getAppFile(AppUtils.getFileNameFromUrl(model.imageOriginal));
                if (downloadedFile != null && downloadedFile.exists()) {
                    Picasso.with(getApplicationContext()).load(downloadedFile).noPlaceholder().into(imageView);
                } else {
                    String imagePathMedum = model.imagePathMedium;
                    imageLoader.displayImage(imagePathMedum, imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            Log.d("MyImageLoading", "loading started");
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                      Bitmap arg2) {
                            Log.d("MyImageLoading", "loading complete");

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                      com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                            Log.d("MyImageLoading", "my loading failed");
                        }


                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }
                    }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {

                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            Log.d("MyImageLoading", "current" + current * 100 / total);
                        }
                    });
                }
            }

            Log.d("myImages", "Small : " + model.imagePathSmall + "\n medium:" + model.imagePathMedium);

            // Add the view to the parent
            if (imageLayout.getParent() != null)
                ((ViewGroup) imageLayout.getParent()).removeView(imageLayout);
            // The page joins the container and is recorded under its position so downloads and the
            // exit transition can find its ImageView.
            container.addView(imageLayout);
            pageViews.put(position, imageView);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the FrameLayout returned from instantiateItem.
            return view == (FrameLayout) object;
        }
    }

    /**
     * Set only in finishAfterTransition; it limits the remapping in sharedElementCallback to the
     * exit.
     */
    private boolean isExiting;
    /**
     * Counts a view for whatever item is current when it fires, 3000 ms after the last page
     * selection.
     */
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            ApiClient.updateViewCount(currentItem.id);
        }
    };
    private Handler handler = new Handler();
    /**
     * False until the enter transition ends, unless the activity was opened from a notification or
     * runs before Lollipop. While false, new pages keep their small image and wait for the
     * transition listener.
     */
    private boolean imageReady = false;
    /**
     * Decides which view the return transition animates. On exit with no known page view, all
     * shared elements are dropped. If the user moved off the starting page, the mapping is
     * replaced with the current page's ImageView under its own transition name. If the user is
     * still on the starting page, the default mapping stays.
     */
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names,
                                        Map<String, View> sharedElements) {
            if (isExiting) {
                if (currentView == null) {
                    names.clear();
                    sharedElements.clear();
                } else if (startPosition != currentPosition) {
                    names.clear();
                    names.add(ViewCompat.getTransitionName(currentView));
                    sharedElements.clear();
                    sharedElements.put(ViewCompat.getTransitionName(currentView), currentView);
                }
            }
        }
    };
    /**
     * ImageView of the page last under the user's finger, updated in onPageScrolled from
     * pageViews.
     */
    View currentView;

    /**
     * Screen width in pixels, used as the pager height in onCreate.
     */
    int imageHeight;

    /**
     * Progress toast shown while a download runs. It stays null when creation fails.
     */
    private SuperToast progressToast;
    private ImageView setDpButton;
    private ImageView previewButton;
    private ViewPager viewPager;
    /**
     * Overlay shown only while a download runs; its touch listeners consume input during that
     * time.
     */
    private View preventSwipeLayout;
}
