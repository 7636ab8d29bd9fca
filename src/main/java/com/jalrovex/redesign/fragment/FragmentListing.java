/*
 * Shows a two-column grid of wallpapers in one of three modes taken from the "pos" argument:
 * latest and most viewed are fetched from the server a page at a time, and favorites are read from
 * the local liked-images store. onCreateView wires the views and listeners and calls loadItems.
 * Scrolling near the end appends a full-width loading row, increments page and calls loadItems
 * again, until loadedCount reaches the server's count. Each response is parsed into items, with a
 * banner row kept at index 0 while the promo is visible. Tapping an image opens
 * ImageDetailsActivity with a shared-element transition. onActivityReenter and onMapSharedElements
 * then remap that transition to the item the user ended on.
 */
package com.jalrovex.redesign.fragment;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.ImageDetailsActivity;
import com.jalrovex.redesign.MainActivity;
import com.jalrovex.redesign.adapter.ImageGridAdapter;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppPreferences;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.EventBus;
import com.jalrovex.redesign.utility.JsonParser;
import com.jalrovex.redesign.utility.LikedImagesDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentListing extends BaseFragment {

    /**
     * A static banner of view type 3, shared by all instances. ModelImage has no equals, so
     * contains and remove match this exact object.
     */
    public static final ModelImage bannerItem = new ModelImage(3);

    // 0: latest, 1: most viewed, 2: favorites
    private int listType = 0;
    private RecyclerView recyclerView;
    /**
     * In onScrolled, lastVisible is set to the total item count and firstVisible to the last
     * visible position.
     */
    private int firstVisible, lastVisible;
    private ArrayList<ModelImage> items = new ArrayList<>();
    private AppPreferences networkHelper;

    /**
     * page is 1-based. totalCount comes from the server's count, and loadedCount sums the raw
     * array lengths. Both start at 0, so paging stays off until a response sets count.
     */
    private int page = 1, totalCount = 0, loadedCount = 0;
    /**
     * Paging starts when the item count is no more than the last visible position plus this value.
     * For example, 40 items with position 34 visible gives 40 <= 40, so the next page loads.
     */
    private int prefetchThreshold = 6;
    /**
     * Guards the scroll listener so it does not start a second page while one is in flight.
     */
    private boolean loading;

    /**
     * A per-instance loading row of view type 2. It is appended before a page request and removed
     * by onSuccess or onFailure.
     */
    private final ModelImage loadingItem = new ModelImage(2);
    private ImageGridAdapter adapter;

    private View errorLayout;
    private Button retryButton;
    private TextView messageText, downloadedText;
    private ImageView errorImage;
    private int errorCode = -1;
    private SwipeRefreshLayout refreshLayout;

    private LikedImagesDb favoritesStore;
    /**
     * Holds the extras returned from the detail screen until onMapSharedElements uses them and
     * sets this back to null.
     */
    private Bundle reenterExtras;

    public FragmentListing() {
    }

    /**
     * The position is stored under "pos" and read back as listType in onCreateView. A fragment
     * built without this method has no arguments, and getArguments().getInt would throw there.
     */
    public static FragmentListing newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt("pos", position);
        FragmentListing fragment = new FragmentListing();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadItems() {

        // Set before the favorites branch as well, so the scroll guard also covers favorites
        // loads.
        loading = true;

        errorCode = -1;
        errorLayout.setVisibility(View.GONE);

        // Hides the empty-favorites message left over from a previous favorites load.
        downloadedText.setVisibility(View.GONE);

        if (listType == 2) {
            loadFavorites();
            return;
        }

        RequestParams params = new RequestParams();

        // listType picks the request key for the server; page is sent for every server mode.
        if (listType == 0) {
            params.put("latest", "");
        } else if (listType == 1) {
            params.add("get_wallpaper_most_viewed", "");
        }
        params.put("page", page);
        Log.d("myParams", "" + params.toString());

        ApiClient.request("" , params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                Log.d("myRes", response);
                // The loading row was last in the list, so once it is removed its old index equals
                // the new size.
                if (items.contains(loadingItem)) {
                    items.remove(loadingItem);
                    adapter.notifyItemRemoved(items.size());
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    // count is only read when present; otherwise totalCount keeps its previous
                    // value.
                    if(obj.has("count")) {
                        totalCount = obj.getInt("count");
                    }
                    JSONArray dataArray = obj.getJSONArray("HD_WALLPAPER");
                    // Counts raw entries only, so the banner and loading rows never affect the
                    // loadedCount >= totalCount check.
                    loadedCount += dataArray.length();

                    JsonParser.parseWallpapers(dataArray, items, null);
                    // Runs after every page, moving the banner back to index 0 rather than leaving
                    // it where an earlier page put it.
                    updateHeader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String result, Throwable error) {
                errorCode = i;
                error.printStackTrace();
                // Undoes the page++ done by the scroll listener, so the next scroll retries the
                // same page. For example, a failed page 3 leaves page at 2, and the next trigger
                // requests 3 again.
                page--;
                if (items.contains(loadingItem)) {
                    items.remove(loadingItem);
                    adapter.notifyItemRemoved(items.size());
                }
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
                loading = false;
                if (items.isEmpty()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    // The same choice as the category screen: with the network up and a non-zero
                    // code (including -1 after an empty success) the message is "Server not
                    // responding"; otherwise it is "No internet connectivity".
                    if (AppUtils.isNetworkAvailable(getActivity()) && errorCode != 0) {
                        messageText.setText("Server not responding");
                        errorImage.setImageResource(R.drawable.ic_server);
                    } else {
                        messageText.setText("No internet connectivity");
                        errorImage.setImageResource(R.drawable.ic_no_wifi);
                    }
                }
                refreshAdapter();
            }
        });
    }

    /**
     * Remove then re-add keeps exactly one banner, at index 0, while the promo is visible.
     */
    private void updateHeader() {

        if(items.contains(bannerItem)) {
            items.remove(bannerItem);
        }
        if (AppUtils.isPromoVisible(networkHelper) && !items.contains(bannerItem)) {
            items.add(0, bannerItem);
        }
    }

    /**
     * The liked images are read into a local list in the background. onPostExecute replaces items
     * with it and then redraws the adapter, so loads that overlap do not add their rows twice.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadFavorites() {
        final List<ModelImage> liked = new ArrayList<>();
        AsyncTask<Void, Void, Void> favoritesTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // The mode is checked again on the background thread; if it is not favorites, the
                // list is replaced with an empty one.
                if (listType == 2) {
                    liked.addAll(favoritesStore.getLikedImages());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                items.clear();
                items.addAll(liked);
                refreshAdapter();
                refreshLayout.setRefreshing(false);
                if (items.isEmpty()) {
                    downloadedText.setText("You have no favorites");
                    downloadedText.setVisibility(View.VISIBLE);
                } else {
                    downloadedText.setVisibility(View.GONE);
                }
            }
        };
        favoritesTask.execute();
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Only favorites reload on refresh; the server modes ignore it.
     */
    @Override
    public void refresh() {
        if (listType == 2) {
            items.clear();
            refreshAdapter();
            page = 1;
            loadItems();
        }
    }

    /**
     * The host must pass the result intent here. Scrolling to the current position first lets its
     * view be laid out before the postponed enter transition restarts on the next pass of the
     * message queue.
     */
    public void onActivityReenter(int resultCode, final Intent data) {

        reenterExtras = new Bundle(data.getExtras());
        int startingPosition = reenterExtras.getInt("extra_starting_item_position");
        int currentPosition = reenterExtras.getInt("extra_current_item_position");
        if (startingPosition != currentPosition) {
            recyclerView.scrollToPosition(currentPosition);
        }
        ActivityCompat.postponeEnterTransition(getActivity());
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.startPostponedEnterTransition(getActivity());
            }
        });
    }

    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {

        if (reenterExtras != null) {
            int startingPosition = reenterExtras.getInt("extra_starting_item_position");
            int currentPosition = reenterExtras.getInt("extra_current_item_position");
            if (startingPosition != currentPosition) {
                String newTransitionName;
                // A position past the end gets a placeholder tag that is not expected to match any
                // view; then the default shared elements are left unchanged.
                if (items.size() - 1 < currentPosition) {
                    newTransitionName = "not available";
                } else {
                    // Each image view is looked up by its item id used as the view tag, so the
                    // return transition targets the item the user finished on.
                    newTransitionName = items.get(currentPosition).id;
                }
                View newSharedElement = recyclerView.findViewWithTag(newTransitionName);
                if (newSharedElement != null) {
                    names.clear();
                    names.add(newTransitionName);
                    sharedElements.clear();
                    sharedElements.put(newTransitionName, newSharedElement);
                }
            }
            // Cleared so later calls take the else branch until the next reenter.
            reenterExtras = null;
        } else {
            // Without reenter data, the system bar backgrounds are added to the transition under
            // their own transition names, whenever they exist.
            View navigationBar = getActivity().findViewById(android.R.id.navigationBarBackground);
            View statusBar = getActivity().findViewById(android.R.id.statusBarBackground);
            if (navigationBar != null) {
                names.add(ViewCompat.getTransitionName(navigationBar));
                sharedElements.put(ViewCompat.getTransitionName(navigationBar), navigationBar);
            }
            if (statusBar != null) {
                names.add(ViewCompat.getTransitionName(statusBar));
                sharedElements.put(ViewCompat.getTransitionName(statusBar), statusBar);
            }
        }
    }

    @Override
    public void scrollToTop() {
        // Null until onCreateView has run.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_quotes_image, container, false);

        // Registered here and unregistered in onDestroyView, so the registration follows the
        // view's lifetime.
        EventBus.register(this);
        listType = getArguments().getInt("pos", 0);
        favoritesStore = new LikedImagesDb(getActivity());
        networkHelper = new AppPreferences(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewImageGrid);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefreshListing);

        errorLayout = rootView.findViewById(R.id.layoutError);
        messageText = (TextView) rootView.findViewById(R.id.txtMessage);
        errorImage = (ImageView) rootView.findViewById(R.id.imgError);
        retryButton = (Button) rootView.findViewById(R.id.btnErrorRetry);

        downloadedText = (TextView) rootView.findViewById(R.id.txtMessageDownloaded);

        adapter = new ImageGridAdapter(getActivity(), items);
        // Two columns; the span lookup below makes loading and banner rows take both.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // loading and banner rows span the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if ((adapter.getItemViewType(position) == 2) || (adapter.getItemViewType(position) == 3))
                    return 2;
                else
                    return 1;
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setRefreshing(true);
        loadItems();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtils.ensureInternet(getActivity())) {
                    // In latest mode, a pull only stops the spinner and does not reload.
                    if (listType == 0) {
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    // Clearing the list and resetting loadedCount and page together restarts
                    // paging from page 1; a stale loadedCount would stop paging too early.
                    items.clear();
                    loadedCount = 0;
                    refreshAdapter();
                    page = 1;
                    loadItems();

                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.ensureInternet(getActivity())) {
                    refreshLayout.setRefreshing(true);
                    // Same full reset as the pull-to-refresh path, with the spinner shown by hand
                    // because a tap does not show it.
                    items.clear();
                    loadedCount = 0;
                    refreshAdapter();
                    page = 1;
                    loadItems();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Favorites and listType 3 have no paging and leave the go-to-top button alone.
                if (listType == 2 || listType == 3) {
                    return;
                }
                lastVisible = layoutManager.getItemCount();
                firstVisible = layoutManager.findLastVisibleItemPosition();
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                // Once last reaches 20 the activity shows its go-to-top button, and below that it
                // hides it. Either branch needs the host activity to be a MainActivity, or the
                // cast throws.
                if (last != -1 && last >= 20) {
                    ((MainActivity) getActivity()).showFab();
                } else if (last != -1) {
                    ((MainActivity) getActivity()).hideFab();
                }

                // No page is requested while offline, so the loading row is never added without a
                // request behind it.
                if (!AppUtils.isNetworkAvailable(getActivity())) return;

                // load the next page when close to the end of the list
                if (!loading && (lastVisible <= firstVisible + prefetchThreshold)) {
                    // All pages are in. For example, with a count of 50 and 50 loaded, scrolling
                    // requests nothing more.
                    if (loadedCount >= totalCount) {
                        loading = false;
                        return;
                    }
                    Log.d("myScroll", "inscroll");
                    loading = true;
                    // The loading row is added and page incremented before loadItems, because the
                    // callbacks remove that row and onFailure rolls page back.
                    items.add(loadingItem);
                    adapter.notifyItemInserted(items.size() - 1);
                    page++;
                    loadItems();
                }


            }
        });

        adapter.setListener(new ImageGridAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(final ImageView v, final int position, final ModelImage modelImage) {
                if (AppUtils.ensureInternet(getActivity())) {
                    String transitionName = ViewCompat.getTransitionName(v);

                    Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
                    // The whole items list goes to the detail screen, banner and loading rows
                    // included, and position is the adapter position within that same list.
                    intent.putExtra("model_list", items);
                    intent.putExtra("pos", position);
                    // Only the server modes send paging state, so the detail screen can continue
                    // the same page sequence; favorites send none.
                    if (listType == 0) {
                        intent.putExtra("from_page_name", "from_fragment_all");
                        intent.putExtra("page_number", page);
                        intent.putExtra("total_video_in_list", loadedCount);
                    } else if (listType == 1) {
                        intent.putExtra("from_page_name", "from_fragment_popular");
                        intent.putExtra("page_number", page);
                        intent.putExtra("total_video_in_list", loadedCount);
                    }

                    // The transition uses the tapped view's own transition name, which
                    // onMapSharedElements later replaces if the user moved to another item.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, transitionName);
                    startActivity(intent, options.toBundle());

                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favorites reload on every resume, so changes made on the detail screen appear. On first
        // display this follows the load started in onCreateView; each load replaces the list, so
        // rows are not doubled.
        if (listType == 2) {
            items.clear();
            refreshAdapter();
            page = 1;
            loadItems();
        }

    }
}
