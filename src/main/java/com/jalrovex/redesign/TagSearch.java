/*
 * Shows a paged two-column grid of wallpapers for one tag, passed in as a ModelPair whose key
 * selects the request path and whose value becomes the toolbar title. loadWallpapers asks for the
 * current page with a limit of 20, appends the parsed data array to items and counts the entries
 * received. The scroll listener advances page and loads more until that count reaches the server's
 * total. If the list is empty after a load, an error panel appears whose retry button restarts
 * from page 1. Image taps open the details screen with a shared-element transition, which the exit
 * callback remaps on return.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.adapter.ImageGridAdapter;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.model.ModelPair;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagSearch extends BaseActivity
{
  	private ArrayList<ModelImage> items = new ArrayList<>();
	private int page = 1;
	/**
	 * Single placeholder instance, appended while a next page loads and removed by whichever
	 * callback answers.
	 */
	private final ModelImage loadingItem = new ModelImage(2);
	private ImageGridAdapter resultsAdapter;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private View errorLayout;
	private TextView messageText;
	private ImageView errorImage;
	private Button retryButton;
	/**
	 * Server total from count and the running number of entries received; the scroll listener
	 * stops paging when loadedCount reaches totalCount.
	 */
	private int totalCount = 0;
	private int loadedCount = 0;
	private int loadThreshold = 6;
	private int itemCount;
	private int visibleItemPosition;
	private Bundle pendingBundle;
	private boolean loading;
	/**
	 * -1 when the last request did not fail; 0 is reported to the user as lost connectivity.
	 */
	private int errorCode = -1;
	private ModelPair tagModel;
	/**
	 * When the user returns from the details screen at another position, the shared element is
	 * swapped to the grid view tagged with that item's id, if one is attached. On an exit that is
	 * not tied to a return, the status and navigation bar backgrounds are added to the shared
	 * elements.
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
					// Positions past the loaded list use a fixed name rather than indexing out of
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

	private void loadWallpapers()
	{
		// loading blocks the scroll listener until onFinish; errorCode is reset so only this
		// request's failure counts.
		loading = true;
		errorCode = -1;
		errorLayout.setVisibility(View.GONE);

		RequestParams myParams = new RequestParams();
		// Page and limit are sent as strings, so each scroll step asks for up to 20 entries.
		myParams.put("page", "" + page );
		myParams.put("with_content", "yes" );
		myParams.put("limit", "20" );

		Log.d("myParams", myParams.toString());

		ApiClient.requestSync("tags/" + tagModel.key, myParams, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The placeholder sits last, so once it is removed items.size() is the index it
				// occupied.
				if (items.contains(loadingItem)) {
					items.remove(loadingItem);
					resultsAdapter.notifyItemRemoved(items.size());
				}
				try {

					Log.d("myResTags", responseString);
					JSONObject response = new JSONObject(responseString);
					if (response.has("count")) {
						totalCount = response.getInt("count");
					}

					// Entries are added only when status is the text true in any letter case; any
					// other status leaves items and loadedCount unchanged. Parse errors are logged
					// and dropped, and onFinish still runs.
					if (response.getString("status").equalsIgnoreCase("true")) {

						JSONArray entries = response.getJSONArray("data");
						JsonParser.parseWallpapers(entries, items, null);
						loadedCount += entries.length();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				errorCode = statusCode;
				throwable.printStackTrace();
				// Reverts the scroll listener's increment so the same page is tried again.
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

				// The panel appears only when nothing is loaded. No network or a status of 0 picks
				// the offline message and icon; anything else picks the server message.
				if (items.isEmpty()) {
					errorLayout.setVisibility(View.VISIBLE);
					if (!AppUtils.isNetworkAvailable(TagSearch.this) || (errorCode == 0)) {
						messageText.setText("No internet connectivity");
						errorImage.setImageResource(R.drawable.ic_no_wifi);
					} else {
						messageText.setText("Server not responding");
						errorImage.setImageResource(R.drawable.ic_server);
					}
				}
				refreshWallpapers();
			}
		});
	}


	/**
	 * Clearing the recycled view pool keeps cached holders from being reused, so every row is
	 * rebuilt by the full rebind that follows.
	 */
	private void refreshWallpapers()
	{
		recyclerView.getRecycledViewPool().clear();
		resultsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data)
	{
		// Keeps the returned positions for the shared element callback and scrolls the returning
		// item into place.
		pendingBundle = new Bundle(data.getExtras());
		int startingPosition = pendingBundle.getInt("extra_starting_item_position");
		int currentPosition = pendingBundle.getInt("extra_current_item_position");
		if (startingPosition != currentPosition)
		{
			recyclerView.scrollToPosition(currentPosition);
		}

		// Holds the enter transition until the grid's next posted run, after the scroll has been
		// laid out.
		ActivityCompat.postponeEnterTransition(this);
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				ActivityCompat.startPostponedEnterTransition(TagSearch.this);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_search);

		if (AppUtils.isLollipopOrLater())
			setExitSharedElementCallback(sharedElementCallback);

		// Saved state is read first so the tag survives recreation. Without a tag there is nothing
		// to request, so the screen closes before any view lookup.
		tagModel = savedInstanceState != null ? (ModelPair)savedInstanceState.getSerializable("extra_model_tag") : (ModelPair) getIntent().getSerializableExtra("extra_model_tag");

		if (tagModel == null) 
		{
			finish();
			return;
		}

		setupToolbar(tagModel.value);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    	recyclerView= findViewById(R.id.recyclerViewImageGridTagSearch);
		errorLayout = findViewById(R.id.layoutError);
		messageText = findViewById(R.id.txtMessage);
		errorImage = findViewById(R.id.imgError);
		retryButton = findViewById(R.id.btnErrorRetry);
		progressBar = findViewById(R.id.progressTagSearch);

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

		loadWallpapers();
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry empties the list and goes back to page 1 before loading again.
				items.clear();
				refreshWallpapers();
				page = 1;
				loadWallpapers();
			}
		});


		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				if (!AppUtils.isNetworkAvailable(TagSearch.this))
					return;

				// Example: 40 rows with the last visible at 34 and a threshold of 6 gives 40 <=
				// 40, so the next page is requested.
				itemCount = layoutManager.getItemCount();
				visibleItemPosition = layoutManager.findLastVisibleItemPosition();

				// Load the next page when the list gets close to its end.
		 		if (!loading && itemCount <= visibleItemPosition + loadThreshold) {

		    		// With count 45 and pages of 20, loadedCount goes 20, 40, then 45, so the
		    		// third page is the last one requested.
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
                    loadWallpapers();
				}
			}
		});

        resultsAdapter.setListener(new ImageGridAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(ImageView imageView, int position, ModelImage model) {

				if (!AppUtils.ensureInternet(TagSearch.this))
				    return;

                final String transitionName = ViewCompat.getTransitionName(imageView);
                Intent intent = new Intent(TagSearch.this, ImageDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Only the list and the tapped position are passed; the transition name ties the
                // tapped view to the details screen's shared element.
                intent.putExtra("model_list", items);
                intent.putExtra("pos", position);
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(TagSearch.this,
                                imageView,
                                transitionName);
                startActivity(intent, options.toBundle());
            }
        });
 	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int id = item.getItemId();
        if (id == android.R.id.home) 
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onResume() 
	{
		super.onResume();

	}

 	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// Read back in onCreate ahead of the intent extra.
		outState.putSerializable("extra_model_tag", tagModel);
		super.onSaveInstanceState(outState);
	}

}
