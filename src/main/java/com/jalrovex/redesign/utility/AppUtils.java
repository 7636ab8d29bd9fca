/*
 * Collects static helpers for an image app: downloading an image into a public Pictures subfolder
 * and then viewing, sharing or attaching it to the com.whatsapp package, plus store links, toasts,
 * a no-connection snackbar, counted interstitial ads and drawing helpers. downloadImage first
 * checks connectivity through ensureInternet and the mode through canUseMode, then maps the URL to
 * a local file via getFileNameFromUrl and getAppFile. An existing file is acted on at once;
 * otherwise ImageDownloadTask fetches it through ApiClient.client and, on success, toasts, runs
 * the media scanner and shares or attaches it according to the mode. Shared static state is one
 * reusable Toast, the current Snackbar with its shown flag, and the ad counter.
 */
package com.jalrovex.redesign.utility;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.cool.dp.status.whatsapp.R;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.jalrovex.redesign.FullScreenImageIfDownloadedActivity;
import com.jalrovex.redesign.model.ModelDetails;
import com.jalrovex.redesign.model.ModelImage;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppUtils {
    /**
     * Single Toast reused by showToast and cancelToast, so a new message replaces the previous one
     * instead of queueing behind it.
     */
    private static Toast toast;
    public static Snackbar snackbar;
    /**
     * Kept in step by snackbarCallback; ensureInternet reads it so a second no-connection snackbar
     * is not stacked while one is visible.
     */
    public static boolean snackbarShown;
    /**
     * Counts countAndShowAd calls and is reset to 0 each time it reaches 3.
     */
    public static int adCounter = 0;
    /**
     * Attached to every no-connection snackbar, the first one and each retry, so snackbarShown
     * follows whichever one is on screen.
     */
    private static Snackbar.Callback snackbarCallback = new Snackbar.Callback() {
        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
            snackbarShown = true;
        }

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            snackbarShown = false;
        }
    };

    /**
     * Callbacks from ImageDownloadTask, each given the downloadId passed to downloadImage, which
     * the task stores as its tag.
     */
    public interface DownloadListener {
        void onSuccess(int downloadId);

        /**
         * percentage runs from 0 to 100 and is reported only when it rises.
         */
        void onProgress(int downloadId, int percentage);

        void onError(int downloadId);

        void onStart(int downloadId);
    }

    /**
     * Response handler that writes the body into the target file. It holds the activity weakly so
     * a finished download does not keep a closed screen alive, and it skips UI work when the
     * activity is gone.
     */
    private static class ImageDownloadTask extends FileAsyncHttpResponseHandler {
        WeakReference<Activity> activityRef;
        ModelImage mediaItem;
        int mode;
        DownloadListener listener;
        /**
         * Highest percentage reported so far; starting at 0 means a 0% update is never forwarded.
         */
        private int lastPercent = 0;

        ImageDownloadTask(WeakReference<Activity> activityRef, File file, ModelImage mediaItem, int mode, DownloadListener listener,
                          int downloadId) {
            super(file);
            this.activityRef = activityRef;
            this.mediaItem = mediaItem;
            this.mode = mode;
            this.listener = listener;
            // The id is stored as the handler's tag and read back in every callback.
            setTag(Integer.valueOf(downloadId));
        }

        @Override
        public void onSuccess(int i, Header[] headers, File file) {
            try {
                // Each UI step re-reads the reference; the listener is still told of success even
                // when the activity is gone.
                if (activityRef.get() != null) {
                    showToast(activityRef.get(), "Image saved");
                    scanMediaFile(activityRef.get(), file);
                    // mode 2: share, mode 3: set as WhatsApp DP
                    if (mode == 2) {
                        AppUtils.shareImage(activityRef.get(), file);
                    } else if (mode == 3) {
                        setAsWhatsAppDp(activityRef.get(), Uri.fromFile(file), "Awesome DP",
                                "Best Awesome DP for WhatsApp \n\nhttps://play.google.com/store/apps/details?id=com.cool.dp.status.whatsapp");
                    }
                }
                if (listener != null) {
                    listener.onSuccess(((Integer) getTag()).intValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError((Integer) getTag());
                }
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
            try {
                throwable.printStackTrace();
                if (activityRef.get() != null) {
                    showToast(activityRef.get(), "Failed to save");
                }
                // The partial file is removed because downloadImage treats any existing file as a
                // finished download and would otherwise act on it next time.
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed outside the try so the listener hears of the failure even if the toast or
            // cleanup throws.
            if (listener != null && getTag() != null) {
                listener.onError((Integer) getTag());
            }
        }

        @Override
        public void onProgress(long written, long total) {
            super.onProgress(written, total);
            // Example: 512 of 2048 bytes gives 25; further updates still at 25 are dropped by the
            // check below.
            int percent = (int) (written * 100 / total);
            if (lastPercent < percent) {
                lastPercent = percent;
                if (listener != null) {
                    listener.onProgress(((Integer) getTag()).intValue(), percent);
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (listener != null) {
                listener.onStart((Integer) getTag());
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Reads the pixel width of the default display; the Context must be an Activity because of the
     * cast.
     */
    public static int getScreenWidth(Context activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * No content disposition or MIME type is passed, so the name comes from the URL path alone; a
     * URL ending in /cat_1.jpg gives cat_1.jpg.
     */
    public static final String getFileNameFromUrl(String url) {
        return URLUtil.guessFileName(
                url,
                null,
                null
        );
    }

    /**
     * Reads the cached update response from preferences; a missing or malformed promo_banner
     * object or visible flag yields false instead of an exception.
     */
    public static boolean isPromoVisible(AppPreferences preferences) {
        try {
            JSONObject response = new JSONObject(preferences.getUpdateRes());
            JSONObject promoObj = response.getJSONObject("promo_banner");
            return promoObj.getBoolean("visible");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps promo_banner keys onto ModelDetails: title to subtitle, storeLink to link, desc to tag,
     * appIcon to imageUrl and colorRight to title. Returns null if the JSON or any one of these
     * keys is missing.
     */
    public static ModelDetails parsePromoBanner(Context context, AppPreferences preferences) {
        try {
            JSONObject response = new JSONObject(preferences.getUpdateRes());
            JSONObject promoObj = response.getJSONObject("promo_banner");
            ModelDetails promoBanner = new ModelDetails();
            promoBanner.subtitle = promoObj.getString("title");
            promoBanner.link = promoObj.getString("storeLink");
            promoBanner.tag = promoObj.getString("desc");
            promoBanner.imageUrl = promoObj.getString("appIcon");
            promoBanner.title = promoObj.getString("colorRight");
            return promoBanner;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mode 1 opens the image full screen, 2 shares it and 3 attaches it to the com.whatsapp
     * package; any other mode only downloads. Returns a request handle only when a network
     * download starts, and null for every early exit, including when the file already existed and
     * was acted on directly.
     */
    @SuppressLint("StaticFieldLeak")
    public static RequestHandle downloadImage(final Activity activity, ModelImage mediaItem, int mode,
                                  final DownloadListener downloadListener, int downloadId) {
        // Connectivity is checked first, which may show the snackbar, then the mode, which may
        // toast, before any file work is done.
        if (!AppUtils.ensureInternet(activity)) {
            return null;
        }
        if (!AppUtils.canUseMode(activity, mode)) {
            return null;
        }
        if (mediaItem == null) {
            return null;
        }
        if (TextUtils.isEmpty(mediaItem.imageOriginal)) {
            return null;
        }
        // The local name comes from the URL alone, so two different URLs ending in the same file
        // name share one file.
        String fileName = AppUtils.getFileNameFromUrl(mediaItem.imageOriginal);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File appFile = AppUtils.getAppFile(fileName);
        if (appFile == null) {
            return null;
        }
        // An existing file counts as already downloaded, so no request is made and the mode action
        // runs at once.
        if (appFile.exists()) {
            // mode 1: full screen, mode 2: share, mode 3: set as WhatsApp DP
            if (mode == 1) {
                Intent intent = new Intent(activity, FullScreenImageIfDownloadedActivity.class);
                intent.putExtra("image_path", appFile.getAbsolutePath());
                activity.startActivity(intent);
            } else if (mode == 2) {
                AppUtils.shareImage(activity, appFile);
            } else if (mode == 3) {
                AppUtils.setAsWhatsAppDp(activity, Uri.fromFile(appFile), "Awesome DP",
                        "Best Awesome DP for WhatsApp \n\nhttps://play.google.com/store/apps/details?id=com.cool.dp.status.whatsapp");
            }
            return null;
        }
        Log.d("myImageDownload", mediaItem.imageOriginal);
        // The handler writes the response into appFile and drives the listener callbacks.
        return ApiClient.client.get(
                mediaItem.imageOriginal,
                new ImageDownloadTask(new WeakReference<>(activity), appFile, mediaItem, mode, downloadListener, downloadId)
        );
    }

    /**
     * Underscores become spaces, so cat_1.jpg is stored as cat 1.jpg. downloadImage uses this one
     * mapping for both the existence check and the save target, so the two agree. Returns null
     * when the directory cannot be made.
     */
    public static File getAppFile(String fileName) {
        fileName = fileName.replaceAll("_", " ");
        File appDir = getAppDirectory();
        if (appDir != null) {
            return new File(appDir, fileName);
        } else {
            return null;
        }
    }

    /**
     * Creates the app's folder under the public Pictures directory on first use and returns null
     * if mkdirs fails, which getAppFile and downloadImage treat as nowhere to save.
     */
    public static File getAppDirectory() {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Awesome DP");
        if (appDir.exists() || appDir.isDirectory()) {
            Log.i("CreateDir", "App dir already exists");
        } else {
            boolean created = appDir.mkdirs();
            if (created) {
                Log.i("CreateDir", "App dir created");
            } else {
                Log.w("CreateDir", "Unable to create app dir!");
                return null;
            }
        }
        return appDir;
    }

    /**
     * Resolves the theme's selectableItemBackground attribute to a drawable resource id, or 0 if
     * the theme does not define it; the TypedArray is recycled after the single read.
     */
    public static int getSelectableItemId(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int res = a.getResourceId(0, 0);
        a.recycle();
        return res;
    }

    /**
     * Uses the borderless attribute on Lollipop and later and falls back to the bordered
     * selectableItemBackground below that.
     */
    public static int getSelectableBorderlessId(Context context) {
        int[] attrs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
        } else {
            attrs = new int[]{R.attr.selectableItemBackground};
        }
        TypedArray a = context.obtainStyledAttributes(attrs);
        int res = a.getResourceId(0, 0);
        a.recycle();
        return res;
    }

    /**
     * Opens a store search by publisher. The flags keep the store out of this app's back stack as
     * a separate task, using NEW_DOCUMENT on API 21 and later and NEW_TASK plus CLEAR_TASK below.
     * If no app handles the market scheme, a web URL is opened instead.
     */
    public static void openDeveloperPage(Context context) {
        Uri uri = Uri.parse("market://search?q=pub:Example+Labs");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= 21) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:Sample+Works")));
        }
    }

    /**
     * Uses the same market-then-web pattern as openDeveloperPage, pointed at the details page of
     * the given package.
     */
    public static void openMarketPage(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= 21) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Any failure to start, including no app matching the URI, ends in a toast; the Context must
     * be an Activity for that cast.
     */
    public static void openUri(Context context, String uri) {
        try {
            Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            openLink.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(openLink);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast((Activity) context, "Not any app found to handle this operation");
        }
    }

    /**
     * Uses the same market-then-web pattern, pointed at this app's own package name.
     */
    public static void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= 21) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Shares a fixed subject and promotional text through the system chooser.
     */
    public static void shareText(Activity activity) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Awesome DP");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "Best Awesome DP for WhatsApp \n\nhttps://play.google.com/store/apps/details?id=com.cool.dp.status.whatsapp");
        activity.startActivity(Intent.createChooser(shareIntent, "choose one"));
    }

    /**
     * Shows an interstitial on every third call: calls 1 and 2 only count, and call 3 resets the
     * counter to 0 and loads an ad, so calls 4 to 6 repeat the cycle. The counter is static and so
     * is shared by all callers for the life of the process.
     */
    public static void countAndShowAd(Context context) {
        adCounter++;
        Log.d("myAds","Counter : "+ adCounter);
        if (adCounter >= 3) {
            adCounter=0;
            AppUtils.showFullScreenAd(context);
        }

    }

    /**
     * Builds a new interstitial on each call and shows it only once onAdLoaded fires; if no ad
     * loads, nothing is shown.
     */
    public static void showFullScreenAd(final Context context) {

        final InterstitialAd ad = new InterstitialAd(context, context.getString(R.string.facebook_full_screen));
        ad.loadAd();
        ad.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad1) {
                super.onAdLoaded(ad1);
                ad.show();
            }
        });
    }


    public static void shareImage(final Activity activity, File imageFile) {
        Uri imageUri = Uri.fromFile(imageFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome DP");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "Best Awesome DP for WhatsApp \n\nhttps://play.google.com/store/apps/details?id=com.cool.dp.status.whatsapp");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, "Choose one..."));

    }


    /**
     * Sends ACTION_ATTACH_DATA restricted to the com.whatsapp package, with the MIME type resolved
     * from the URI and also put in a mimeType extra. The instruction toast appears only if
     * startActivity does not throw.
     */
    private static void setAsWhatsAppDp(Activity activity, Uri uri, String subject, String shareMessage) {
        String mimeType = getMimeType(activity, uri);
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setPackage("com.whatsapp");
        Log.d("MyUri", uri.toString() + " mimi : " + mimeType);
        intent.setDataAndType(uri, mimeType);
        intent.putExtra("mimeType", mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, "Set As"));
            Toast.makeText(activity, "Tap on 'DONE' to set DP automatically.", Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            showToast(activity, "Install WhatsApp first");
        }
    }


    /**
     * Cancels the previous toast before showing the new one, so rapid calls show only the latest
     * message. A null context is ignored, and any exception from Toast is swallowed.
     */
    public static void showToast(Context context, String message) {
        Log.d("myToast", "in toast");
        if (context == null) {
            Log.d("myToast", "Context is null");
            return;
        }
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns true when a connected network exists. Otherwise it shows an indefinite no-connection
     * snackbar on the activity's content view, unless one is already shown, and returns false.
     * Tapping Retry dismisses the snackbar; if the device is still offline, a fresh snackbar is
     * shown, and if it is online nothing more happens.
     */
    public static boolean ensureInternet(final Activity activity) {
        if (!isNetworkAvailable(activity)) {
            if (!AppUtils.snackbarShown) {
                AppUtils.snackbar = Snackbar.make(
                        activity.findViewById(android.R.id.content),
                        "No Internet Connection",
                        Snackbar.LENGTH_INDEFINITE
                );
                AppUtils.snackbar.setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtils.isNetworkAvailable(activity)) {
                            snackbar = Snackbar.make(
                                    activity.findViewById(android.R.id.content),
                                    "No Internet Connection",
                                    Snackbar.LENGTH_INDEFINITE
                            );
                            // Reuses this same listener, so every new snackbar retries in the same
                            // way.
                            AppUtils.snackbar.setAction("Retry", this);
                            AppUtils.snackbar.addCallback(snackbarCallback);
                            AppUtils.snackbar.show();
                        }
                    }
                });
                AppUtils.snackbar.addCallback(AppUtils.snackbarCallback);
                AppUtils.snackbar.show();
            }
            return false;
        }
        return true;
    }

    /**
     * Only mode 3 has a requirement, that the com.whatsapp package is installed; a missing one
     * gives a toast and false.
     */
    public static boolean canUseMode(Activity activity, int mode) {
        // mode 3 sets the image as WhatsApp DP
        if (mode == 3) {
            if (!AppUtils.isPackageInstalled(activity, "com.whatsapp")) {
                showToast(activity, "Install WhatsApp first");
                return false;
            }
        }
        return true;
    }

    /**
     * A successful lookup of package info means the package is installed; NameNotFoundException
     * means it is not.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null context, no active network, an active network that is not connected, or any exception
     * all count as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return (connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().isConnected()
            );
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a drawable filled with a diagonal gradient from color one to color two, with all four
     * corners rounded by a radius given in dp. The shader is rebuilt for each size, from the
     * top-left to the bottom-right corner; the stops 0.1 and 1.0 leave the first tenth in the
     * solid start color.
     */
    public static Drawable createRoundedGradientDrawable(Context context, int radius) {
        final int startColor = ContextCompat.getColor(context, R.color.one);
        final int endColor =ContextCompat.getColor(context, R.color.two);
        final int[] colors = new int[]{startColor, endColor};
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient linearGradient = new LinearGradient(0, 0,
                        width, height,
                        colors,
                        new float[]{0.1f, 1.0f},
                        Shader.TileMode.REPEAT);
                return linearGradient;
            }
        };
        // Converted here so the corner radius scales with screen density.
        radius = dpToPx(radius, context);
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        // Eight values: an x radius and a y radius for each of the four corners.
        p.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        p.setShaderFactory(sf);
        return p;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates: 8 dp at 480 dpi gives 8 * 3.0
     * = 24 px, and 3 dp at 240 dpi gives 4.5, which truncates to 4.
     */
    public static int dpToPx(int dps, Context context) {
        return (int) (dps * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * content URIs ask the ContentResolver; any other scheme, file URIs included, guesses the type
     * from the lower-cased extension in the URI string. Either path can return null when the type
     * is unknown.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Asks the media scanner to index the saved file so it appears in gallery apps; the completion
     * callback only logs the path and the resulting URI.
     */
    public static void scanMediaFile(final Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }


}
