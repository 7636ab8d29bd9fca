/*
 * Checks the home search field, SearchResult, CategorySearch, TagSearch and CategorySelectActivity
 * against a local server run by a Python script. pagingServer starts one more server on a free
 * port with rewritten data so category 1 and the tag "all" each span several pages. submit finds
 * the EditText inside the search view and fires the keyboard's search action. pages waits for the
 * first load, then keeps scrolling until every item has arrived. Tests swap the static
 * MyApplication.apiUrl, including to CLOSED, to reach the screens' error states.
 */
package com.jalrovex.redesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.model.ModelPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Search from the home screen, SearchResult, CategorySearch, TagSearch and CategorySelectActivity
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest extends TestSupport {
    /**
     * An address on port 1, where the tests expect no server, so requests fail to connect; the
     * screens show this as "No internet connectivity".
     */
    private static final String CLOSED = "http://127.0.0.1:1/api.php?";
    /**
     * Cached after the first successful start, so the tests in one run share a single paging
     * server.
     */
    private static String pagingUrl;

    /**
     * In data.json no category has more than 7 wallpapers nor a tag more than 9, under the page
     * sizes of 10 and 20. So a second stand-in server gets the same data with all 40 wallpapers in
     * category 1 (Love) and tagged "all"; returns its API address.
     */
    static String pagingServer() throws Exception {
        if (pagingUrl == null) {
            // The regex replaces each wallpaper's single-digit cid with 1 and puts "all" first in
            // its tags. For example, "cid": 3, "tags": ["cat" becomes "cid": 1, "tags": ["all",
            // "cat".
            String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")
                    .replaceAll("\"cid\": \\d, \"tags\": \\[", "\"cid\": 1, \"tags\": [\"all\", ");
            Files.write(Paths.get("target/paging-data.json"), data.getBytes("UTF-8"));
            int port;
            // Binding to port 0 gets a free port from the system; the socket is closed so the
            // server can bind to that port.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Process server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "" + port,
                    "--data", "target/paging-data.json").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // The server's output is discarded, and a shutdown hook ends the process when the JVM
            // exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Tries to connect up to 100 times, 100 ms apart, which is about 10 seconds. The URL
            // is set only once a connection succeeds, so the method returns null if the server
            // never answers.
            for (int i = 0; i < 100 && pagingUrl == null; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    pagingUrl = "http://127.0.0.1:" + port + "/api.php?";
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
        }
        return pagingUrl;
    }

    private static View find(View view, Class<?> type, String text) {
        // Depth-first search that returns the first view of the type. A null text matches any such
        // view, but a non-null text assumes the view is a TextView.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Types the query into the search field and presses the keyboard's search action. */
    private static void submit(Activity activity, String query) {
        // The search view's text field is found by type because the view exposes no id for it; the
        // editor action runs the screen's search listener.
        EditText field = (EditText) find(activity.findViewById(R.id.search_view), EditText.class, null);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for the first pages, then scrolls the grid to its end until it holds all the items. */
    private static void pages(RecyclerView grid, int firstPages, int all) throws Exception {
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == firstPages);
        TestSupport.waitFor(() -> {
            // Each poll scrolls far past the end, so the grid's near-end check asks for the next
            // page until the count reaches all.
            grid.scrollBy(0, 10000);
            return grid.getAdapter().getItemCount() == all;
        });
    }

    private static String shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null for a hidden view, so waits can tell "not shown" apart from a shown text.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void homeSearchOpensPagedResultsAndANewQueryStartsAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_bar_search).performClick();
        // An empty query and a one-letter query each give their own toast and start nothing; "an",
        // with two letters, opens SearchResult.
        submit(main, "");
        assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());
        submit(main, "a");
        assertEquals("Search string should be greater then two character", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        submit(main, "an");

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("an", intent.getStringExtra("search_string"));
        SearchResult results = Robolectric.buildActivity(SearchResult.class, intent).setup().get();
        RecyclerView grid = results.findViewById(R.id.recyclerViewSearch);
        // 19 wallpapers match "an", the latest (Kitten Nap, id 15) first; the near-end check
        // loads the second page without scrolling.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 19);
        assertTrue(grid.getChildAt(0).findViewWithTag("15") != null);

        // "e" matches 39: two pages come at once, the rest on scrolling, from page 1 with the
        // count of loaded entries reset.
        submit(results, "e");
        pages(grid, 20, 39);
    }

    @Test
    public void searchResultTellsNoMatchFromAnUnreachableServer() throws Exception {
        // "zzz" matches nothing, so the working server answers with no results and the screen
        // shows its no-result text.
        Intent intent = new Intent(RuntimeEnvironment.application, SearchResult.class).putExtra("search_string", "zzz");
        SearchResult results = Robolectric.buildActivity(SearchResult.class, intent).setup().get();
        TestSupport.waitFor(() -> shown(results, R.id.txtNoResultFound) != null);
        assertEquals("No result found", shown(results, R.id.txtNoResultFound));

        submit(results, "");
        assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());

        String api = MyApplication.apiUrl;
        // Switching to the closed address turns the next search into a connection failure, shown
        // with a different text.
        MyApplication.apiUrl = CLOSED;
        submit(results, "love");
        TestSupport.waitFor(() -> "No internet connectivity".equals(shown(results, R.id.txtNoResultFound)));
        MyApplication.apiUrl = api; // the next miss tells no match again, not the old failure
        submit(results, "zzz");
        TestSupport.waitFor(() -> "No result found".equals(shown(results, R.id.txtNoResultFound)));
    }

    @Test
    public void categoryTapOpensItsImagesPagedWithItsTitle() throws Exception {
        MyApplication.apiUrl = pagingServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = main.findViewById(R.id.recyclerViewCategory);
        TestSupport.waitFor(() -> find(categories, TextView.class, "Love") != null);
        View love = find(categories, TextView.class, "Love");
        ((View) love.getParent()).findViewById(R.id.layoutClickCategory).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        CategorySearch category = Robolectric.buildActivity(CategorySearch.class, intent).setup().get();
        // The toolbar shows the category's name. Loading 20 and then all 40 items shows the
        // category screen pages through the paging server's data.
        assertEquals("Love", shown(category, R.id.txtToolBarTitle));
        pages(category.findViewById(R.id.recyclerViewSearch), 20, 40);

        // The toolbar's home item finishes the screen.
        shadowOf(category).clickMenuItem(android.R.id.home);
        assertTrue(category.isFinishing());
    }

    private static TagSearch tagSearch() {
        ModelPair tag = new ModelPair();
        // Key "all" is the tag pagingServer adds to every wallpaper; the value is what the toolbar
        // shows.
        tag.key = "all";
        tag.value = "All";
        Intent intent = new Intent(RuntimeEnvironment.application, TagSearch.class).putExtra("extra_model_tag", tag);
        return Robolectric.buildActivity(TagSearch.class, intent).setup().get();
    }

    @Test
    public void tagSearchPagesTheTagsImages() throws Exception {
        MyApplication.apiUrl = pagingServer();
        TagSearch tag = tagSearch();
        assertEquals("All", shown(tag, R.id.txtToolBarTitle));
        pages(tag.findViewById(R.id.recyclerViewImageGridTagSearch), 20, 40);
    }

    @Test
    public void tagSearchShowsTheErrorAndRetries() throws Exception {
        String api = MyApplication.apiUrl;
        // Each retry uses whatever apiUrl holds when the button is pressed. No connection, then a
        // 404, then a working server give, in turn, the two error texts and then 20 items with the
        // message hidden.
        MyApplication.apiUrl = CLOSED;
        TagSearch tag = tagSearch();
        TestSupport.waitFor(() -> "No internet connectivity".equals(shown(tag, R.id.txtMessage)));

        // A path the server does not know answers 404.
        MyApplication.apiUrl = api.replace("api.php", "none");
        tag.findViewById(R.id.btnErrorRetry).performClick();
        TestSupport.waitFor(() -> "Server not responding".equals(shown(tag, R.id.txtMessage)));

        MyApplication.apiUrl = pagingServer();
        tag.findViewById(R.id.btnErrorRetry).performClick();
        RecyclerView grid = tag.findViewById(R.id.recyclerViewImageGridTagSearch);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 20);
        assertNull(shown(tag, R.id.txtMessage));
    }

    @Test
    public void categorySelectListsTheServersCategoriesAndOpensHome() throws Exception {
        CategorySelectActivity select = Robolectric.buildActivity(CategorySelectActivity.class).setup().get();
        RecyclerView grid = select.findViewById(R.id.recyclerViewCategoryActivity);
        // The server lists six categories, shown in upper case.
        TestSupport.waitFor(() -> grid.getChildCount() == 6);
        assertEquals(Arrays.asList("LOVE", "NATURE", "CUTE", "ATTITUDE", "FUNNY", "SAD"),
                AppStartTest.visibleTexts(grid, new ArrayList<String>()));
        // The first two rows share a top and the third sits lower, so the grid lays out two
        // columns.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
        // Tapping a category opens MainActivity.
        grid.getChildAt(4).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        // The app asks for page 1 with limit 40, which the server always grants; an address that
        // makes the request unknown to the server gets its refusal.
        MyApplication.apiUrl += "x";
        CategorySelectActivity refused = Robolectric.buildActivity(CategorySelectActivity.class).setup().get();
        TestSupport.waitFor(() -> "Unknown request".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) refused.findViewById(R.id.recyclerViewCategoryActivity)).getAdapter().getItemCount());
    }
}
