/*
 * Hosts the app's main screen: a bottom navigation bar swaps search and menu fragments into one
 * frame, and a share button sends a store link. On creation it first reads cached notice and
 * update settings from the DataFile preferences and may show MessageActivity dialogs. It then sets
 * up two interstitial ads, the navigation listener and the first search fragment, and starts
 * DownloadIntentService. The regular ad, the house ad and adRequest are shared by the navigation
 * listener and the ad callbacks: the sixteenth navigation tap of each cycle tries to show an ad
 * that the fifteenth tap requested, falling back to the house ad, which is loaded only after the
 * regular one fails to load.
 */
package dictionary.japanese;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainActivity extends AppCompatActivity {
    /**
     * Regular interstitial; it is loaded only on the fifteenth navigation tap of each cycle, never
     * in onCreate.
     */
    private InterstitialAd mInterstitialAd;
	/**
	 * Fallback interstitial, loaded only from the regular ad's onAdFailedToLoad, so it can be
	 * ready only after a failed regular load.
	 */
	private InterstitialAd mHouseInterstitialAd;
    private AdRequest adRequest;
    /**
     * Counts navigation selections within the current ad cycle; it lives only in this instance, so
     * recreating the activity restarts it at 0.
     */
    int ads_counter=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        // Reads the cached notice and update settings and may show up to two dialogs before any
        // screen content is set up.
        getData();
        // The initialization callback is empty; ads are requested later, and only through the
        // navigation counter.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //Interstitial Ads
        adInterstitial();
		
        //Interstitial House Ads
        adHouseInterstitial();

        // Create an ad request.
        adRequest = new AdRequest.Builder().build();

        share();
        BottomNavigationView navigation = this.findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Every item, including an unknown id through the default branch, replaces the
                    // frame content with a new fragment instance.
                    Fragment fragment;
                    switch (item.getItemId()) {
                        case R.id.navigation_first_search:
                            fragment = FirstSearchActivity.newInstance();
                            break;
                        case R.id.navigation_second_search:
                            fragment = SecondSearchActivity.newInstance();
                            break;
                        case R.id.navigation_more:
                            fragment = MenuActivity.newInstance();
                            break;
                        default:
                            fragment = FirstSearchActivity.newInstance();
                            break;
                        }
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_layout, fragment);
                        // commitAllowingStateLoss does not throw if the activity state is already
                        // saved, but in that case this replacement may be lost when the state is
                        // restored.
                        transaction.commitAllowingStateLoss();
                        // Example: taps 1 to 14 only swap fragments; tap 15 requests the regular
                        // ad; tap 16 resets the counter to 0 and shows whichever ad is loaded,
                        // regular first. If neither is loaded by tap 16, nothing is shown and a
                        // new 16-tap cycle starts.
                        ads_counter++;
						if (ads_counter==15){
                            mInterstitialAd.loadAd(adRequest);
                        }
                        if (ads_counter==16) {
                            ads_counter=0;
                            if (mInterstitialAd.isLoaded()) {
                                // Any IllegalStateException from show() is dropped, so the tap
                                // still completes the navigation.
                                try {
                                    mInterstitialAd.show();
                                } catch (IllegalStateException ignored) {}
                            }
                            else if (mHouseInterstitialAd.isLoaded()){
                                try {
                                    mHouseInterstitialAd.show();
                                } catch (IllegalStateException ignored) {}
                            }
                        }
						// Returning true marks the tapped item as selected in the bar.
						return true;
                    }
            });
        // Initial content: this runs on every onCreate, including recreation, and replaces
        // whatever is in frame_layout with the first search screen; a plain commit does not throw
        // here because onCreate runs before the state is saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, new FirstSearchActivity());
        transaction.commit();
        // From Android O the platform limits starting services from the background, so from that
        // level the work goes through enqueueWork instead of startService.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, DownloadIntentService.class));
        }else{
            DownloadIntentService.enqueueWork(this, new Intent(this, DownloadIntentService.class));
        }
    }

    /**
     * Wires the share button to a plain-text ACTION_SEND whose text holds this app's store page,
     * built from the package name, plus a download page link; the system chooser lets the user
     * pick the target app.
     */
    private void share(){
        FloatingActionButton fabShare=this.findViewById(R.id.fabShare);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Hey, check out very useful and Free app at: \n " +
						Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
						+ "  \n \n  " + Uri.parse("https://www.dictionary-publisher.example/download_mobile_phones.php"));
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Select:"));
            }
        });
    }

    /**
     * Creates the regular interstitial with its unit id from resources; only the failure callback
     * has logic. That callback reads adRequest when it fires, and by then adRequest has been
     * built, because loads start only from navigation taps.
     */
    private void adInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Fall back to the house ad when the regular ad fails.
                mHouseInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
            }
        });
    }
	
	/**
	 * Creates the fallback interstitial; its callbacks do nothing, so a failed house load is not
	 * retried until the regular ad fails again.
	 */
	private void adHouseInterstitial(){
        mHouseInterstitialAd = new InterstitialAd(this);
        mHouseInterstitialAd.setAdUnitId(getString(R.string.house_Interstitial_ad_unit_id));
        mHouseInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
            }
        });
    }

    /**
     * Reads the notice and update settings stored under DataFile, using built-in string resources
     * as defaults for any missing key, then decides which of the two dialogs to show; both can
     * appear on the same launch.
     */
    private void getData(){
        SharedPreferences sharedPreferences=getSharedPreferences("DataFile", MODE_PRIVATE);

        String updateVersion = sharedPreferences.getString("update_version", getString(R.string.update_version));
        String updateTitle = sharedPreferences.getString("update_title", getString(R.string.update_title));
        String updateMessage = sharedPreferences.getString("update_message", getString(R.string.update_message));
        String isUpdateUrl = sharedPreferences.getString("is_update_url", getString(R.string.is_update_url));
        String updateUrl1 =sharedPreferences.getString("update_url1", getString(R.string.update_url1));
        String updateUrl2 =sharedPreferences.getString("update_url2", getString(R.string.update_url2));


        // Boolean.parseBoolean accepts only the text "true", ignoring case; any other text hides
        // the notice.
        boolean showMessage = Boolean.parseBoolean(sharedPreferences.getString("message_display", getString(R.string.message_display)));
        int messageId;
        try {
            // A stored id that is not an integer falls back to the built-in id.
            messageId = Integer.parseInt(sharedPreferences.getString("message_id", getString(R.string.message_id)));
        } catch (NumberFormatException ignored) {
            messageId = Integer.parseInt(getString(R.string.message_id));
        }
        String messageTitle = sharedPreferences.getString("message_title", getString(R.string.message_title));
        String messageMessage = sharedPreferences.getString("message_description", getString(R.string.message_description));
        String messageUrl1 = sharedPreferences.getString("message_url1", getString(R.string.message_url1));
        String messageUrl2 = sharedPreferences.getString("message_url2", getString(R.string.message_url2));

        // message_id_old is the id of the last notice that was fully handled, and message_id_count
        // is how many times the current notice has been shown; both start at 1.
        int messageIdOld = sharedPreferences.getInt("message_id_old", 1);
        int messageIdCount = sharedPreferences.getInt("message_id_count", 1);
        // Each newer notice is shown on two launches. Example with stored old 1, count 1 and
        // notice id 5: the first launch raises count to 2 and saves (1, 2). The second raises it
        // to 3, saves (1, 3), then, since 3 > 2, saves (5, 0). The third launch finds 5 not
        // greater than 5 and skips it. Both apply calls write the same keys in order, so the later
        // values win.
        if (showMessage && (messageId >messageIdOld)){
            messageIdCount ++;
            saveData(messageIdOld, messageIdCount);
            if (messageIdCount>2){
                saveData(messageId, 0);
            }
            MessageActivity.newInstance(false, getString(R.string.ok), getString(R.string.cancel),
                    messageTitle, messageMessage, messageUrl1, messageUrl2).show(getSupportFragmentManager(), "Message App");
        }

        try{
            // The stored update version and the built-in one are compared as decimals, so "2.1"
            // against "2.0" shows the update dialog; a value that is not a number skips the check
            // and shows no dialog.
            double updateVer = Double.parseDouble(updateVersion);
            double currentVer = Double.parseDouble(getString(R.string.update_version));
            if (updateVer>currentVer){
                // Unless the settings say to use their own links, both links point to this app's
                // store page: the market scheme first, and the web page as the fallback that
                // MessageActivity opens when no app handles the first.
                if (!Boolean.parseBoolean(isUpdateUrl)){
                    updateUrl1 = "market://details?id="+getPackageName();
                    updateUrl2 = "https://play.google.com/store/apps/details?id="+getPackageName();
                }
                MessageActivity.newInstance(false, getString(R.string.update), getString(R.string.not_now),
                        updateTitle, updateMessage, updateUrl1, updateUrl2).show(getSupportFragmentManager(), "Update App");
            }
        } catch (NumberFormatException ignored){
        }
    }

    /**
     * Overwrites both notice-tracking keys together; apply updates the values in memory at once
     * and writes them to disk asynchronously.
     */
    private void saveData(int messageOldID, int messageIDCount){
        SharedPreferences sharedPreferences = getSharedPreferences("DataFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("message_id_old", messageOldID);
        editor.putInt("message_id_count", messageIDCount);
        editor.apply();
    }
}
