/*
 * Shared base for the app's screens. onCreate sets up the preferences store and, only for
 * MainActivity, fetches update text from a server, saves it and shows an update dialog. Subclasses
 * call setupStatusBar and setupToolbar after setContentView, because both look views up by id.
 * They call loadNativeAd to fill the ad container with a native banner that stays hidden until an
 * ad arrives.
 */
package com.jalrovex.redesign;

import cz.msebera.android.httpclient.Header;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.cool.dp.status.whatsapp.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.jalrovex.redesign.utility.ApiClient;
import com.jalrovex.redesign.utility.AppPreferences;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.UpdateDialog;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {

	// for facebook banner ad
	FrameLayout adContainer;
	NativeBannerAd nativeAd;
	ViewGroup adView;
	AdIconView adIcon;
	RelativeLayout adChoicesContainer;
	TextView adTitle, adSponsoredLabel, adSocialContext;
	Button adCallToAction;
	TextView toolbarTitle;
	/**
	 * Kept so that a new toast cancels the one still on screen instead of queueing behind it.
	 */
	private Toast toast;
	/**
	 * Created in onCreate before the update check, whose success callback writes the response into
	 * it.
	 */
	public AppPreferences storage;

	private void checkForUpdate() {
		// The response is logged, saved untrimmed to preferences, then passed trimmed to the
		// update dialog; any exception in those steps is printed and swallowed.
		ApiClient.client.get(MyApplication.updateUrl, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					Log.d("myResForce", response);
					storage.setUpdateRes(response);
					UpdateDialog.showUpdateDialog(BaseActivity.this, response.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				// A failed request only prints the error, so no dialog is shown and nothing is
				// stored.
				e.printStackTrace();
			}
		});
	}

	protected void setupToolbar(String title) {
		// Needs a layout that holds both toolbar_video_details and txtToolBarTitle; the action bar
		// title is blanked so only the custom TextView shows the given title.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_video_details);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		toolbarTitle = (TextView) findViewById(R.id.txtToolBarTitle);
		toolbarTitle.setText(title);
	}

	protected void showToast(String message) {
		try {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimension, which leaves the result
		// at 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public int getActionBarSize() {
		TypedValue mTypedValue = new TypedValue();
		// Converts the theme's actionBarSize from a complex dimension to pixels, and gives 0 when
		// the theme does not define it.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true)) {
			return TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());
		}
		return 0;
	}

	protected int getToolbarContentHeight() {
		// For example, a 168 px action bar plus a 72 px status bar gives 240 px.
		return getActionBarSize() + getStatusBarHeight();
	}

	protected void setupStatusBar() {
		findViewById(R.id.layoutTopViewHolder).setBackground(AppUtils.createRoundedGradientDrawable(this, 0));
		View statusBarView = findViewById(R.id.statusBarBg);
		// Before Lollipop the status bar spacer is removed from layout; otherwise it is sized to
		// the status bar height so content starts below it.
		if(!AppUtils.isLollipopOrLater()) {
			statusBarView.setVisibility(View.GONE);
		} else {
			statusBarView.getLayoutParams().height = getStatusBarHeight();
		}
	}
	
	/**
	 * Runs from onAdLoaded after the inflated view has been added, and needs every ad view field
	 * that loadNativeAd looks up.
	 */
	private void bindNativeAd() {
		// Unregister last ad
        nativeAd.unregisterView();

        // Show the ad view and reset the AdChoices container.
        adView.setVisibility(View.VISIBLE);
        adChoicesContainer.removeAllViews();

        // Create native UI using the ad metadata.
        adTitle.setText(nativeAd.getAdvertiserName());
        adSocialContext.setText(nativeAd.getAdSocialContext());
        adCallToAction.setText(nativeAd.getAdCallToAction());
        adSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Add adChoices icon
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // The title, the button and the whole ad view all respond to clicks; the icon view is
        // handed over separately.
        ArrayList<View> clickableViews = new ArrayList<View>();
        clickableViews.add(adTitle);
        clickableViews.add(adCallToAction);
        clickableViews.add(adView);

        nativeAd.registerViewForInteraction(adView, adIcon, clickableViews);
		// The container is made visible only here, so it stays hidden when no ad loads.
		adContainer.setVisibility(View.VISIBLE);
	}

	protected void loadNativeAd() {
		adContainer = (FrameLayout) findViewById(R.id.layoutAdsContainer);
		adContainer.setVisibility(View.GONE);
		// Inflated with attachToRoot false so it stays detached; it is added to the container only
		// when an ad loads.
		final View nativeView = LayoutInflater.from(this).inflate(R.layout.facebook_native_banner_downloads, adContainer, false);
		adView = (ViewGroup) nativeView.findViewById(R.id.layoutFbNativeContainer);
		adIcon = (AdIconView) nativeView.findViewById(R.id.native_ad_icon);
		adTitle = (TextView) nativeView.findViewById(R.id.native_ad_title);
		adSocialContext = (TextView) nativeView.findViewById(R.id.native_ad_social_context);
		adCallToAction = (Button) nativeView.findViewById(R.id.native_ad_call_to_action);
		adChoicesContainer = (RelativeLayout) nativeView.findViewById(R.id.ad_choices_container);
		adSponsoredLabel = (TextView) nativeView.findViewById(R.id.native_ad_sponsored_label);

		nativeAd = new NativeBannerAd(this, getString(R.string.facebook_native_banner));
		nativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onMediaDownloaded(com.facebook.ads.Ad ad) {
				// Native ad finished downloading all assets
			}

			// Errors are ignored, and the container hidden above stays hidden.
			@Override
			public void onError(com.facebook.ads.Ad ad, AdError adError) {
				// Native ad failed to load
			}

			// Attaches the inflated view to the container and then fills it with the ad's data.
			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {
				// Native ad is loaded and ready to be displayed
				adContainer.addView(nativeView);
				bindNativeAd();
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {
				// Native ad clicked
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad ad) {
				// Native ad impression
			}
		});

		// Request an ad
		nativeAd.loadAd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The null check keeps an instance that is already set; either way storage exists before
		// the update callback can use it.
		if (storage == null) {
			storage = new AppPreferences(getApplicationContext());
		}
		super.onCreate(savedInstanceState);
		int sdkInt = Build.VERSION.SDK_INT;
		// Only MainActivity checks for updates; other screens built on this class make no such
		// request.
		if (this instanceof MainActivity) {
			checkForUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
