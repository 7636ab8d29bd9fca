/*
 * Drives ImageDetailsActivity under Robolectric the way a user reaches it: a MainActivity or
 * CategorySearch grid is set up, its third image is tapped, and the started intent is passed
 * through a Parcel before the details activity is built from it. Tests read results back in
 * several ways. The pager's list comes from saved instance state, started intents and results from
 * activity shadows, and messages from the latest toast. Counters the screen sends are read from
 * the server's JSON listing, so they can be compared before and after. All helpers use the static
 * MyApplication.apiUrl, which tapCategoryImage repoints at the paging server. waitFor polls
 * conditions that depend on network threads and the main looper clock.
 */
package com.jalrovex.redesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cool.dp.status.whatsapp.R;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.jalrovex.redesign.fragment.FragmentListing;
import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.LikedImagesDb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** ImageDetailsActivity, opened as the app opens it: a tap on an image of a listing page. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailsTest extends TestSupport {
    /**
     * Used both to grant the permission and to set whether a rationale should be shown.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The grid of a listing tab of MainActivity, after a tap on the tab. */
    private static RecyclerView grid(MainActivity main, int tabId) {
        // The click switches the bottom bar tab, so the fragment for that tab is attached before
        // the lookup below.
        main.findViewById(tabId).performClick();
        // Maps the tab id to the "pos" argument each FragmentListing carries: the all tab gives 0,
        // popular gives 1, and any other tab, such as likes, gives 2.
        int listType = tabId == R.id.bb_menu_all ? 0 : tabId == R.id.bb_menu_popular ? 1 : 2;
        // Several listing fragments can be attached at once, so the "pos" argument picks the one
        // for this tab; if none matches, the helper returns null.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentListing && f.getArguments().getInt("pos") == listType)
                return f.getView().findViewById(R.id.recyclerViewImageGrid);
        return null;
    }

    /** Opens MainActivity, picks the tab and taps the third image of its grid; returns the intent sent. */
    private static Intent tapImage(int tabId) throws Exception {
        // setup() runs create, start, resume and visible, so the tabs and grids exist before
        // grid() clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return tapThird(main, grid(main, tabId));
    }

    /** Opens the paging server's Love (all 40 images) on CategorySearch and taps its third image. */
    private static Intent tapCategoryImage() throws Exception {
        // Points the shared static apiUrl at the server that puts all 40 wallpapers in category 1,
        // so a category screen has more than one page.
        MyApplication.apiUrl = SearchScreensTest.pagingServer();
        ModelCategory love = new ModelCategory(1);
        // The id must be "1" to match the category that the paging server fills.
        love.id = "1";
        Intent intent = new Intent(RuntimeEnvironment.application, CategorySearch.class).putExtra("model", love);
        CategorySearch category = Robolectric.buildActivity(CategorySearch.class, intent).setup().get();
        return tapThird(category, category.findViewById(R.id.recyclerViewSearch));
    }

    /**
     * The screen must be the activity that owns the grid, because the started intent is read from
     * that activity's shadow.
     */
    private static Intent tapThird(Activity screen, RecyclerView grid) throws Exception {
        // Waits for at least 20 adapter items and at least three laid-out rows, so getChildAt(2)
        // exists and there are enough items to page through.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() >= 20 && grid.getChildCount() > 2);
        grid.getChildAt(2).findViewById(R.id.imgGrid).performClick();
        // Delivered as Android delivers it: through a parcel, so the list is a copy.
        Parcel parcel = Parcel.obtain();
        // getNextStartedActivity consumes the intent the tap started; it is written out so that it
        // can be read back as a new object.
        shadowOf(screen).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /**
     * Returns the controller rather than the activity so tests can save its instance state.
     */
    private static ActivityController<ImageDetailsActivity> open(Intent intent) {
        return Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup();
    }

    private static ImageDetailsActivity openTapped() throws Exception {
        return open(tapImage(R.id.bb_menu_all)).get();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ModelImage> list(Intent intent) {
        // The extra is a Serializable, so the cast to the list type is unchecked.
        return (ArrayList<ModelImage>) intent.getSerializableExtra("model_list");
    }

    private static ModelImage tapped(Intent intent) {
        // A missing "pos" extra falls back to index 0.
        return list(intent).get(intent.getIntExtra("pos", 0));
    }

    /** The pager's list, as the activity saves it. */
    @SuppressWarnings("unchecked")
    private static ArrayList<ModelImage> pagerList(ActivityController<ImageDetailsActivity> details) {
        // The pager's list is not exposed, so the test saves state into a fresh Bundle and reads
        // the list back under "model_list".
        Bundle state = new Bundle();
        details.saveInstanceState(state);
        return (ArrayList<ModelImage>) state.getSerializable("model_list");
    }

    /** The image of the page on screen. */
    private static ImageView shownImage(Activity details) {
        ViewPager pager = details.findViewById(R.id.pagerImageDetails);
        // ViewPager keeps neighbouring pages as children laid out side by side. The current page
        // is the child whose left edge equals the pager's scrollX. Returns null if no child lines
        // up, for example before layout.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i).findViewById(R.id.imgPagerDetails);
        return null;
    }

    private static String get(String query) throws Exception {
        // The query is appended directly to the API base, so it must be a full query string such
        // as "cat_id=1".
        URL url = new URL(MyApplication.apiUrl + query);
        try (InputStream in = url.openStream()) {
            // The "\A" delimiter makes Scanner return the whole stream as one token; an empty body
            // makes next() throw NoSuchElementException. The try-with-resources closes the stream
            // afterwards.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A counter of an image, as the server lists it. */
    private static int count(ModelImage image, String field) throws Exception {
        // Fetches the category's listing without a page parameter and scans its HD_WALLPAPER array
        // for the image's id. An image not found in it fails the test with an AssertionError
        // rather than returning a count.
        JSONArray items = new JSONObject(get("cat_id=" + image.modelCategory.id)).getJSONArray("HD_WALLPAPER");
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getString("id").equals(image.id)) return items.getJSONObject(i).getInt(field);
        throw new AssertionError("no image " + image.id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static int iconOf(Activity activity, int id) {
        // Compares drawables by the resource id the shadow records, since drawable objects cannot
        // be compared by equality.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent chooserTarget(Activity activity) {
        // Consumes the next started activity, which must be a chooser; the intent that really
        // matters travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void installWhatsApp(Activity activity) {
        // Registering a PackageInfo with this package name makes package manager lookups for
        // WhatsApp succeed for the rest of the test.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
    }

    /** The system's end of the shared-element enter transition, which Robolectric never runs. */
    @SuppressWarnings("unchecked")
    private static void endEnterTransition(Activity details) throws Exception {
        Transition transition = details.getWindow().getSharedElementEnterTransition();
        // The listeners live in Transition's private mListeners field, so reflection is needed to
        // reach them.
        java.lang.reflect.Field listeners = Transition.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        // Iterates over a copy because a listener may remove itself in onTransitionEnd, which
        // would break iteration over the live list.
        for (Object l : new ArrayList<>((List<Object>) listeners.get(transition)))
            ((Transition.TransitionListener) l).onTransitionEnd(transition);
    }

    /** Waits for the image's width; the clock moves on, since Picasso batches its results every 200 ms. */
    private static void waitForWidth(ImageView image, int width) throws Exception {
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper clock by 100 ms, so Picasso's batched deliveries
            // run. The intrinsic width tells which of the server's image sizes is shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == width;
        });
    }

    @Test
    public void pagerStartsOnTappedImageSmallThenMediumAndTitleOpensCategory() throws Exception {
        Intent intent = tapImage(R.id.bb_menu_all);
        ModelImage image = tapped(intent);
        ImageDetailsActivity details = open(intent).get();
        ImageView shown = shownImage(details);
        // The shown page's transition name must equal the image id, so the shared-element
        // transition from the grid lands on the tapped image.
        assertEquals(image.id, ViewCompat.getTransitionName(shown));
        waitForWidth(shown, 64); // the server's small image
        // Only the end of the enter transition lets the screen replace the first image with the
        // larger one, so the second wait depends on this call.
        endEnterTransition(details);
        waitForWidth(shown, 512); // the medium one

        TextView title = details.findViewById(R.id.txtToolBarTitle);
        // The toolbar title shows the tapped image's category name, and tapping it opens
        // CategorySearch for that category's id.
        assertEquals(image.modelCategory.name, title.getText().toString());
        title.performClick();
        Intent category = shadowOf(details).getNextStartedActivity();
        assertEquals(CategorySearch.class.getName(), category.getComponent().getClassName());
        assertEquals(image.modelCategory.id, ((ModelCategory) category.getSerializableExtra("model")).id);
    }

    @Test
    public void bannerRowIsDroppedAndSavedFileIsShown() throws Exception {
        Intent intent = tapImage(R.id.bb_menu_all);
        ModelImage image = tapped(intent);
        // The listing sends its promo banner row along when the banner is on.
        ArrayList<ModelImage> withBanner = list(intent);
        // Inserting at the front shifts every image by one, so pos is shifted too and still points
        // at the tapped image; for example, index 2 becomes 3.
        withBanner.add(0, FragmentListing.bannerItem);
        int size = withBanner.size();
        int pos = intent.getIntExtra("pos", 0) + 1;
        intent.putExtra("model_list", withBanner).putExtra("pos", pos);
        // Writes a 100×100 PNG at the app file for the original URL. A width of 100 matches
        // neither server size, so it proves the screen shows the saved file instead of
        // downloading.
        Bitmap saved = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(AppUtils.getAppFile(AppUtils.getFileNameFromUrl(image.imageOriginal)))) {
            saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<ImageDetailsActivity> details = open(intent);
        // The pager holds one item fewer than the intent's list, which shows the banner row was
        // removed.
        assertEquals(size - 1, pagerList(details).size());
        ImageView shown = shownImage(details.get());
        assertEquals(image.id, ViewCompat.getTransitionName(shown));
        endEnterTransition(details.get());
        waitForWidth(shown, 100);

        details.get().finishAfterTransition();
        // The result carries the position as counted in the list with the banner (pos), not the
        // pager's index, so the caller can scroll its own list back to the image.
        assertEquals(pos, shadowOf(details.get()).getResultIntent().getIntExtra("extra_current_item_position", -1));
    }

    @Test
    public void viewCountIsSentOnlyForPageThatStays3Seconds() throws Exception {
        ActivityController<ImageDetailsActivity> details = open(tapImage(R.id.bb_menu_all));
        ViewPager pager = details.get().findViewById(R.id.pagerImageDetails);
        // The neighbouring items are read from the saved list before paging, so their server
        // counts can be fetched first.
        ModelImage left = pagerList(details).get(pager.getCurrentItem());
        ModelImage next = pagerList(details).get(pager.getCurrentItem() + 1);
        int leftViews = count(left, "views"), nextViews = count(next, "views");

        // 2900 ms stays under the 3-second threshold, so the swipe that follows must cancel the
        // first page's view count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        // A full 3000 ms on the next page is enough for its count to be sent. The wait below
        // allows for the request finishing on another thread, and the first page's count must stay
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        TestSupport.waitFor(() -> count(next, "views") == nextViews + 1);
        assertEquals(leftViews, count(left, "views"));
    }

    @Test
    public void nearTheEndTheNextPageComesFromTheSameList() throws Exception {
        // The first two runs open from the home tabs and the third from a category screen; each
        // uses the query at the same index of lists.
        int[] tabs = {R.id.bb_menu_all, R.id.bb_menu_popular};
        // A category goes on in the order that its screen asked for its first pages.
        String[] lists = {"latest=", "get_wallpaper_most_viewed=", "cat_id=1"};
        // For t = 0 and 1 the intent comes from a tab, and for t = 2 from the Love category.
        for (int t = 0; t < 3; t++) {
            Intent intent = t < 2 ? tapImage(tabs[t]) : tapCategoryImage();
            ActivityController<ImageDetailsActivity> details = open(intent);
            int size = list(intent).size();
            ((ViewPager) details.get().findViewById(R.id.pagerImageDetails)).setCurrentItem(size - 4);
            // Moving to four items before the end makes the screen request the next page; the wait
            // ends once the saved list has grown.
            TestSupport.waitFor(() -> pagerList(details).size() > size);

            // The page after the intent's page_number must come from the same query that filled
            // the list. For example, page_number 1 means page 2 of "latest=" for the all tab. The
            // query is also used as the assertion message so a failure shows which list went
            // wrong.
            int page = intent.getIntExtra("page_number", 0) + 1;
            JSONArray expected = new JSONObject(get(lists[t] + "&page=" + page)).getJSONArray("HD_WALLPAPER");
            // The items appended after the original size must match that page's ids one by one and
            // in order.
            List<ModelImage> added = pagerList(details).subList(size, pagerList(details).size());
            assertEquals(expected.length(), added.size());
            for (int i = 0; i < added.size(); i++)
                assertEquals(lists[t], expected.getJSONObject(i).getString("id"), added.get(i).id);
        }
    }

    @Test
    public void likeIsStoredAndShowsOnLikesPage() throws Exception {
        Intent intent = tapImage(R.id.bb_menu_all);
        ModelImage image = tapped(intent);
        ImageDetailsActivity details = open(intent).get();
        // The icon starts as not liked, changes after a click, and the like is stored in
        // LikedImagesDb under the image id.
        assertEquals(R.drawable.ic_like, iconOf(details, R.id.imgLiked));
        details.findViewById(R.id.imgLiked).performClick();
        assertEquals(R.drawable.ic_liked, iconOf(details, R.id.imgLiked));
        assertTrue(new LikedImagesDb(details).isLiked(image.id));

        // A new MainActivity's likes tab must list the image, found by a view tagged with its id,
        // so the like is read from storage and not from the details screen.
        RecyclerView likes = grid(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.bb_menu_likes);
        TestSupport.waitFor(() -> likes.findViewWithTag(image.id) != null);

        // A second click reverses the like, in both the icon and the database.
        details.findViewById(R.id.imgLiked).performClick();
        assertEquals(R.drawable.ic_like, iconOf(details, R.id.imgLiked));
        assertFalse(new LikedImagesDb(details).isLiked(image.id));
    }

    @Test
    public void downloadAsksPermissionThenSavesCountsAndOpensSavedImage() throws Exception {
        Intent intent = tapImage(R.id.bb_menu_all);
        ModelImage image = tapped(intent);
        ImageDetailsActivity details = open(intent).get();
        // Texts of views added to the content view are collected as they appear, so a short-lived
        // "Downloading" overlay is caught even if it is removed before the toast.
        final List<String> overlays = new ArrayList<>();
        ((ViewGroup) details.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                overlays.addAll(AppStartTest.visibleTexts(child, new ArrayList<String>()));
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        int downloads = count(image, "downloads");

        details.findViewById(R.id.imgDownloadImage).performClick();
        // The first click only requests the storage permission, with request code 1, and does not
        // save yet.
        assertEquals(1, shadowOf(details).getLastRequestedPermission().requestCode);
        shadowOf(details.getApplication()).grantPermissions(STORAGE);
        // Robolectric does not call back after a grant, so the test delivers the result by hand
        // with the same request code.
        details.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> "Image saved".equals(toast()));
        assertTrue(overlays.contains("Downloading"));
        // The saved file is named "w" + id + ".png" in the app directory, which must lie under
        // Pictures/Awesome DP/ and must not be empty.
        File saved = new File(AppUtils.getAppDirectory(), "w" + image.id + ".png");
        assertTrue(saved.getPath(), saved.getPath().contains("Pictures/Awesome DP/") && saved.length() > 0);
        // After saving, the download icon changes and the server's download count goes up by one.
        assertEquals(R.drawable.ic_downloaded, iconOf(details, R.id.imgDownloadImage));
        TestSupport.waitFor(() -> count(image, "downloads") == downloads + 1);

        // Earlier started activities are cleared so the next one read is the one this click
        // starts.
        shadowOf(details).clearNextStartedActivities();
        details.findViewById(R.id.imgDownloadImage).performClick();
        Intent full = shadowOf(details).getNextStartedActivity();
        // Once the file exists, the download button opens the full-screen viewer with the file's
        // absolute path instead of downloading again.
        assertEquals(saved.getAbsolutePath(), full.getStringExtra("image_path"));
        FullScreenImageIfDownloadedActivity screen = Robolectric.buildActivity(FullScreenImageIfDownloadedActivity.class, full).setup().get();
        assertEquals(512, ((ImageView) screen.findViewById(R.id.photo_view)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void refusedPermissionShowsRationaleThenSettingsDialog() throws Exception {
        ImageDetailsActivity details = openTapped();
        details.findViewById(R.id.imgDownloadImage).performClick();
        // Keeps the first request object so a later assertion can check that another request was
        // made.
        Object request = shadowOf(details).getLastRequestedPermission();
        assertEquals(STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);

        // With a rationale due, the click shows the "Need Storage Permission" dialog instead of
        // requesting straight away; its positive button then requests again.
        shadowOf(details.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        details.findViewById(R.id.imgDownloadImage).performClick();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppStartTest.visibleTexts(rationale.getWindow().getDecorView(), new ArrayList<String>()).contains("Need Storage Permission"));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the dialog click before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(request, shadowOf(details).getLastRequestedPermission());

        // Refused for good: no rationale any more, so the settings dialog.
        shadowOf(details.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        details.findViewById(R.id.imgDownloadImage).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rationale, settings);
        // Clears started activities so the settings intent is the next one read.
        shadowOf(details).clearNextStartedActivities();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(details).getNextStartedActivity();
        // The positive button opens this app's details page in system settings, identified by a
        // package: URI, and shows a toast.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.fromParts("package", details.getPackageName(), null), started.getData());
        assertEquals("Go to Permissions to Grant Storage", toast());
    }

    @Test
    public void shareSavesImageThenOpensChooserWithImageAndText() throws Exception {
        Intent intent = tapImage(R.id.bb_menu_all);
        ModelImage image = tapped(intent);
        ImageDetailsActivity details = open(intent).get();
        // Granted in advance, so the click goes straight to saving and sharing without a
        // permission request.
        shadowOf(details.getApplication()).grantPermissions(STORAGE);
        details.findViewById(R.id.layoutShareImage).performClick();
        TestSupport.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);

        // The chooser wraps an ACTION_SEND whose stream is the URI of the file the share saved,
        // together with the app's text.
        Intent send = chooserTarget(details);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File saved = AppUtils.getAppFile("w" + image.id + ".png");
        assertTrue(saved.exists());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Best Awesome DP for WhatsApp"));
    }

    @Test
    public void setAsWhatsAppDpNeedsWhatsAppThenOpensAttachChooser() throws Exception {
        ImageDetailsActivity details = openTapped();
        shadowOf(details.getApplication()).grantPermissions(STORAGE);
        // Without WhatsApp installed, the click only shows a toast and starts nothing.
        details.findViewById(R.id.imgSetWhatsAppProPic).performClick();
        assertEquals("Install WhatsApp first", toast());
        assertNull(shadowOf(details).getNextStartedActivity());

        installWhatsApp(details);
        details.findViewById(R.id.imgSetWhatsAppProPic).performClick();
        TestSupport.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        // Once WhatsApp is installed, the chooser wraps ACTION_ATTACH_DATA aimed at the
        // com.whatsapp package, with a PNG file that exists on disk.
        Intent attach = chooserTarget(details);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("com.whatsapp", attach.getPackage());
        assertEquals("image/png", attach.getType());
        assertTrue(new File(attach.getData().getPath()).exists());
    }

    @Test
    public void previewOpensWithImageAndItsCardSetsWhatsAppDp() throws Exception {
        Intent intent = tapImage(R.id.bb_menu_all);
        ImageDetailsActivity details = open(intent).get();
        details.findViewById(R.id.imgPreview).performClick();
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(DpPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the tapped image under "model"; its card button then goes through the
        // same WhatsApp attach flow as the details screen.
        assertEquals(tapped(intent).id, ((ModelImage) preview.getSerializableExtra("model")).id);

        DpPreviewActivity screen = Robolectric.buildActivity(DpPreviewActivity.class, preview).setup().get();
        shadowOf(screen.getApplication()).grantPermissions(STORAGE);
        installWhatsApp(screen);
        screen.findViewById(R.id.cardBtnSetAsDp).performClick();
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent attach = chooserTarget(screen);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("com.whatsapp", attach.getPackage());
    }

    private static View button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole dialog window for views whose text matches; get(0) throws if nothing
        // matches.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void reportLoadsConfigThenChecksChoiceAndMessageAndSubmits() throws Exception {
        ImageDetailsActivity details = openTapped();
        // With no report config loaded yet, the first menu click only shows a toast, and the wait
        // below ends once the config has been stored.
        shadowOf(details).clickMenuItem(R.id.menuReport);
        assertEquals("Wait while loading report config", toast());
        TestSupport.waitFor(() -> !details.storage.getConfigRes().isEmpty());

        shadowOf(details).clickMenuItem(R.id.menuReport);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup types = dialog.findViewById(R.id.radioGroupReport);
        assertEquals(4, types.getChildCount());
        assertEquals("Copyright issue", ((TextView) types.getChildAt(1)).getText().toString());
        // Validation runs in order. OK with no type chosen gives a toast. A chosen type with an
        // empty message sets the "Required" error. Only with both filled in does the dialog close
        // and submit.
        button(dialog, "OK").performClick();
        assertEquals("Please select any report type", toast());
        types.getChildAt(1).performClick();
        button(dialog, "OK").performClick();
        EditText message = dialog.findViewById(R.id.edtMessageReport);
        assertEquals("Required", message.getError().toString());
        message.setText("Not a DP");
        button(dialog, "OK").performClick();
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(() -> "Report submitted successfully".equals(toast()));

        // A report type the server does not know: it refuses the report.
        details.storage.setConfigRes("{\"status\":true,\"reports\":[{\"id\":99,\"name\":\"Spam\"}]}");
        shadowOf(details).clickMenuItem(R.id.menuReport);
        dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroupReport)).getChildAt(0).performClick();
        ((EditText) dialog.findViewById(R.id.edtMessageReport)).setText("Spam");
        button(dialog, "OK").performClick();
        TestSupport.waitFor(() -> "Failed to submit report".equals(toast()));
    }

    /** The title of the hint on top of the screen, or null. */
    private static String hint(Activity activity) {
        // Runs pending main-thread work first, because the next hint is posted after the previous
        // one is dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A hint is shown as the decor view's last child; its first visible text is taken as its
        // title, and anything else on top gives null.
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top instanceof TapTargetView ? AppStartTest.visibleTexts(top, new ArrayList<String>()).get(0) : null;
    }

    /** Taps the hint's overlay at height y, away from its circles, which cancels it. */
    private static void cancelHint(Activity activity, float y) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at x = 1 and the given y, with down and event time both set
        // to now.
        decor.getChildAt(decor.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
    }

    @Test
    public void hintsComeOnceEachInOrder() throws Exception {
        Intent intent = tapImage(R.id.bb_menu_all);
        ImageDetailsActivity details = open(intent).get();
        // The last pixel row of the window; the first hint is cancelled there, and the later ones
        // at row 0, each away from its circles.
        int bottom = details.getWindow().getDecorView().getHeight() - 1;
        // Hints come in a fixed order: Category, Set as DP, Preview. Each appears only after the
        // previous one is cancelled, and none is left after the third.
        assertEquals("Category", hint(details));
        cancelHint(details, bottom);
        assertEquals("Set as DP", hint(details));
        cancelHint(details, 0);
        assertEquals("Preview", hint(details));
        cancelHint(details, 0);
        assertNull(hint(details));

        // Opening the screen again shows no hint, so having seen them once is remembered beyond
        // this activity instance.
        assertNull(hint(open(intent).get()));
    }
}
