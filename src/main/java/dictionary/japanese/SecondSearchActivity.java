/*
 * Shows a dictionary search screen that fills a list from a database helper and rotates banner and
 * full-screen ads. onCreateView sets things up in a fixed order: open the database, read memory
 * and preferences, build the ad views, bind the widgets, then run an initial query. Each query,
 * whether from typing, submitting, the search button or the favourite and history boxes, goes
 * through getDataFromDatabase, which swaps in a new adapter. onResume advances a shared ad counter
 * that alternates the two banners and, every sixteenth resume, shows a full-screen ad.
 */
package dictionary.japanese;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class SecondSearchActivity extends Fragment {

    /**
     * Opened in getDatabase and closed in onDestroy; it is both the query source and handed to
     * each adapter.
     */
    private SecondDataBaseHelper myDbHelper;
    private RecyclerView rvSearch;
    private CheckBox cbFavorite, cbHistory;
    private SearchView svSearch;
    /**
     * Loaded from preferences in getData and passed unchanged to every query.
     */
    private int search_option;
    private AdView mAdView, mAdView1, mHouseAds;
    private TableRow tr_ads;
    private InterstitialAd mInterstitialAd, mHouseInterstitialAd;
    private int ads_counter = 0; // count the times for ads pop-up
    private AdRequest adRequest;
    /**
     * Chooses which of the two banner views onResume loads; it flips after each resume so they
     * alternate.
     */
    private boolean AdSizeCheck;
    /**
     * Host activity captured in onAttach and used as the Context for ads, services, preferences
     * and adapters, so it must be set before onCreateView runs.
     */
    private Activity mActivity ;
    /**
     * Both this and ad_display come from preferences in getData and are only forwarded to the
     * adapter.
     */
    private int ad_scrolling_gap;
    private boolean quick_search, ad_display;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Pauses each ad view that exists so it stops its work while the fragment is not visible.
        if (mAdView != null) {
            mAdView.pause();
        }
        if (mAdView1 != null) {
            mAdView1.pause();
        }
        if (mHouseAds != null) {
            mHouseAds.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        svSearch.clearFocus();
        // The counter is reset to 0 in adViewRequest, so the first resume after the view is
        // created sees 1 and loads mAdView, because AdSizeCheck starts as true.
        ads_counter++;

        if (mAdView != null) {
            mAdView.resume();
        }
        if (mAdView1 != null) {
            mAdView1.resume();
        }

        if (mHouseAds != null ){
            mHouseAds.resume();
        }

        // The interstitial is requested one resume early so that it has time to load before resume
        // 16 tries to show it.
        if ( ads_counter == 15){
            if (mInterstitialAd != null) {
                mInterstitialAd.loadAd(adRequest);
            }
        }else {
            // This branch also runs on resume 16, so a banner load is requested there before the
            // views are cleared; its onAdLoaded later puts it back in the row.
            if (AdSizeCheck) {
                if (mAdView != null) {
                    mAdView.loadAd(adRequest);
                }
            } else {
                if (mAdView1 != null) {
                    mAdView1.loadAd(adRequest);
                }
            }
        }

        // Clears the banner row, restarts the 16-resume cycle and shows the main interstitial if
        // loaded, otherwise the house one; if neither has loaded, nothing is shown.
        if (ads_counter == 16) {
            tr_ads.removeView(mAdView1);
            tr_ads.removeView(mAdView);
            tr_ads.removeView(mHouseAds);
            ads_counter = 0;
            // IllegalStateException from show() is caught and ignored, so a failed display does
            // not crash the resume.
            if (mInterstitialAd.isLoaded()) {
                try {
                    mInterstitialAd.show();
                } catch (IllegalStateException e) {
                }
            }else if (mHouseInterstitialAd.isLoaded()) {
                try {
                    mHouseInterstitialAd.show();
                } catch (IllegalStateException e) {
                }
            }
        }
        // Example: resumes 1, 2, 3 load mAdView, mAdView1, mAdView in turn.
        AdSizeCheck = !AdSizeCheck;
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mAdView1 != null) {
            mAdView1.destroy();
        }
        if (mHouseAds != null) {
            mHouseAds.destroy();
        }
        // The database helper is closed together with the fragment, after the ad views are
        // released.
        myDbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
           // mActivity stays null if the context is not an Activity.
           mActivity = (Activity) context;
        }
    }

    static SecondSearchActivity newInstance(){
        return new SecondSearchActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_second_search, container, false);

        // The database must open first because the query at the end of this method uses
        // myDbHelper.
        getDatabase();
        checkQuickSearch();
        // Preferences must be read before any query, because search_option, ad_scrolling_gap and
        // ad_display go into every adapter.
        getData();
        adViewSmallBanner();
        adViewSmartBanner();
        adViewHouseBanner();
        adInterstitial();
        adInterstitialHouse();
        // Sets tr_ads and adRequest; the ad listeners above use them only when they fire, so
        // building the ads before this call is fine.
        adViewRequest(v);
        searchViewText(v);
        searchRecyclerView(v);
        favoriteWords(v);
        searchHistory(v);
        // The recycler view must be bound before this first query, because the query sets its
        // adapter.
        getDataFromDatabase(getResources().getString(R.string.string_start_app_second), false, false);
        return v;
    }

    private void adViewRequest(View v) {
        // Resets the ad rotation each time the view is created, so a rebuilt view starts a new
        // 16-resume cycle.
        ads_counter = 0;
        AdSizeCheck = true;
        adRequest = new AdRequest.Builder().build();
        tr_ads = v.findViewById(R.id.tr_ads);
    }

    private void adViewSmallBanner() {
        mAdView = new AdView(mActivity);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // A loaded small banner takes the whole row; a failed one falls back to the house banner.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                tr_ads.removeView(mAdView);
                tr_ads.removeView(mAdView1);
                tr_ads.removeView(mHouseAds);
                // Emptying the row and adding only this view leaves at most one banner on screen,
                // whichever loaded last.
                tr_ads.removeAllViews();
                tr_ads.addView(mAdView);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A failed main banner falls back to the house banner unit with the same request.
                mHouseAds.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    private void adViewSmartBanner() {
        mAdView1 = new AdView(mActivity);
        // Set up exactly like mAdView, with the same size and unit ID; onResume alternates between
        // the two.
        mAdView1.setAdSize(AdSize.BANNER);
        mAdView1.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mAdView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                tr_ads.removeView(mAdView);
                tr_ads.removeView(mHouseAds);
                tr_ads.removeView(mAdView1);
                tr_ads.removeAllViews();
                tr_ads.addView(mAdView1);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                mHouseAds.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    private void adViewHouseBanner(){

        mHouseAds = new AdView(mActivity);
        mHouseAds.setAdSize(AdSize.BANNER);
        // House banner with its own unit ID; it is loaded only as the fallback from the two main
        // banners, and a failure here is not handled.
        mHouseAds.setAdUnitId(getString(R.string.house_banner_ad_unit_id));
        mHouseAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                tr_ads.removeView(mHouseAds);
                tr_ads.removeView(mAdView);
                tr_ads.removeView(mAdView1);
                tr_ads.removeAllViews();
                tr_ads.addView(mHouseAds);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    private void adInterstitial() {
        mInterstitialAd = new InterstitialAd(mActivity);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
              // A failed main interstitial triggers the house interstitial load, so resume 16 has
              // something to fall back to.
              mHouseInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    private void adInterstitialHouse() {

        mHouseInterstitialAd = new InterstitialAd(mActivity);
        // set the ad unit ID
        mHouseInterstitialAd.setAdUnitId(getString(R.string.house_Interstitial_ad_unit_id));
        mHouseInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    /**
     * Turns off search-as-you-type on devices low on free memory; submit and the search button
     * still query.
     */
    private void checkQuickSearch(){
    // check memory of Ram
        quick_search = true ;
        try {
            long  availableMegs = 0;
            ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            // availMem is in bytes; dividing by 1048576 gives whole mebibytes, so 400 MiB free
            // gives 400, which is below 500 and disables quick search.
            availableMegs = memoryInfo.availMem / 1048576L;
            if(availableMegs < 500) {
                quick_search = false ;

            }
        }catch (NullPointerException ignored){
            // If a null reference occurs while reading memory, quick search stays on.
            quick_search = true;
        }
    }

    private void getDatabase() {
        // Closes any earlier helper so that opening a new one does not leave it open.
        if (myDbHelper != null) {
            myDbHelper.close();
        }
        myDbHelper = new SecondDataBaseHelper(mActivity);
        // Prepares the database before any query through getAllData.
        myDbHelper.createDataBase();
    }

    private void getDataFromDatabase(String word, boolean is_favorite, boolean is_history) {
        // Each call builds a new adapter from a fresh result set, replacing the whole list instead
        // of updating it; the flags pick favourites or history instead of a word match.
        SecondRecyclerAdpater adapter = new SecondRecyclerAdpater(mActivity, myDbHelper.getAllData(word, search_option, is_favorite, is_history), myDbHelper,
                ad_scrolling_gap, ad_display);
        rvSearch.setAdapter(adapter);
    }

    private void searchViewText(View v) {
        // Search View
        svSearch = v.findViewById(R.id.svSearch);
        // Turns off keyboard suggestions for the query field.
        svSearch.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        svSearch.setIconifiedByDefault(false);
        svSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus, for example through clearFocus in onResume, hides the keyboard.
                if (!hasFocus) {
                    hideKeyBoard();
                }

            }
        });
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                getDataFromDatabase(s.trim(), false, false);

                // Returning false leaves the SearchView's own default handling in place after the
                // query runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Typing leaves favourite and history mode, so the list shows word matches again.
                if (cbFavorite.isChecked()) {
                    cbFavorite.setChecked(false);
                }
                if (cbHistory.isChecked()) {
                    cbHistory.setChecked(false);
                }

                // With quick search off, typing only resets the boxes and the list refreshes on
                // submit or on the button.
                if (quick_search) {
                    getDataFromDatabase(s.trim(), false, false);
                }
                return false;
            }
        });
        // get a reference to the search button and set a click listener
        Button searchButton = v.findViewById(R.id.btSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Trimmed like the listener queries, so leading or trailing spaces do not change
                // the match.
                String sub = svSearch.getQuery().toString().trim(); // get the search word from the search view
                getDataFromDatabase(sub, false, false);
                hideKeyBoard();
            }
        });
    }

    private void searchRecyclerView(View v) {
        rvSearch = v.findViewById(R.id.rvSearch);
        rvSearch.setHasFixedSize(true);
        rvSearch.setLayoutManager(new LinearLayoutManager(mActivity));
        rvSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard as soon as the user starts dragging the list, not on flings
                // or settling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyBoard();
                }
            }
        });
    }

    private void favoriteWords(View v) {
        // Show Favourite Words
        cbFavorite = v.findViewById(R.id.cbFavorite);
        cbFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyBoard();
                // Unchecking the other box keeps favourites and history mutually exclusive.
                cbHistory.setChecked(false);
                // An empty word with the favourite flag lists favourites; unchecking the box sends
                // empty with both flags false.
                getDataFromDatabase("", cbFavorite.isChecked(), false);
            }
        });
    }

    private void searchHistory(View v) {
        // Show Search History
        cbHistory = v.findViewById(R.id.cbHistory);
        cbHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyBoard();
                cbFavorite.setChecked(false);
                // Same as favourites: an empty word with the history flag, or both flags false
                // once unchecked.
                getDataFromDatabase("", false, cbHistory.isChecked());
            }
        });
    }

    private void getData(){
        // The same "DataFile" preferences file that SoundActivity writes its sound settings to.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("DataFile", Context.MODE_PRIVATE);
        search_option = sharedPreferences.getInt("search_option",1);
        try {
            // The gap is stored as a string; an unparsable value falls back to the resource
            // default, which must itself be a valid integer.
            ad_scrolling_gap = Integer.parseInt(sharedPreferences.getString("ad_scrolling_gap", getString(R.string.ad_scrolling_gap)));
        } catch (NumberFormatException e) {
            ad_scrolling_gap = Integer.parseInt(getString(R.string.ad_scrolling_gap));
        }
        // Boolean.parseBoolean yields true only for "true" in any case; any other stored text
        // turns ads in the list off.
        ad_display = Boolean.parseBoolean(sharedPreferences.getString("ad_display", getString(R.string.ad_display)));
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hide the Software inputMethodManager from the screen
        if (imm != null) {
            // The search view's window token is used because it is the field that holds the
            // keyboard focus.
            imm.hideSoftInputFromWindow(svSearch.getWindowToken(), 0);
        }
    }
}
