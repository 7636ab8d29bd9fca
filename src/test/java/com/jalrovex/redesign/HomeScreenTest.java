/*
 * Runs each home-screen job as a test, starting MainActivity under Robolectric against the test
 * server at MyApplication.doUrl. The jobs are tabs and pager, back handling, list loading, errors,
 * paging and refresh, likes, the update dialog, the promo row, the install report, menu actions,
 * offline taps and ads. Helpers find the pager's pages by their fragment tags and force layouts
 * until a row exists. They move the main looper's clock so posted work and image loads finish. api
 * fetches the server's own answers directly, so assertions compare against what the app was
 * served. Several tests swap static fields of MyApplication or ApiClient, or clear preferences,
 * mid-test.
 */
package com.jalrovex.redesign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cool.dp.status.whatsapp.R;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.jalrovex.redesign.fragment.FragmentCategory;
import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppPreferences;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.LikedImagesDb;
import com.jalrovex.redesign.utility.UpdateDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** The home screen's jobs, from the app's start (MyApplication, MainActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends TestSupport {
    /**
     * The update answers, share text and store links are all checked against this package name.
     */
    private static final String PKG = "com.cool.dp.status.whatsapp";
    /**
     * Kept so a test can pause and resume the same activity it started.
     */
    private ActivityController<MainActivity> controller;

    /**
     * setup() takes the activity through create, start, resume and visible. waitForLists waits
     * until the first three pages hold at least six categories and ten images each. Then half a
     * second of main-looper time runs what they posted.
     */
    private MainActivity start(boolean waitForLists) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        if (waitForLists) {
            TestSupport.waitFor(() -> grid(a, 0).getAdapter().getItemCount() >= 6
                    && grid(a, 1).getAdapter().getItemCount() >= 10 && grid(a, 2).getAdapter().getItemCount() >= 10);
        }
        idle(500);
        return a;
    }

    private static View page(MainActivity a, int position) {
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
        // fragments; a page never created gives null here, and getView then throws.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerHome + ":" + position).getView();
    }

    private static RecyclerView grid(MainActivity a, int position) {
        // Page 0 is categories with its own list id; pages 1 to 3 share the image grid id.
        return page(a, position).findViewById(position == 0 ? R.id.recyclerViewCategory : R.id.recyclerViewImageGrid);
    }

    /** The row's view. A page asked for inside a layout can leave the list waiting for the next one. */
    private static View row(RecyclerView list, int position) {
        // Up to 50 rounds of 20 ms, about one second of looper time; if the row still has no
        // holder, the return line throws NullPointerException.
        for (int i = 0; i < 50 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            list.requestLayout();
            idle(20);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picasso fits images once a frame has measured them and hands results on in 200 ms batches, so the clock moves on. */
    private static void waitForImage(Callable<ImageView> image) throws Exception {
        // The idle runs inside the condition, so every poll moves the clock on by 20 ms.
        TestSupport.waitFor(() -> {
            idle(20);
            return image.call().getDrawable() != null;
        });
    }

    private static String imageId(RecyclerView list, int position) {
        // The grid image's tag holds the id of the image the row was bound to, which is compared
        // with server ids.
        return (String) row(list, position).findViewById(R.id.imgGrid).getTag();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Only main-looper tasks due within the window run; background threads keep real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String get(String path) throws Exception {
        // Reads straight from the server with a plain URL connection, outside the app's HTTP
        // client.
        try (InputStream in = new URL(MyApplication.doUrl + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject api(String query) throws Exception {
        return new JSONObject(get("api.php?" + query));
    }

    /** The last screen or address that the activity started. */
    private static String started(MainActivity a) {
        String last = null;
        // Drains the whole started-activity queue, so the next call sees only newer starts; an
        // explicit intent gives its class name, an implicit one its data URI.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            last = i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
        }
        return last;
    }

    /** What a swipe does: the spinner shows and the page's listener runs. */
    private static void swipe(View page) throws Exception {
        SwipeRefreshLayout layout = page.findViewById(R.id.swipeToRefreshListing);
        // The listener is a private field, read by reflection; if the support library renames it,
        // getDeclaredField throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) shows the spinner but never calls the listener, which is why the
        // listener is fetched and called by hand.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void homeShowsItsTitleAndKeepsTabsAndPagesInStep() throws Exception {
        MainActivity a = start(true);
        assertEquals("Awesome DP", text(a.getWindow().getDecorView(), R.id.txtToolBarTitle));
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.pagerHome);
        int[] tabs = {R.id.bb_menu_category, R.id.bb_menu_all, R.id.bb_menu_popular, R.id.bb_menu_likes};
        // Clicks in a mixed order, so each tab is checked after a jump rather than just the next
        // page.
        for (int i : new int[]{2, 1, 3, 0}) {
            a.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        // All lists the latest first and Popular the most viewed, as the server orders them.
        String[] firsts = {null, "latest", "get_wallpaper_most_viewed", null};
        // The other direction: moving the pager must select its tab.
        for (int i : new int[]{3, 1, 2, 0}) {
            pager.setCurrentItem(i);
            assertTrue(a.findViewById(tabs[i]).isSelected());
            if (firsts[i] != null) {
                // Categories and Likes have no server order to check, hence their null entries.
                assertEquals(api(firsts[i]).getJSONArray("HD_WALLPAPER").getJSONObject(0).getString("id"), imageId(grid(a, i), 0));
            }
        }
    }

    @Test
    public void backClosesTheSearchFirstThenLeavesOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity a = start(false);
        MaterialSearchView search = a.findViewById(R.id.search_view);
        ((Toolbar) a.findViewById(R.id.toolbar_video_details)).getMenu().performIdentifierAction(R.id.app_bar_search, 0);
        assertTrue(search.isSearchOpen());
        // The first back only closes the search; 2.5 s then passes, and no toast shows that the
        // press did not count toward leaving.
        a.onBackPressed();
        idle(2500);
        assertFalse(search.isSearchOpen());
        assertNull(ShadowToast.getTextOfLatestToast());

        a.onBackPressed();
        idle(300);
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // The press 2300 ms after the toast falls outside the two seconds, so it only starts a new
        // window; the press 1500 ms later lies within it and finishes.
        idle(2000);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        idle(1500);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void categoriesShowTheServersListRefreshOnSwipeAndOpenCategorySearch() throws Exception {
        MainActivity a = start(true);
        RecyclerView list = grid(a, 0);
        List<String> names = new ArrayList<>();
        // FragmentCategory.categories is the static list the page built from the server answer.
        for (ModelCategory category : FragmentCategory.categories) names.add(category.name);
        List<String> served = new ArrayList<>();
        JSONArray categories = api("cat_list").getJSONArray("HD_WALLPAPER");
        for (int i = 0; i < categories.length(); i++) served.add(categories.getJSONObject(i).getString("category_name"));
        assertEquals(served, names);
        assertEquals("Love", text(row(list, 0), R.id.txtCategory));
        waitForImage(() -> row(list, 0).findViewById(R.id.imgCategory));

        swipe(page(a, 0));
        // The swipe empties the list at once, before the reload answers.
        assertEquals(0, list.getAdapter().getItemCount());
        SwipeRefreshLayout spinner = page(a, 0).findViewById(R.id.swipeToRefreshListing);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == served.size() && !spinner.isRefreshing());
        row(list, 1).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CategorySearch.class.getName(), intent.getComponent().getClassName());
        // The started screen receives the tapped category itself, as a serializable extra named
        // model.
        assertEquals("Nature", ((ModelCategory) intent.getSerializableExtra("model")).name);
    }

    @Test
    public void aFailedLoadShowsTheErrorLayoutAndRetryLoadsAgain() throws Exception {
        String apiUrl = MyApplication.apiUrl;
        // All three list pages then request a path that answers 404.
        MyApplication.apiUrl = MyApplication.doUrl + "missing?"; // the server is up and answers 404
        MainActivity a = start(false);
        for (int p = 0; p < 3; p++) {
            View page = page(a, p);
            TestSupport.waitFor(() -> page.findViewById(R.id.layoutError).isShown());
            assertEquals("Server not responding", text(page, R.id.txtMessage));
        }
        // The refused connection gives a different message from the 404 case, so the page tells no
        // connection apart from a server error.
        MyApplication.apiUrl = apiUrl.replace(":" + TestSupport.PORT + "/", ":1/"); // nothing listens: status 0
        View categories = page(a, 0);
        categories.findViewById(R.id.btnErrorRetry).performClick();
        TestSupport.waitFor(() -> categories.findViewById(R.id.layoutError).isShown()
                && text(categories, R.id.txtMessage).equals("No internet connectivity"));

        // With the real address back, each page's Retry loads it again and the error layout goes
        // away.
        MyApplication.apiUrl = apiUrl;
        for (int p = 0; p < 3; p++) {
            View page = page(a, p);
            page.findViewById(R.id.btnErrorRetry).performClick();
            RecyclerView list = grid(a, p);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 6 && !page.findViewById(R.id.layoutError).isShown());
        }
    }

    @Test
    public void listingsPageUpToTheServersCountRefreshOnSwipeAndOpenDetails() throws Exception {
        MainActivity a = start(true);
        a.findViewById(R.id.bb_menu_all).performClick();
        RecyclerView list = grid(a, 1);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        int total = api("latest").getInt("count");
        // Each round scrolls far down, expects view type 2 at the old count, then waits for more
        // rows ending in a type 1 row; it stops once the server's count is loaded.
        while (adapter.getItemCount() < total) {
            int loaded = adapter.getItemCount();
            list.scrollBy(0, 3000);
            assertEquals(2, adapter.getItemViewType(loaded)); // the loading row while the page comes
            TestSupport.waitFor(() -> adapter.getItemCount() > loaded && adapter.getItemViewType(adapter.getItemCount() - 1) == 1);
        }
        list.scrollBy(0, 3000);
        // Past the last page the final row stays an image row, with no loading row added.
        assertEquals(1, adapter.getItemViewType(total - 1)); // no more pages asked for
        assertEquals(total, adapter.getItemCount());

        int position = ((GridLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
        // Details get the whole loaded list, the row's position and the page name.
        row(list, position).findViewById(R.id.imgGrid).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, intent.getIntExtra("pos", -1));
        assertEquals(total, ((List<?>) intent.getSerializableExtra("model_list")).size());
        assertEquals("from_fragment_all", intent.getStringExtra("from_page_name"));

        // A swipe on All only stops the spinner; on Popular it loads the first page again.
        swipe(page(a, 1));
        // Refreshing on All keeps the list as it was and only stops the spinner.
        assertFalse(((SwipeRefreshLayout) page(a, 1).findViewById(R.id.swipeToRefreshListing)).isRefreshing());
        assertEquals(total, adapter.getItemCount());
        RecyclerView popular = grid(a, 2);
        swipe(page(a, 2));
        assertEquals(0, popular.getAdapter().getItemCount());
        TestSupport.waitFor(() -> popular.getAdapter().getItemCount() >= 10);
    }

    @Test
    public void goToTopShowsPastItem20AndScrollsBackToTheTop() throws Exception {
        MainActivity a = start(true);
        a.findViewById(R.id.bb_menu_popular).performClick();
        RecyclerView list = grid(a, 2);
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        View fab = a.findViewById(R.id.fabGoToTop);
        for (int round = 0; round < 2; round++) {
            // In 300 px steps, the button must be visible exactly when the last fully visible row
            // is 20 or beyond.
            while (layout.findLastCompletelyVisibleItemPosition() < 20) {
                list.scrollBy(0, 300);
                // Waits until any page request has ended, with a type 1 row last, before checking
                // the button.
                TestSupport.waitFor(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 1);
                assertEquals(layout.findLastCompletelyVisibleItemPosition() >= 20, fab.isShown());
            }
            assertTrue(fab.isShown());
            if (round == 0) {
                fab.performClick();
                // Three seconds lets the smooth scroll reach the top.
                idle(3000);
                assertEquals(0, layout.findFirstCompletelyVisibleItemPosition());
            } else {
                a.findViewById(R.id.bb_menu_likes).performClick(); // a page change hides it
                idle(1000);
            }
            assertFalse(fab.isShown());
        }
    }

    @Test
    public void likesListTheLikedImagesNewestFirstReloadingOnSelectAndResume() throws Exception {
        MainActivity a = start(true);
        View likes = page(a, 3);
        RecyclerView list = grid(a, 3);
        TestSupport.waitFor(() -> likes.findViewById(R.id.txtMessageDownloaded).isShown());
        assertEquals("You have no favorites", text(likes, R.id.txtMessageDownloaded));

        LikedImagesDb db = new LikedImagesDb(a);
        // Liked in the order 5 then 9; the list then shows 9 first, so the newest is first.
        for (String id : new String[]{"5", "9"}) db.addLikedImage(new ModelImage(id, null, null, null, null));
        a.findViewById(R.id.bb_menu_likes).performClick();
        // Selecting Likes alone reloads from the database, with no resume needed.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("9", imageId(list, 0));
        assertEquals("5", imageId(list, 1));
        assertFalse(likes.findViewById(R.id.txtMessageDownloaded).isShown());

        db.addLikedImage(new ModelImage("12", null, null, null, null));
        a.findViewById(R.id.bb_menu_category).performClick();
        controller.pause().resume(); // back from the details screen, then a tap on Likes at once: two loads
        a.findViewById(R.id.bb_menu_likes).performClick();
        // Also waits for the AsyncTask pool to go idle, so both loads are done; three rows after
        // that shows the second load replaced the list rather than adding to it.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle(100);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("12", imageId(list, 0));
    }

    private static String update(int storeVersion, String type) {
        // Builds an update answer with only the fields the dialog reads: store version, type and
        // package.
        return "{\"update_dialog\":{\"store_version_code\":" + storeVersion + ",\"type\":\"" + type + "\",\"package\":\"" + PKG + "\"}}";
    }

    private static void assertButtons(AlertDialog dialog, String positive, String negative) {
        assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(negative, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void theUpdateAnswerShowsADialogThatFollowsItsTypeAndVersion() throws Exception {
        MainActivity a = start(false);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(get("update"), a.storage.getUpdateRes());
        AlertDialog normal = (AlertDialog) ShadowDialog.getLatestDialog(); // the server's: 3, normal
        assertTrue(shadowOf(normal).isCancelable());
        assertButtons(normal, "Update", "Cancel");
        normal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(normal.isShowing());
        assertFalse(a.isFinishing());

        // Type none at version 3, normal at 2 and force at 1 all leave the first dialog as the
        // latest, so none of them opened a dialog.
        UpdateDialog.showUpdateDialog(a, update(3, "none"));
        UpdateDialog.showUpdateDialog(a, update(2, "normal"));
        UpdateDialog.showUpdateDialog(a, update(1, "force"));
        assertSame(normal, ShadowDialog.getLatestDialog());

        UpdateDialog.showUpdateDialog(a, update(3, "force"));
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced dialog cannot be cancelled, offers Exit, and its Update opens the store and
        // finishes the activity.
        assertFalse(shadowOf(forced).isCancelable());
        assertButtons(forced, "Update", "Exit");
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("market://details?id=" + PKG, started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aVisiblePromoAddsItsRowToCategoriesAndListings() throws Exception {
        String link = "https://play.google.com/store/apps/details?id=promo.app";
        // Stored before start, so the promo comes from the saved update answer.
        new AppPreferences(RuntimeEnvironment.getApplication()).setUpdateRes("{\"promo_banner\":{\"visible\":true,"
                + "\"appIcon\":\"" + MyApplication.doUrl + "img/cat/c2.png\",\"title\":\"Promo App\",\"desc\":\"Try it\","
                + "\"storeLink\":\"" + link + "\",\"colorRight\":\"FF5722\"}}");
        MyApplication.updateUrl = MyApplication.doUrl + "missing"; // the server's own answer has the promo off
        MainActivity a = start(true);
        for (int p = 0; p < 2; p++) {
            RecyclerView list = grid(a, p);
            View promo = row(list, 0);
            // The promo row takes view type 2 in categories and 3 in listings, at position 0 in
            // both.
            assertEquals(p == 0 ? 2 : 3, list.getAdapter().getItemViewType(0));
            assertEquals("Promo App", text(promo, R.id.txtTitleBanner));
            assertEquals("Try it", text(promo, R.id.txtDescBanner));
            // colorRight FF5722 becomes the opaque colour 0xFFFF5722 at both ends of the gradient.
            assertArrayEquals(new int[]{0xFFFF5722, 0xFFFF5722},
                    ((GradientDrawable) promo.findViewById(R.id.btnInstallHeader).getBackground()).getColors());
            waitForImage(() -> promo.findViewById(R.id.imgAppIconHeader));
            promo.findViewById(R.id.layoutBntPlayBg).performClick();
            assertEquals(link, started(a));
        }
        // Port 1 refuses the connection, so the reload fails.
        MyApplication.apiUrl = MyApplication.apiUrl.replace(":" + TestSupport.PORT + "/", ":1/");
        swipe(page(a, 0)); // a failed reload still shows the error and Retry under the promo
        TestSupport.waitFor(() -> page(a, 0).findViewById(R.id.btnErrorRetry).isShown());
    }

    @Test
    public void theInstallIsReportedWithTheKeyUntilOneSucceedsAndThenNeverAgain() throws Exception {
        // The stand-in counts installs without telling, so its request log is read.
        String request = "\"GET /install?oklol=" + MyApplication.show() + " HTTP";
        Application app = RuntimeEnvironment.getApplication();
        AsyncHttpClient client = ApiClient.client;
        AppPreferences prefs = new AppPreferences(app);
        TestSupport.waitFor(prefs::isInstallApiDone); // the test's own start reports first
        // Clearing app_pref drops the done flag, so the next onCreate reports again.
        app.getSharedPreferences("app_pref", 0).edit().clear().commit();
        long before = logged(request);

        ApiClient.client = new AsyncHttpClient();
        try {
            // The socket closes when this block ends, leaving the proxy port with nothing
            // listening, so the report cannot connect.
            try (ServerSocket closed = new ServerSocket(0)) {
                ApiClient.client.setProxy("127.0.0.1", closed.getLocalPort()); // the request fails
            }
            app.onCreate(); // a first start: no stored flag
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiClient.client.getThreadPool();
            // The one completed task is the failed report; the looper idle then delivers its
            // callback.
            TestSupport.waitFor(() -> pool.getCompletedTaskCount() == 1);
            idle(100);
            assertFalse(prefs.isInstallApiDone());
        } finally {
            // Restored even on failure, so later starts use the client that reaches the server.
            ApiClient.client = client;
        }

        app.onCreate(); // the failed report is sent again
        TestSupport.waitFor(() -> prefs.isInstallApiDone() && logged(request) > before);
        // Exactly one more logged request: the retry succeeded once.
        assertEquals(before + 1, logged(request));
        app.onCreate();
        // The report would run on the client's threads in real time, so the test sleeps first and
        // then idles the looper; an unchanged count shows no new report.
        Thread.sleep(300);
        idle(100);
        assertEquals(before + 1, logged(request));
    }

    private static long logged(String request) throws Exception {
        // Reads the server's log fresh on every call and counts the lines holding the request.
        return Files.readAllLines(Paths.get("target/stub-server.log")).stream().filter(l -> l.contains(request)).count();
    }

    private static TapTargetView tapTarget(MainActivity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void menuAndUploadTargetOpenTheirScreensAndTheStore() throws Exception {
        MainActivity a = start(false);
        TapTargetView target = tapTarget(a);
        View upload = a.findViewById(R.id.menu_upload);
        int[] at = new int[2], origin = new int[2];
        upload.getLocationInWindow(at);
        target.getLocationInWindow(origin);
        // Taps upload's centre in the target view's own coordinates: its window position minus the
        // target's window offset.
        target.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                at[0] - origin[0] + upload.getWidth() / 2f, at[1] - origin[1] + upload.getHeight() / 2f, 0));
        assertEquals(UserUploadActivity.class.getName(), started(a));

        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar_video_details)).getMenu();
        menu.performIdentifierAction(R.id.menu_upload, 0);
        assertEquals(UserUploadActivity.class.getName(), started(a));
        menu.performIdentifierAction(R.id.menu_setting, 0);
        assertEquals(SettingsActivity.class.getName(), started(a));
        menu.performIdentifierAction(R.id.menuShareApp, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + PKG));

        // Only a browser: the web addresses.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only http links resolve, so rating and more apps fall back to web addresses.
        handles("http");
        menu.performIdentifierAction(R.id.menuRateApp, 0);
        assertEquals("http://play.google.com/store/apps/details?id=" + PKG, started(a));
        menu.performIdentifierAction(R.id.menu_more_apps, 0);
        assertTrue(started(a).startsWith("http://play.google.com/store/search?q=pub:"));
        // With a store app: the store.
        handles("market");
        menu.performIdentifierAction(R.id.menuRateApp, 0);
        assertEquals("market://details?id=" + PKG, started(a));
        menu.performIdentifierAction(R.id.menu_more_apps, 0);
        assertTrue(started(a).startsWith("market://search?q=pub:"));

        // A second start shows no hint, since the first one was already used.
        assertNull(tapTarget(start(false))); // shown once
    }

    /** Installs an app that views links of the scheme. */
    private static void handles(String scheme) throws Exception {
        // A fake app whose package and class are both named after the scheme, registered only for
        // ACTION_VIEW of that scheme.
        ComponentName app = new ComponentName(scheme, scheme);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app);
        packages.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void offlineAnImageTapShowsNoInternetWithRetryOnce() throws Exception {
        MainActivity a = start(true);
        // No active network reads as offline to the app.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.bb_menu_all).performClick();
        View image = row(grid(a, 1), 0).findViewById(R.id.imgGrid);
        image.performClick();
        idle(1000);
        Snackbar shown = AppUtils.snackbar;
        // A second tap keeps the same Snackbar, so only one is shown, and no screen opens.
        image.performClick();
        idle(1000);
        assertSame(shown, AppUtils.snackbar);
        List<String> texts = AppStartTest.visibleTexts(a.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.contains("No Internet Connection") && texts.contains("Retry"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void adsStayHiddenAndEveryThirdImageTapAsksForAnInterstitial() throws Exception {
        MainActivity a = start(true);
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.bb_menu_all).performClick();
        View image = row(grid(a, 1), 0).findViewById(R.id.imgGrid);
        // The counter goes 1, 2, then back to 0 on the third tap, while every tap still opens
        // details.
        for (int count : new int[]{1, 2, 0}) {
            image.performClick();
            idle(1000);
            assertEquals(count, AppUtils.adCounter);
            assertEquals(ImageDetailsActivity.class.getName(), started(a));
        }
        // No ad dialog appeared, and the ad container stays gone.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, a.findViewById(R.id.layoutAdsContainer).getVisibility());
    }
}
