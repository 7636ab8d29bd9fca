/*
 * Shows a paged two-column grid of wallpaper results for a text query. The query comes from saved
 * state or the launching intent and can be replaced from the search bar. search() sends the query
 * and current page, appends parsed entries to items, and its onFinish clears the loading flag and
 * rebinds the grid. The scroll listener advances page and calls search() again until loadedCount
 * reaches the server's count, and submitting a new query first resets page, counters and the list.
 * Tapping an image opens the details screen with a shared-element transition, which the exit
 * callback remaps when the user returns at another position.
 */
package com.jalrovex.redesign;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.adapter.ImageGridAdapter;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.EventBus;
import com.jalrovex.redesign.utility.JsonParser;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult extends BaseActivity
{
	private MaterialSearchView searchView;
	private ArrayList<ModelImage> items = new ArrayList<>();
	private int page = 1;
	/**
	 * One placeholder instance, appended before each next-page request and removed by whichever
	 * callback answers, so contains and remove always target this same object.
	 */
	private final ModelImage loadingItem = new ModelImage(2);
	private ImageGridAdapter resultsAdapter;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private String searchQuery;
	private TextView noResultText;
	private View overlayView;
	/**
	 * Positions returned by the details screen on re-entry; the shared element callback reads them
	 * once and sets this back to null.
	 */
	private Bundle pendingBundle;
	private int itemCount;
	private int visibleItemPosition;
	/**
	 * Server total taken from the count field; paging stops once loadedCount, the running sum of
	 * raw entries received, reaches it. Both start at 0, so no next page loads until a response
	 * has set count.
	 */
	private int totalCount = 0;
	private int loadedCount = 0;
	/**
	 * Rows left below the last visible position at which the next page is requested.
	 */
	private int loadThreshold = 6;
	private boolean loading;
	/**
	 * Status of the last failed request, or -1 when it did not fail; 0 is shown to the user as no
	 * connectivity.
	 */
	private int errorCode = -1;
	/**
	 * If the user paged to another image in the details screen, the shared element is remapped to
	 * the grid view tagged with that item's id, so the return animation lands on it; when no such
	 * view is attached, the default mapping stays. On an exit that is not tied to a return, the
	 * system bar backgrounds are added as shared elements.
	 */
	private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
		@Override
		public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
			if (pendingBundle != null)
			{
				final int startingPos = pendingBundle.getInt("extra_starting_item_position");
				final int currentPos = pendingBundle.getInt("extra_current_item_position");
				if (startingPos != currentPos)
				{
					// Need to update the shared element transition to the newly visible image.
					String newTransitionName ;
					// A position past the loaded list gets a fixed name instead of indexing out of
					// range.
					if (items.size() - 1 < currentPos)
						newTransitionName = "not available";
					else
						newTransitionName = items.get(currentPos).id;

					final View newSharedElement = recyclerView.findViewWithTag(newTransitionName);
					if (newSharedElement != null)
					{
						names.clear();
						names.add(newTransitionName);
						sharedElements.clear();
						sharedElements.put(newTransitionName, newSharedElement);
					}
				}
				// One-shot: only the exit right after a re-entry uses the returned positions.
				pendingBundle = null;
			} else
			{
				final View navigationBar = findViewById(android.R.id.navigationBarBackground);
				final View statusBar = findViewById(android.R.id.statusBarBackground);
				if (navigationBar != null)
				{
					names.add(ViewCompat.getTransitionName(navigationBar));
					sharedElements.put(ViewCompat.getTransitionName(navigationBar), navigationBar);
				}
				if (statusBar != null)
				{
					names.add(ViewCompat.getTransitionName(statusBar));
					sharedElements.put(ViewCompat.getTransitionName(statusBar), statusBar);
				}
			}
		}
	};

	/**
	 * Wires the search bar, its overlay and the grid's click listener, so resultsAdapter must
	 * already exist when this runs.
	 */
	private void setupSearchView()
	{
		searchView = findViewById(R.id.search_view);
		overlayView = findViewById(R.id.transparentSearchOverlay);

		searchView.setBackIcon(ContextCompat.getDrawable(getApplicationContext(),R.drawable.back_arrow));
		searchView.setCloseIcon(ContextCompat.getDrawable(getApplicationContext(),R.drawable.close));
		searchView.setHintTextColor(0xffcccccc);
		searchView.setVoiceSearch(false);

		// Posted so the bar opens after layout; setQuery with submit false fills in the current
		// query without starting another search.
		searchView.post(new Runnable() {
			public void run() {
				searchView.showSearch(false, false);
				searchView.setQuery(searchQuery, false);
			}
		});


		// The overlay is visible only while the bar has focus; tapping it clears focus, which
		// hides it again through this listener.
		searchView.setOnFocusChangeListenerCustom(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				overlayView.setVisibility(b ? View.VISIBLE : View.GONE);
			}
		});


		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchView.clearFocus();
			}
		});

		searchView.setOnBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		searchView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),android.R.color.transparent));

		searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty query gets a toast and leaves the current results as they are.
				if (query.equals("")) {
					showToast("Please enter search text");
					return false;
				}

				// A new query restarts paging: the list is emptied, page returns to 1 and both
				// counters to 0 before search() runs, so the scroll listener's stop check starts
				// afresh.
				searchQuery = query;
				items.clear();
				resultsAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.VISIBLE);
				page = 1;
				loadedCount = 0;
				totalCount = 0;
				search();
				searchView.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		resultsAdapter.setListener(new ImageGridAdapter.OnImageClickListener() {
			@Override
			public void onImageClick(ImageView imageView, int position, ModelImage model) {
				if (!AppUtils.ensureInternet(SearchResult.this))
				    return;

					// The extras carry the whole list plus the query, page and loaded count
					// alongside the tapped position, and the tapped view's transition name links
					// it to the details screen's shared element.
					final String transitionName = ViewCompat.getTransitionName(imageView);
					Intent intent = new Intent(SearchResult.this, ImageDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.putExtra("model_list", items);
					intent.putExtra("pos", position);
					intent.putExtra("from_page_name","from_search");
					intent.putExtra("search_string", searchQuery);
					intent.putExtra("page_number",page);
					intent.putExtra("total_video_in_list",loadedCount);
					ActivityOptionsCompat options = ActivityOptionsCompat.
							makeSceneTransitionAnimation(SearchResult.this,
									imageView,
									transitionName);
					startActivity(intent, options.toBundle());
			}
		});
	}


	/**
	 * Requests the current page for searchQuery. loading stays true until onFinish, which keeps
	 * the scroll listener from starting a second request meanwhile.
	 */
	private void search()
	{

		loading  = true;
		// Reset so onFinish sees only this request's failure.
		errorCode = -1;
		noResultText.setVisibility(View.GONE);

		RequestParams myParams = new RequestParams();
		myParams.put("search_text", searchQuery);
		myParams.put("page", page);
		Log.d("myParams", myParams.toString());

		// The query goes both into the request path and into the search_text parameter; onFinish
		// runs after either onSuccess or onFailure.
		ApiClient.request("" + searchQuery, myParams, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The placeholder is last in the list, so after it is removed items.size() equals
				// the index it had.
				if (items.contains(loadingItem)) {
					items.remove(loadingItem);
					resultsAdapter.notifyItemRemoved(items.size());
				}
				try {
					JSONObject response = new JSONObject(responseString);
					if (response.has("count")) {
						totalCount = response.getInt("count");
					}

					// A missing array or bad JSON throws here and is only logged, and onFinish
					// still runs. loadedCount adds the raw entry count, which is what the stop
					// check compares against totalCount.
					JSONArray entries = response.getJSONArray("HD_WALLPAPER");
					JsonParser.parseWallpapers(entries, items, null);
					loadedCount+=entries.length();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				errorCode = statusCode;
				throwable.printStackTrace();
				// Steps page back so the next scroll retries the page that failed.
				page--;
				if (items.contains(loadingItem)) {
					items.remove(loadingItem);
					resultsAdapter.notifyItemRemoved(items.size());
				}
			}

			@Override
			public void onFinish() {

				progressBar.setVisibility(View.GONE);
				loading = false;

				// Empty-state text: no network or a status of 0 reads as no connectivity, anything
				// else as no results.
				if (items.isEmpty()) {
					noResultText.setVisibility(View.VISIBLE);

					if (!AppUtils.isNetworkAvailable(SearchResult.this) || (errorCode == 0)) {
						noResultText.setText("No internet connectivity");
					} else {
						noResultText.setText("No result found");
					}

				}
				refreshAdapter();
			}
		});

	}

	private void refreshAdapter()
	{
		resultsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data)
	{
		// Keeps the returned positions for the shared element callback and scrolls the grid so the
		// item at the returned position gets laid out.
		pendingBundle = new Bundle(data.getExtras());
		int startingPosition = pendingBundle.getInt("extra_starting_item_position");
		int currentPosition = pendingBundle.getInt("extra_current_item_position");
		if (startingPosition != currentPosition)
		{
			recyclerView.scrollToPosition(currentPosition);
		}

		// The enter transition waits for the grid's next posted run, after the scroll above is
		// laid out, so the callback can find the item's view.
		ActivityCompat.postponeEnterTransition(this);
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				ActivityCompat.startPostponedEnterTransition(SearchResult.this);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		loadNativeAd();
		setupStatusBar();
		EventBus.register(this);

		if (AppUtils.isLollipopOrLater())
			setExitSharedElementCallback(sharedElementCallback);
		
		// Saved state takes precedence over the intent so the query survives recreation.
		searchQuery =  savedInstanceState != null ? savedInstanceState.getString("search_string") : getIntent().getStringExtra("search_string");
		loadNativeAd();

    	recyclerView= findViewById(R.id.recyclerViewSearch);
		progressBar = findViewById(R.id.progressBarSearch);
     	noResultText = findViewById(R.id.txtNoResultFound);

        // The adapter must exist before setupSearchView runs, because setupSearchView sets the adapter's
        // click listener.
        resultsAdapter = new ImageGridAdapter(this, items);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return resultsAdapter.getItemViewType(position) == 2 ? 2 : 1;
            }
        });
        recyclerView.setAdapter(resultsAdapter);

		// The first page is requested before the search bar is wired; its results arrive later
		// through the response callbacks.
		search();
		setupSearchView();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				if (!AppUtils.isNetworkAvailable(SearchResult.this))
					return;

				// Example: 20 rows with the last visible at 14 and a threshold of 6 gives 20 <=
				// 20, so page 2 is requested.
				itemCount = layoutManager.getItemCount();
				visibleItemPosition = layoutManager.findLastVisibleItemPosition();
				// Load the next page when the list gets close to its end.
		 		if (!loading && itemCount <= visibleItemPosition + loadThreshold) {

		    		// With count 45, responses of 20, 20 and 5 entries bring loadedCount to 45,
		    		// and no further request is made.
		    		if (loadedCount >= totalCount) {
						loading = false;
						return;
					}

					loading = true;

					items.add(loadingItem);
					// Posted because RecyclerView rejects adapter notifications made inside a
					// scroll callback.
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
					    	resultsAdapter.notifyItemInserted(items.size() - 1);
						}
					});
					page++;
                    search();
				}
			}
		});
 	}

 	@Override
	protected void onDestroy() {
        super.onDestroy();

		// Pairs with the register call in onCreate.
		EventBus.unregister(this);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Read back in onCreate ahead of the intent extra.
		outState.putString("search_string", searchQuery);
		super.onSaveInstanceState(outState);
	}
 
}
