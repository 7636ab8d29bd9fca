/*
 * Shows a two-column grid of wallpapers for one category and loads them from the API page by page.
 * loadWallpapers requests the current pageNumber and appends the parsed items to the list shared
 * with the adapter; on finish it hides the spinner, clears the loading flag and redraws the grid.
 * The scroll listener raises the page and calls it again near the end of the list while
 * loadedCount is below the server's count. Tapping an image opens the details screen with a
 * shared-element transition, and sharedElementCallback remaps that transition on return when the
 * user moved to another image.
 */
package com.jalrovex.redesign;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.adapter.ImageGridAdapter;
import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.EventBus;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorySearch extends BaseActivity {
	private RecyclerView recyclerView;
	private ArrayList<ModelImage> items = new ArrayList<>();
	private ModelCategory category;
	private TextView noResultView;
	private ProgressBar progressBar;
	private ImageGridAdapter adapter;
	/**
	 * True while a request is in flight, so the scroll listener starts no second page request.
	 */
	private boolean loading;
	/**
	 * Starts at 1, is raised before each further request, and is lowered again on failure so the
	 * next attempt asks for the same page.
	 */
	private int pageNumber = 1;
	private int firstVisibleItem, lastVisibleItem;
	private Bundle reenterBundle;
	// Placeholder row shown while the next page is loading
	private final ModelImage loadingItem = new ModelImage(2);
	/**
	 * totalCount stays 0 when a response has no count field, and then the check loadedCount >=
	 * totalCount stops any further paging.
	 */
	private int totalCount = 0, loadedCount = 0;
	private int prefetchThreshold = 6;
	/**
	 * Stays -1 until a failure stores its status code, which is read when building the empty-list
	 * message.
	 */
	private int lastErrorCode = -1;

	private void loadWallpapers() {
		loading = true;
		noResultView.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("page", pageNumber);
		params.put("cat_id", category.id);
		Log.d("myParams", params.toString());
		ApiClient.request("", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// The placeholder is always last, so after removal items.size() equals its old
				// index, which is the position passed to notifyItemRemoved.
				if (items.contains(loadingItem)) {
					items.remove(loadingItem);
					adapter.notifyItemRemoved(items.size());
				}
				// and start adding new ones
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("count")) {
						totalCount = jsonObject.getInt("count");
					}
					JSONArray array = jsonObject.getJSONArray("HD_WALLPAPER");
					JsonParser.parseWallpapers(array, items, CategorySearch.this.category);
					// Counts the raw array entries, which the paging check compares with
					// totalCount; if parsing throws before this line, nothing is counted.
					loadedCount = loadedCount + array.length();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				lastErrorCode = statusCode;
				e.printStackTrace();
				// Step back so that the next scroll retries the same page.
				pageNumber--;
				if (items.contains(loadingItem)) {
					items.remove(loadingItem);
					adapter.notifyItemRemoved(items.size());
				}
			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
				loading = false;
				if (items.isEmpty()) {
					noResultView.setVisibility(View.VISIBLE);
					// With the network up and a last failure code other than 0 (including -1,
					// meaning no failure), the empty list reads as no results; otherwise it
					// reports no connectivity.
					noResultView.setText((AppUtils.isNetworkAvailable(CategorySearch.this) && (lastErrorCode != 0)) ? "No result found" : "No internet connectivity");
				}
				refreshWallpapers();
			}
		});
	}

	private void refreshWallpapers() {
		// Drops cached item views so none are reused with old data, then rebinds the whole grid.
		recyclerView.getRecycledViewPool().clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityReenter(int requestCode, Intent data) {
		// Copies the returned extras for sharedElementCallback to read during the return
		// transition; data must carry extras.
		reenterBundle = new Bundle(data.getExtras());
		int oldPosition = reenterBundle.getInt("extra_starting_item_position");
		int newPosition = reenterBundle.getInt("extra_current_item_position");

		// Scroll to the item that was shown last in the details activity
		if (oldPosition != newPosition) {
			recyclerView.scrollToPosition(newPosition);
		}
		// Delay the transition until the shared element is laid out
		ActivityCompat.postponeEnterTransition(this);

		// Posting waits until the RecyclerView has handled the scroll, so the target view can
		// exist when the transition resumes.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				ActivityCompat.startPostponedEnterTransition(CategorySearch.this);
			}
		});
	}

	/**
	 * Maps the shared element back to the item that was shown last in the details activity.
	 */
	private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
		@Override
		public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
			if (reenterBundle != null) {
				int oldPosition = reenterBundle.getInt("extra_starting_item_position");
				int newPosition = reenterBundle.getInt("extra_current_item_position");

				// If the position was swapped in the details activity, inform the SharedElementCallback
				if (oldPosition != newPosition) {
					String newSharedElementName;
					// A position past the end, such as 12 in a list of 10, maps to a placeholder
					// name that finds no view, so the default mapping stays.
					if (items.size() - 1 < newPosition) {
						newSharedElementName = "not available";
					} else {
						newSharedElementName = items.get(newPosition).id;
					}

					// Finds the grid view whose tag equals the item id; if none is found, the
					// default shared element is kept.
					View newSharedElement = recyclerView.findViewWithTag(newSharedElementName);
					if (newSharedElement != null) {
						names.clear();
						names.add(newSharedElementName);

						sharedElements.clear();
						sharedElements.put(newSharedElementName, newSharedElement);
					}
				}
				// Cleared so that the next call, on a later exit, takes the system bar branch.
				reenterBundle = null;
			} else {
				// Otherwise share the system bar backgrounds
				View navigationBar = findViewById(android.R.id.navigationBarBackground);
				View statusBar = findViewById(android.R.id.statusBarBackground);
				// Null checks skip bars that are not present in this window.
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
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_search);
		// Runs after setContentView because it looks up the ad container by id.
		loadNativeAd();
		EventBus.register(this);
		if (AppUtils.isLollipopOrLater()) {
			setExitSharedElementCallback(sharedElementCallback);
		}
		// After recreation the category comes from saved state, otherwise from the launching
		// intent; without one the screen closes before any view is touched.
		category = (ModelCategory) (savedInstanceState != null ? savedInstanceState.getSerializable("model") : getIntent().getSerializableExtra("model"));
		if (category == null) {
			finish();
			return;
		}
		setupStatusBar();
		setupToolbar(category.name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerViewSearch);
		progressBar = (ProgressBar) findViewById(R.id.progressBarSearch);
		noResultView = (TextView) findViewById(R.id.txtNoResultFound);
		adapter = new ImageGridAdapter(this, items);
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Items whose view type is 2 span both columns, and all others take one.
				return (adapter.getItemViewType(position) == 2 ? 2 : 1);
			}
		});
		recyclerView.setAdapter(adapter);
		// The first page is requested before the scroll listener is attached.
		loadWallpapers();

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// With no network the listener never starts paging.
				if (!AppUtils.isNetworkAvailable(CategorySearch.this)) {
					// No need to update
					return;
				}
				// lastVisibleItem takes the total item count and firstVisibleItem the last visible
				// position; with 20 items, position 14 triggers a load (20 <= 20) but position 13
				// does not (20 <= 19 fails).
				lastVisibleItem = layoutManager.getItemCount();
				firstVisibleItem = layoutManager.findLastVisibleItemPosition();

				if (!loading && (lastVisibleItem <= (firstVisibleItem + prefetchThreshold))) {
					// Stops once everything the server reported is loaded, for example 45 of a
					// count of 45.
					if (loadedCount >= totalCount) {
						loading = false;
						return;
					}
					loading = true;
					items.add(loadingItem);
					// The insert notification is posted because RecyclerView rejects adapter
					// change notifications made during a scroll callback.
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyItemInserted(items.size() - 1);
						}
					});
					pageNumber++;
					loadWallpapers();
				}
			}
		});

		adapter.setListener(new ImageGridAdapter.OnImageClickListener() {
			@Override
			public void onImageClick(ImageView view, int pos, ModelImage image) {
				// Without network the details screen is not opened.
				if (!AppUtils.isNetworkAvailable(CategorySearch.this)) {
					// No need to open detail activity
					return;
				}
				String TRANSITION_NAME = ViewCompat.getTransitionName(view);
				final Intent i = new Intent(CategorySearch.this, ImageDetailsActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Sends the full list, the tapped position, the category id, the current page and
				// the loaded count to the details screen.
				i.putExtra("model_list", CategorySearch.this.items);
				i.putExtra("pos", pos);
				i.putExtra("from_page_name", "from_category");
				i.putExtra("category_id", category.id);
				i.putExtra("page_number", pageNumber);
				i.putExtra("total_video_in_list", loadedCount);
				ActivityOptionsCompat options = ActivityOptionsCompat
						.makeSceneTransitionAnimation(CategorySearch.this, view, TRANSITION_NAME);
				// The tapped view's transition name links it to the matching view in the details
				// screen.
				startActivity(i, options.toBundle());
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts as back, and the event is still passed to super.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the category is saved, so a recreated screen starts again from page 1.
		outState.putSerializable("model", category);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call made in onCreate.
		EventBus.unregister(this);
	}
}
