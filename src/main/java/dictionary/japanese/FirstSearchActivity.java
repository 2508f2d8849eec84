/*
 * A search screen fragment that queries a FirstDataBaseHelper when the user types, submits, or
 * toggles the favorite and history checkboxes, and shows each result list through a new
 * FirstRecyclerAdpater in the RecyclerView. onCreateView wires everything in a fixed order: it
 * opens the database, reads memory and saved preferences, builds three banners and two
 * interstitials, finds the views, runs a first query and bumps the rating-prompt counter. The
 * banners share one TableRow and one AdRequest, and whichever banner loads last replaces the row's
 * contents. onResume runs a resume counter that alternates banner loads and shows an interstitial
 * on every 16th resume.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

@SuppressWarnings("deprecation")
public class FirstSearchActivity extends Fragment {
	/**
	 * Opened in getDatabase and closed in onDestroy; every query and every adapter share this one
	 * helper.
	 */
	private FirstDataBaseHelper myDbHelper;

	/**
	 * Set only in onAttach, and only when the context is an Activity; ad, preference, memory and
	 * keyboard calls all depend on it.
	 */
	private Activity mActivity;

	private SearchView svSearch;
	private RecyclerView rvSearch;
	private CheckBox cbFavorite, cbHistory;

	/**
	 * search_option comes from preferences (default 1) and goes to every query; ad_scrolling_gap
	 * is handed to every adapter.
	 */
	private int search_option, ad_scrolling_gap;
	/**
	 * quick_search decides whether each keystroke runs a query; ad_display is parsed from a
	 * preference string and passed to every adapter.
	 */
	private boolean quick_search, ad_display;

	private com.google.android.gms.ads.AdView mAdView, mAdView1, mHouseAds;
	private InterstitialAd mInterstitialAd, mHouseInterstitialAd;
	private AdRequest adRequest;
	/**
	 * Counts resumes since the last reset; onResume loads the interstitial at 15, then shows it
	 * and resets to 0 at 16.
	 */
	private int ads_counter = 0;
	/**
	 * Flipped at the end of every resume, so banner loads alternate between mAdView and mAdView1.
	 */
	private boolean AdSizeCheck;
	/**
	 * Row that ends up holding only the banner that loaded most recently.
	 */
	private TableRow tr_ads;
	/**
	 * Persisted rating-prompt counter, bumped once per view creation and wrapped from 601 back to
	 * 1.
	 */
	private int rateReview = 0;
	/**
	 * Only read from preferences here; when true, the prompt appears only at count 500.
	 */
	private boolean rateDone = false;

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
		// Pause the AdView.
		if (mAdView != null) mAdView.pause();
		if (mAdView1 != null) mAdView1.pause();
		if (mHouseAds != null) mHouseAds.pause();
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

        // When the field had focus, clearing it fires the focus listener, which hides the keyboard
        // on return to this screen.
        svSearch.clearFocus();

		ads_counter++;

		if (mAdView != null) mAdView.resume();
		if (mAdView1 != null) mAdView1.resume();
		if (mHouseAds != null) mHouseAds.resume();

		// Example: after adViewRequest resets the counter, resume 1 loads mAdView, resume 2 loads
		// mAdView1, and so on to 14; resume 15 loads only the interstitial; resume 16 loads
		// mAdView1 and then enters the block below.
		if (ads_counter == 15) {
			if (mInterstitialAd != null) mInterstitialAd.loadAd(adRequest);
		} else if (AdSizeCheck) {
			if (mAdView != null) mAdView.loadAd(adRequest);
		} else {
			if (mAdView1 != null) mAdView1.loadAd(adRequest);
		}

		// Empties the row and restarts the cycle at 0; the interstitial loaded at 15 is shown if
		// ready, otherwise the house interstitial, which is only loaded after the main one fails.
		if (ads_counter == 16) {
			tr_ads.removeView(mAdView1);
			tr_ads.removeView(mAdView);
			tr_ads.removeView(mHouseAds);
			ads_counter = 0;

			if (mInterstitialAd.isLoaded()) {
				// An IllegalStateException from show is swallowed so the rest of onResume still
				// runs.
				try {
					mInterstitialAd.show();
				} catch (IllegalStateException e) {}
			} else if (mHouseInterstitialAd.isLoaded()) {
				try {
					mHouseInterstitialAd.show();
				} catch (IllegalStateException e) {}
			}
		}
		// Odd resumes therefore see true and even resumes false.
		AdSizeCheck = !AdSizeCheck;
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (mAdView != null) mAdView.destroy();
		if (mAdView1 != null) mAdView1.destroy();
		if (mHouseAds != null) mHouseAds.destroy();

		// The helper is closed after the ad views are destroyed and before the fragment finishes
		// destruction.
		myDbHelper.close();
		super.onDestroy();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onAttach(Context context) {
		super.onAttach(context);
		// For a non-Activity context mActivity stays null.
		if (context instanceof Activity){
			mActivity = (Activity) context;
		}
	}

	static FirstSearchActivity newInstance() {
		return new FirstSearchActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_first_search, container, false);

		// getDatabase and getData must both run before the query at the end, since that query
		// needs the helper plus search_option, ad_scrolling_gap and ad_display.
		getDatabase();
		checkQuickSearch();
		getData();
		// The ad objects are built before adViewRequest, but their listeners only touch tr_ads and
		// adRequest after a load, and loads start only from onResume or those listeners.
		adViewSmallBanner();
		adViewSmartBanner();
		adViewHouseBanner();
		adInterstitial();
		adInterstitialHouse();
		adViewRequest(rootView);
		// svSearch, rvSearch, cbFavorite and cbHistory must all be found before the first query,
		// whose adapter is set on rvSearch.
		searchViewText(rootView);
		searchRecyclerView(rootView);
		favoriteWords(rootView);
		searchHistory(rootView);
		getDataFromDatabase(getResources().getString(R.string.string_start_app_first),false, false);

		// Runs once per view creation, so the rating counter counts screen builds, not resumes.
		rateApp();

		return rootView;
	}

	private void adViewRequest(View rootView) {
		// Resets the resume cycle and the banner alternation each time the view is built.
		ads_counter = 0;
		AdSizeCheck = true;
		adRequest = new AdRequest.Builder().build();
		tr_ads = rootView.findViewById(R.id.tr_ads);
	}

	private void adViewSmallBanner() {
		mAdView = new com.google.android.gms.ads.AdView(mActivity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		
		// On load the row is emptied and only this banner added; on failure the house banner is
		// requested instead.
		com.google.android.gms.ads.AdListener adLIstener = new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				tr_ads.removeView(mAdView);
				tr_ads.removeView(mAdView1);
				tr_ads.removeView(mHouseAds);
				tr_ads.removeAllViews();
				tr_ads.addView(mAdView);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				mHouseAds.loadAd(adRequest);
			}

			@Override
			public void onAdClosed() {
				
			}

			@Override
			public void onAdLeftApplication() {
				
			}

			@Override
			public void onAdOpened() {
				
			}
	    };
		
		mAdView.setAdListener(adLIstener);
	}

	private void adViewSmartBanner() {
		mAdView1 = new com.google.android.gms.ads.AdView(mActivity);
		// Same size and ad unit as mAdView; onResume loads the two in turn.
		mAdView1.setAdSize(AdSize.BANNER);
		mAdView1.setAdUnitId(getString(R.string.banner_ad_unit_id));
		com.google.android.gms.ads.AdListener adLIstener = new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				tr_ads.removeView(mAdView);
				tr_ads.removeView(mHouseAds);
				tr_ads.removeView(mAdView1);
				tr_ads.removeAllViews();
				tr_ads.addView(mAdView1);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				mHouseAds.loadAd(adRequest);
			}

			@Override
			public void onAdClosed() {
				
			}

			@Override
			public void onAdLeftApplication() {
				
			}

			@Override
			public void onAdOpened() {
				
			}
	    };
		
		mAdView1.setAdListener(adLIstener);
	}

	private void adViewHouseBanner() {
		mHouseAds = new com.google.android.gms.ads.AdView(mActivity);
		mHouseAds.setAdSize(AdSize.BANNER);
		mHouseAds.setAdUnitId(getString(R.string.house_banner_ad_unit_id));
		com.google.android.gms.ads.AdListener adLIstener = new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				tr_ads.removeView(mHouseAds);
				tr_ads.removeView(mAdView);
				tr_ads.removeView(mAdView1);
				tr_ads.removeAllViews();
				tr_ads.addView(mHouseAds);
			}

			// House banner failures have no further fallback, so the row keeps what it already
			// holds.
			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				
			}

			@Override
			public void onAdClosed() {
				
			}

			@Override
			public void onAdLeftApplication() {
				
			}

			@Override
			public void onAdOpened() {
				
			}
	    };
		
		mHouseAds.setAdListener(adLIstener);
	}

	private void adInterstitial() {
		mInterstitialAd = new InterstitialAd(mActivity);
		mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ad_unit_id));
		com.google.android.gms.ads.AdListener adLIstener = new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				// Falls back to the house interstitial, which onResume shows when the main one is
				// not loaded.
				mHouseInterstitialAd.loadAd(adRequest);
			}

			@Override
			public void onAdClosed() {
				
			}

			@Override
			public void onAdLeftApplication() {
				
			}

			@Override
			public void onAdOpened() {
				
			}
	    };
		
		mInterstitialAd.setAdListener(adLIstener);
	}

	private void adInterstitialHouse() {
		mHouseInterstitialAd = new InterstitialAd(mActivity);
		mHouseInterstitialAd.setAdUnitId(getString(R.string.house_Interstitial_ad_unit_id));
		com.google.android.gms.ads.AdListener adLIstener = new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {

			}

			@Override
			public void onAdClosed() {
				
			}

			@Override
			public void onAdLeftApplication() {
				
			}

			@Override
			public void onAdOpened() {
				
			}
	    };
		
		mHouseInterstitialAd.setAdListener(adLIstener);
	}

	private void checkQuickSearch() {
		// Quick search is turned off when less than 500 MB of memory is available
		quick_search = true;
		// availMem is in bytes and 1048576 bytes is one MiB; for example 629145600 bytes gives 600
		// and keeps quick search, while 314572800 gives 300 and turns it off.
		try {
			ActivityManager activityManager = (ActivityManager) mActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			// If the service is null, availMem stays at its default of 0, so quick search is
			// turned off.
			if (activityManager != null) {
				activityManager.getMemoryInfo(memoryInfo);
			}
			long availableMegs = memoryInfo.availMem / 1048576L;

			if (availableMegs < 500) {
				quick_search = false;
			}
		} catch (NullPointerException e) {
			// A NullPointerException, such as from a null mActivity, leaves quick search on.
			quick_search = true;
		}

	}

	private void getDatabase() {
		// Closes any earlier helper so rebuilding the view does not leave the old one open.
		if (myDbHelper != null) myDbHelper.close();
		myDbHelper = new FirstDataBaseHelper(mActivity);
		myDbHelper.createDataBase();
	}

	private void getDataFromDatabase(String newText, boolean getFavoriteData, boolean getHistoryData) {
        // A new adapter is built for every query, while the same helper is reused.
        FirstRecyclerAdpater adpater = new FirstRecyclerAdpater(mActivity, myDbHelper.getAllData(newText, search_option, getFavoriteData, getHistoryData), myDbHelper, ad_scrolling_gap, ad_display);
		rvSearch.setAdapter(adpater);
	}

	private void searchViewText(final View rootView) {
		svSearch = rootView.findViewById(R.id.svSearch);
		svSearch.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		svSearch.setIconifiedByDefault(false);

		svSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					hideKeyBoard();
				}
			}
		});

		svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				// Submit always queries, even when quick search is off; returning false leaves
				// SearchView's default handling in place.
				getDataFromDatabase(query.trim(), false, false);
				return false;
			}

			public boolean onQueryTextChange(String newText) {
				// Typing clears both filters; setChecked does not fire the click listeners, so no
				// extra filter query runs.
				if(cbFavorite.isChecked()){
					cbFavorite.setChecked(false);
				}

				if(cbHistory.isChecked()){
					cbHistory.setChecked(false);
				}

				// With quick search off, only submit or the button runs a query.
				if (quick_search) {
					getDataFromDatabase(newText.trim(), false, false);
				}
				return false;
			}
		});

		Button btSearch = rootView.findViewById(R.id.btSearch);
		btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataFromDatabase(svSearch.getQuery().toString().trim(), false, false);
				hideKeyBoard();
			}
		});
	}

	private void searchRecyclerView(View rootView) {
		rvSearch = rootView.findViewById(R.id.rvSearch);
		rvSearch.setHasFixedSize(true);
		rvSearch.setLayoutManager(new LinearLayoutManager(mActivity));
		rvSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Hides the keyboard as soon as the user starts dragging the list.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
					hideKeyBoard();
				}
			}
		});
	}

	private void favoriteWords(View rootView) {
		cbFavorite = rootView.findViewById(R.id.cbFavorite);
		cbFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				// Only one filter stays on; isChecked already holds the new state, so unchecking
				// reruns an empty-text query with no filter.
				cbHistory.setChecked(false);
				getDataFromDatabase("", cbFavorite.isChecked(), false);
			}
		});
	}

	private void searchHistory(View rootView) {
		cbHistory = rootView.findViewById(R.id.cbHistory);
		cbHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				// Mirrors the favorite checkbox: clears it, then queries history with empty text.
				cbFavorite.setChecked(false);
				getDataFromDatabase("", false, cbHistory.isChecked());
			}
		});
	}
	
    private void rateApp() {
        // Trace without rating: the prompt shows at 20, 200, 400 and 600; the next call goes from
        // 601 to 1. With rateDone it shows only at 500.
        rateReview ++;
        if (rateReview > 600) rateReview = 1;
        // The count is saved before the prompt is shown.
        saveData();
        if(rateDone && rateReview == 500) {
        	rateShow();
        } else if(!rateDone && (rateReview == 20 || rateReview % 200 == 0)){
        	rateShow();
        }
    }

    private void rateShow() {
        // If the fragment is no longer attached to an activity, no prompt is shown.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            MessageActivity messageActivity = MessageActivity.newInstance(true,
                    getString(R.string.rate_it_now),
                    getString(R.string.remind_me_later),
                    getString(R.string.rate_app_title),
                    getString(R.string.rate_app_message),
                    "market://details?id=" + getActivity().getPackageName(),
                    "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            messageActivity.show(fm, "Rate App");
        }
    }

   
    private void getData(){
    	SharedPreferences preferences = mActivity.getSharedPreferences("DataFile", Context.MODE_PRIVATE);
    	search_option = preferences.getInt("search_option", 1);
    	rateReview = preferences.getInt("rateReview", 1);
    	rateDone = preferences.getBoolean("rateDone", false);
    	try {
    		// The gap is stored as a string; a non-numeric value falls back to the resource
    		// default.
    		ad_scrolling_gap = Integer.parseInt(preferences.getString("ad_scrolling_gap", getString(R.string.ad_scrolling_gap)));
    	} catch (NumberFormatException e) {
    		ad_scrolling_gap = Integer.parseInt(getString(R.string.ad_scrolling_gap));
    	}
    	// Only the string "true", ignoring case, turns ads on; any other value gives false.
    	ad_display = Boolean.parseBoolean(preferences.getString("ad_display", getString(R.string.ad_display)));
    }
    
    private void saveData(){
    	SharedPreferences preferences = mActivity.getSharedPreferences("DataFile", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	// Only rateReview is written; apply saves it in the background.
    	editor.putInt("rateReview", rateReview);
    	editor.apply();
    }

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            // Uses svSearch's window token, so searchViewText must already have run.
            imm.hideSoftInputFromWindow(svSearch.getWindowToken(), 0);
        }
	}
}
