/*
 * Shows the wallpaper categories from the server as a vertical list. onCreateView wires the views
 * and builds the adapter over the shared static list, then calls loadCategories; swipe-to-refresh
 * and the retry button call it again. loadCategories empties the list, sends the request, saves
 * the raw response to preferences, and turns each HD_WALLPAPER entry into a ModelCategory row.
 * When the promo is visible, a header row is put first. onFinish stops the spinner and, if the
 * list is still empty, shows an error panel with a server or no-network message.
 */
package com.jalrovex.redesign.fragment;

import cz.msebera.android.httpclient.Header;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.jalrovex.redesign.adapter.CategoryAdapter;
import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppPreferences;
import com.jalrovex.redesign.utility.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCategory extends BaseFragment {

    /**
     * Static, so every instance of this fragment shares one list, and the adapter holds this same
     * reference; it is changed in place and never reassigned.
     */
    public static ArrayList<ModelCategory> categories = new ArrayList<>();
    /**
     * One shared header object of view type 2. ModelCategory does not override equals, so contains
     * and remove match this exact instance.
     */
    public static final ModelCategory headerItem = new ModelCategory(2);

    private RecyclerView recyclerView;
    private CategoryAdapter adapter;

    private View errorLayout;
    private Button retryButton;

    private TextView messageText;
    private ImageView errorImage;
    /**
     * -1 means no failure was recorded for the current load; onFailure stores the status code, and
     * onFinish treats 0 as a connectivity failure.
     */
    private int errorCode = -1;
    private SwipeRefreshLayout refreshLayout;

    private AppPreferences cache;

    public FragmentCategory() {
    }

    private void loadCategories() {
        // Clearing and notifying before the request makes stale rows vanish at once instead of
        // staying until the response arrives.
        categories.clear();
        refreshAdapter();
        // Reset so the code from an earlier failure cannot choose the message for this load.
        errorCode = -1;
        errorLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.add("cat_list", "");
        Log.d("myParams", "" + params.toString());
        ApiClient.request("" , params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                Log.d("myRes", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    // The response is cached before the array is read, so a reply without
                    // HD_WALLPAPER is still saved even though parsing then throws.
                    cache.setCategoryRes(obj.toString());
                    JSONArray dataArray = obj.getJSONArray("HD_WALLPAPER");
                    // A missing key in any entry throws into the catch below; rows added before
                    // that entry stay in the list, and updateHeader is skipped.
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObj = dataArray.getJSONObject(j);
                        String id = dataObj.getString("cid");
                        String name = dataObj.getString("category_name");
                        String imageUrl = dataObj.getString("category_image");

                        ModelCategory modelCategory = new ModelCategory(1);
                        modelCategory.id = id;
                        modelCategory.name = name;
                        modelCategory.imageUrl = imageUrl;

                        categories.add(modelCategory);
                    }
                    // Runs after all rows are added, so the header lands at index 0 above the full
                    // list.
                    updateHeader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String result, Throwable error) {
                errorCode = i;
                error.printStackTrace();
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);

                // The error panel only appears when nothing loaded. For example, with the network
                // up and errorCode still -1 (a success with an empty array), the message is
                // "Server not responding"; with errorCode 0 or no network it is "No internet
                // connectivity".
                if (categories.isEmpty()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    if (AppUtils.isNetworkAvailable(getActivity()) && errorCode != 0) {
                        messageText.setText("Server not responding");
                        errorImage.setImageResource(R.drawable.ic_server);
                    } else {
                        messageText.setText("No internet connectivity");
                        errorImage.setImageResource(R.drawable.ic_no_wifi);
                    }
                }
                // A single notify here covers both the success and the failure path.
                refreshAdapter();
            }
        });
    }

    private void updateHeader() {

        // Removing before re-adding keeps at most one header, always at index 0, even when a load
        // runs more than once.
        if(categories.contains(headerItem)) {
            categories.remove(headerItem);
        }
        if (AppUtils.isPromoVisible(cache) && !categories.contains(headerItem)) {
            categories.add(0, headerItem);
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * refresh and scrollToTop are deliberately empty for this screen.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void scrollToTop() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        // Preferences must exist before loadCategories, because the response callback writes to
        // cache and updateHeader reads it.
        cache = new AppPreferences(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewCategory);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefreshListing);

        errorLayout = rootView.findViewById(R.id.layoutError);
        messageText = (TextView) rootView.findViewById(R.id.txtMessage);
        errorImage = (ImageView) rootView.findViewById(R.id.imgError);
        retryButton = (Button) rootView.findViewById(R.id.btnErrorRetry);

        // The adapter is given the static list itself, so every clear and add in loadCategories is
        // what it displays.
        adapter = new CategoryAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Calling setRefreshing from code does not fire the refresh listener, so the first load is
        // started directly, and the listener is attached afterwards.
        refreshLayout.setRefreshing(true);
        loadCategories();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If ensureInternet returns false no load starts, so the spinner the swipe showed
                // is turned off here.
                if (AppUtils.ensureInternet(getActivity())) {
                    loadCategories();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.ensureInternet(getActivity())) {
                    // A button tap does not show the swipe spinner on its own, so it is switched
                    // on before loading; onFinish turns it off.
                    refreshLayout.setRefreshing(true);
                    loadCategories();
                }

            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
