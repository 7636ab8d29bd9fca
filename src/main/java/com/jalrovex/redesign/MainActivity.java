/*
 * Runs the home screen: a four-page ViewPager (categories plus three listings built with arguments
 * 0, 1 and 2) kept in step with a bottom bar in both directions. Page changes hide the go-to-top
 * fab and call refresh on the new page's fragment, and the fab calls scrollToTop on the current
 * one. A search view opens SearchResult for queries of at least two characters, the back key
 * closes search or needs a second press within two seconds to exit, and shared element mapping and
 * activity reentry are forwarded to the current page's fragment. onCreate must find the pager,
 * bottom bar and fab before setupTabs wires them together.
 */
package com.jalrovex.redesign;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.cool.dp.status.whatsapp.R;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.jalrovex.redesign.fragment.FragmentCategory;
import com.jalrovex.redesign.fragment.FragmentListing;
import com.jalrovex.redesign.utility.AppUtils;
import com.jalrovex.redesign.utility.EventBus;
import com.jalrovex.redesign.utility.RefreshListener;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity{
    /**
     * associated bottomBar
     */
    private BottomBar bottomBar;
    private ViewPager pager;
    private FloatingActionButton fab;
    /**
     * True only between a showFab call and the next hideFab call; it starts false to match the fab
     * starting GONE.
     */
    private boolean fabShown=false;
    MainPagerAdapter pagerAdapter;
    /**
     * Holds the bottom bar tab id, not the page position, of the page last selected in the pager.
     */
    private int currentTab = 0;
    private MaterialSearchView searchView;

    private View searchOverlay;
    /**
     * Used as the exit shared element callback on Lollipop and later. It finds the current page's
     * fragment by the tag FragmentPagerAdapter gives it, and the cast requires that fragment to be
     * a FragmentListing.
     */
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            // The tag has the form "android:switcher:<pager id>:<position>"; for a pager id of 5
            // on page 2 it is "android:switcher:5:2".
            Fragment fragment = getSupportFragmentManager().
                    findFragmentByTag("android:switcher:" + pager.getId() + ":"
                            + pager.getCurrentItem());
            if (fragment != null){
                 ((FragmentListing)fragment).onMapSharedElements(names, sharedElements);
            }
        }
    };



    /**
     * Highlights the upload menu item the first time only, as recorded in storage.
     */
    private void showUploadTapTarget(View view) {
        if (storage.isTooltipDpUploadShown()) return;
        try {
            // Highlight the upload menu item once
            TapTargetView.showFor(this, TapTarget.forView(view, "Upload", "Now you can send us DPs and we will upload it on the app.")
                            .outerCircleColor(R.color.colorPrimary)
                            .outerCircleAlpha(0.96f)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(22)
                            .titleTextColor(R.color.white)
                            .descriptionTextSize(16)
                            .descriptionTextColor(R.color.white)
                            .textColor(R.color.white)
                            .textTypeface(Typeface.SANS_SERIF)
                            .dimColor(R.color.black)
                            .drawShadow(true)
                            .cancelable(true)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .targetRadius(40),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);

                            // Tapping the highlighted target opens the same upload screen as the
                            // menu item.
                            startActivity(new Intent(MainActivity.this, UserUploadActivity.class));

                        }

                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                        }
                    });
            // The shown flag is saved only after showFor returns, so an exception before it leaves
            // the tooltip to be tried again the next time the menu is created.
            storage.setTooltipDpUploadShown();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives the header and the status bar strip the same rounded gradient. The header is made
     * twice the action bar height.
     */
    private void setupTopView() {
        View topView = findViewById(R.id.layoutTopViewHolder);
        topView.setBackground(AppUtils.createRoundedGradientDrawable(this, 0));
        topView.getLayoutParams().height = getActionBarSize()*2;

        View statusBarBg = findViewById(R.id.statusBarBg);
        statusBarBg.setBackground(AppUtils.createRoundedGradientDrawable(this, 0));

        // Before Lollipop the status bar strip is hidden; from Lollipop on it is sized to the
        // status bar height.
        if (!AppUtils.isLollipopOrLater()) {
            statusBarBg.setVisibility(View.GONE);
        } else {
           statusBarBg.getLayoutParams().height = getStatusBarHeight();
        }
    }



    /**
     * Needs pager and bottomBar already assigned, which onCreate does before calling it.
     */
    private void setupTabs() {
        setupToolbar("Awesome DP");
        setupSearchView();

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With four pages and an offscreen limit of 4, every page is within the limit of any
        // other, so all four fragments stay alive.
        pager.setOffscreenPageLimit(4);


        // The app opens on the category tab, which is page 0.
        bottomBar.selectTabWithId(R.id.bb_menu_category);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // onPageSelected sets currentTab before it selects the matching tab, so if that
                // selection reports back here the check returns early and the pager is not moved
                // again.
                if (currentTab == tabId) return;
                // Tab ids map to page positions as category 0, all 1, popular 2 and likes 3, the
                // same order getItem builds them in.
                switch (tabId) {
                    case R.id.bb_menu_all:
                        pager.setCurrentItem(1);
                        break;
                    case R.id.bb_menu_popular:
                        pager.setCurrentItem(2);
                        break;
                    case R.id.bb_menu_likes:
                        pager.setCurrentItem(3);
                        break;
                    case R.id.bb_menu_category:
                        pager.setCurrentItem(0);
                        break;
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            // Keeps currentTab and the bottom bar in step with the page, then calls refresh on
            // that page's fragment. Every page fragment must implement RefreshListener, or the
            // cast fails.
            @Override
            public void onPageSelected(int position) {
                hideFab();
                if (position == 0) {
                    currentTab = R.id.bb_menu_category;
                    bottomBar.selectTabAtPosition(0,true);
                } else if (position == 1) {
                    currentTab = R.id.bb_menu_all;
                    bottomBar.selectTabAtPosition(1,true);
                } else if (position == 2) {
                    currentTab = R.id.bb_menu_popular;
                    bottomBar.selectTabAtPosition(2,true);
                } else if (position == 3) {
                    currentTab = R.id.bb_menu_likes;
                    bottomBar.selectTabAtPosition(3,true);
                }
                // instantiateItem returns the fragment already added for this position, or creates
                // it if none exists yet.
                RefreshListener fragment = (RefreshListener) pagerAdapter.instantiateItem(pager, position);
                if (fragment != null){
                     fragment.refresh();
                }
            }
        });
    }


    /**
     * Pages 1 to 3 share the FragmentListing class and differ only in the argument passed to
     * newInstance; any other position gets null.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentCategory();
                case 1:
                    return FragmentListing.newInstance(0);
                case 2:
                    return FragmentListing.newInstance(1);
                case 3:
                    return FragmentListing.newInstance(2);
            }
            return null;
        }
    }


    /**
     * Places a transparent overlay below the toolbar, shown while the search view is open and
     * hidden when it closes; tapping it closes the search.
     */
    private void setupSearchView() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);

        searchOverlay = findViewById(R.id.transparentSearchOverlay);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchOverlay.getLayoutParams();
        // The top margin equals the toolbar content height, so the overlay starts just below the
        // toolbar.
        params.setMargins(0, getToolbarContentHeight(), 0, 0);


        searchView.setBackIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.back_arrow));
        searchView.setCloseIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.close));
        searchView.setHintTextColor(Color.LTGRAY);
        searchView.setVoiceSearch(false);
        searchView.setOnVoiceClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                searchOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewClosed() {
                searchOverlay.setVisibility(View.GONE);
            }
        });

        searchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchView.isSearchOpen()) {
                    searchView.closeSearch();
                }
            }
        });

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query and a one-character query each show a toast and do nothing else.
                // For example, "a" is rejected and "ab" opens SearchResult.
                if (query.equals("")) {
                    showToast("Please enter search text");
                    return false;
                } else if (query.length() < 2) {
                    showToast("Search string should be greater then two character");
                    return false;
                }
                // The query is passed to SearchResult under the "search_string" extra.
                Intent i = new Intent(MainActivity.this, SearchResult.class);
                i.putExtra("search_string", query);
                MainActivity.this.startActivity(i);

                // Closing and clearing the query means the search view is closed and empty when
                // the user comes back.
                searchView.closeSearch();
                searchView.setQuery("", false);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }
    /**
     * fabShown records which of hideFab and showFab ran last. Each one acts only when the flag
     * shows the other ran, so repeated calls are no-ops. hideFab runs on every page change.
     */
    public void hideFab(){
        if(fab!=null && fabShown){
            fab.hide();
            fabShown=false;
        }
    }
    public void showFab(){
        if(fab!=null && !fabShown){
            fab.show();
            fabShown=true;
        }
    }
    /**
     * Forwards reentry to the current page's fragment, found by the same tag lookup as the shared
     * element callback, with the same FragmentListing cast.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        Fragment fragment = getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + pager.getId() + ":"
                        + pager.getCurrentItem());
        if (fragment != null){
            ((FragmentListing)fragment).onActivityReenter(resultCode, data);
        }
    }




    /**
     * Posts the delayed "press again" toast; onBackPressed removes it from this handler on the
     * second press.
     */
    Handler handler =  new Handler();
    /**
     * True for two seconds after a first back press, while a second press exits.
     */
    private boolean backPressedOnce = false;
    Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            showToast("Press again to exit");
        }
    };

    /**
     * With search open, back only closes it. Otherwise the first press sets the flag, schedules
     * the toast after 300 ms and clears the flag after 2000 ms; a second press while the flag is
     * set exits. Presses at 0 and 200 ms exit with the pending toast removed; presses at 0 and
     * 1500 ms show the toast at 300 ms and then exit; a press at 2500 ms counts as a first press
     * again.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            if (backPressedOnce) {
                handler.removeCallbacks(exitRunnable);
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                handler.postDelayed(exitRunnable, 300);
                // The reset runs on a separate Handler, so removeCallbacks on handler removes only
                // the toast and never this reset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }

    }









    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_2);
        // Registered here and unregistered in onDestroy.
        EventBus.register(this);
        setupTopView();

        loadNativeAd();

        // The exit shared element callback is set only on Lollipop and later.
        if (AppUtils.isLollipopOrLater())
            setExitSharedElementCallback(sharedElementCallback);

        bottomBar = (BottomBar)findViewById(R.id.bottomBar);
        pager = (ViewPager) findViewById(R.id.pagerHome);

        // The fab starts GONE, and fabShown starts false.
        fab = (FloatingActionButton) findViewById(R.id.fabGoToTop);
        fab.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fab calls scrollToTop on the current page's fragment.
                RefreshListener fragment = (RefreshListener) pagerAdapter.instantiateItem(pager,  pager.getCurrentItem());
                if (fragment != null){
                    fragment.scrollToTop();
                }
            }
        });

        // Runs last because it wires the pager, bottom bar and fab found above.
        setupTabs();
    }



    /**
     * Attaches the search view to the search menu item, which relies on searchView having been set
     * by setupSearchView.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.app_bar_search);
        searchView.setMenuItem(item);

        // Waits 100 ms before showing the tooltip so that the upload item's view exists for
        // findViewById.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showUploadTapTarget(findViewById(R.id.menu_upload));
            }
        }, 100);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        // Clears two static values, AppUtils.adCounter and UserUploadActivity.isActive, when this
        // activity is destroyed.
        AppUtils.adCounter = 0; UserUploadActivity.isActive =false;
    }

    /**
     * Each menu item opens its screen or action, and every item, handled or not, is still passed
     * on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.menu_setting) {
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_upload) {
            intent = new Intent(this, UserUploadActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menuShareApp) {
            AppUtils.shareText(this);
        } else if (item.getItemId() == R.id.menuRateApp) {
            AppUtils.rateApp(this);
        } else if (item.getItemId() == R.id.menu_more_apps) {
            AppUtils.openDeveloperPage(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
