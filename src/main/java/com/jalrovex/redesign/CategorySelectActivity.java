/*
 * Shows a two-column grid of categories fetched from the categories endpoint with page 1 and a
 * limit of 40. Parsed entries are appended to the list the adapter holds, and onFinish hides the
 * spinner and refreshes the grid whether the call succeeded or failed.
 */
package com.jalrovex.redesign;

import cz.msebera.android.httpclient.Header;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.adapter.SelectCategoryAdapter;
import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorySelectActivity extends BaseActivity {
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private SelectCategoryAdapter adapter;
	private ArrayList<ModelCategory> categories = new ArrayList<>();
	private View mainLayout;
	private int errorCode = -1;

	private void loadCategories() {
		// Reset before each request; a failure stores its status code here.
		errorCode = -1;
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("limit", "40");
		Log.d("myParams", params.toString());
		ApiClient.requestSync("categories", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.d("myRes", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					// The status string is compared case-insensitively; any other value shows the
					// server's message as a toast and adds nothing.
					if (status.equalsIgnoreCase("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject category = jsonArray.getJSONObject(i);
							String id = category.getString("id");
							String name = category.getString("name");
							String image = category.getJSONObject("image").getString("folder_path").replaceAll("cdn1", "test") + "200px" + category.getJSONObject("image").getString("name");
							// Each model gets only the id and name from the response.
							ModelCategory model = new ModelCategory(0);
							model.id = id;
							model.name = name;
							categories.add(model);
						}
					} else {
						showToast(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				errorCode = statusCode;
				e.printStackTrace();
			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
				// Runs after both success and failure, so whatever was parsed is displayed.
				refreshCategories();
			}
		});
	}

	private void refreshCategories() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_select);
		mainLayout = findViewById(R.id.layoutMainCategory);
		progressBar = (ProgressBar) findViewById(R.id.progressBarCategory);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerViewCategoryActivity);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		// The adapter holds this same list, so items added in the callback appear after
		// notifyDataSetChanged.
		adapter = new SelectCategoryAdapter(this, categories);
		recyclerView.setAdapter(adapter);
		mainLayout.setBackground(AppUtils.createRoundedGradientDrawable(this, 0));
		loadCategories();
	}
}
