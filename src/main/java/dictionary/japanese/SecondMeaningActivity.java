/*
 * Shows one dictionary entry from the second meaning database and lets the user hear, stop or
 * share it. onCreate reads the id and word from the launching intent, looks the row up through
 * SecondDataBaseHelperM, then turns the stored HTML meaning into a displayed text, a comma-joined
 * string for speech and a line-broken string for sharing. One TextToSpeech engine serves all speak
 * buttons; setParameters applies its locale, pitch and rate when onInit reports success and again
 * on each later resume. Two banners share one table row, and the house banner loads only when the
 * primary one fails.
 */
package dictionary.japanese;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Locale;

public class SecondMeaningActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private Button btSpeakUS, btSpeakUK, btSpeakSecond, btSpeakStop;
    private TextToSpeech tts;
    /**
     * meaningAll is what the US and UK buttons speak, meaningShare is what the share button sends,
     * and word is what the second-language button speaks.
     */
    private String meaning, meaningAll, word, meaningShare;
    private float pitch = 1.0f, speechRate = 1.0f;
    /**
     * Stays false until the first onResume, so that resume leaves setParameters to onInit while
     * the engine may still be starting.
     */
    private boolean createFirst = false;

    private int id;
    SecondDataBaseHelperM myDbHelperM;
    private AdView mAdView, mHouseAds;
    private AdRequest adRequest;
    private TableRow tr_ads;

    @Override
    public void onStart() {
        super.onStart(); // Always call the superclass method first
    }

    @Override
    public void onRestart() {
        super.onRestart(); // Always call the superclass method first
    }

    @Override
    public void onStop() {
        super.onStop(); // Always call the superclass method first
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses both banners and cuts off any speech in progress, so neither goes on while the
        // activity is hidden.
        mAdView.pause();
        mHouseAds.pause();
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads pitch and rate on every resume, so values saved while this activity was in the
        // background take effect when it returns.
        getData();
        // On the first resume the engine may not be ready yet, so onInit applies the parameters;
        // later resumes push the reloaded pitch and rate to the engine here.
        if (createFirst) {
            setParameters();
        } else {
            createFirst = true;
        }
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        mAdView.destroy();
        mHouseAds.destroy();
        myDbHelperM.close(); // Closing connection
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_meaning);

        createFirst = false;
        // Buttons are looked up before the engine is created because onInit, which may fire soon
        // after, changes their visibility and text.
        buttonsInitialize();
        createTTS();
        dataIntent();
        // Both ad views are built here, but their first request is only sent in onResume, after
        // adViewRequest has set adRequest and tr_ads.
        adViewSmallBanner();
        adViewHouseBanner();
        adViewRequest();
        // Fills word and meaning for showData, which in turn fills meaningAll and meaningShare
        // that the speak and share buttons read when clicked.
        getDatabase();
        showData();
        speakWordUS();
        speakWordUK();
        speakSecond();
        speakStop();
        share();
    }

    private void adViewRequest() {
        adRequest = new AdRequest.Builder().build();
        // The listeners empty this row before adding their banner, so after a load it holds only
        // that banner.
        tr_ads = findViewById(R.id.tr_ads);
    }

    private void adViewSmallBanner() {
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Fall back to the house banner
                mHouseAds.loadAd(adRequest);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLoaded() {
                tr_ads.removeAllViews();
                tr_ads.addView(mAdView);
            }
        });
    }

    private void adViewHouseBanner() {
        mHouseAds = new AdView(this);
        mHouseAds.setAdSize(AdSize.BANNER);
        mHouseAds.setAdUnitId(getString(R.string.house_banner_ad_unit_id));

        mHouseAds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLoaded() {
                tr_ads.removeAllViews();
                tr_ads.addView(mHouseAds);
            }
        });
    }

    private void createTTS() {
        tts = new TextToSpeech(this, this);
    }

    private void buttonsInitialize() {
        btSpeakStop = findViewById(R.id.btSpeakStop);
        btSpeakUS = findViewById(R.id.btSpeakUS);
        btSpeakUK = findViewById(R.id.btSpeakUK);
        btSpeakSecond = findViewById(R.id.btSpeakSecond);
    }

    private void dataIntent() {
        Bundle extras = getIntent().getExtras();
        // Without extras the lookup uses id 0 and an empty word; a missing id key also yields 0
        // from getInt.
        if (extras == null) {
            id = 0;
            word = "";
        } else {
            id = extras.getInt("id");
            word = extras.getString("word");
        }
    }

    private void getDatabase() {
        myDbHelperM = new SecondDataBaseHelperM(SecondMeaningActivity.this);
        myDbHelperM.createDataBase(); // Checking database exist or not, if not then copy database.

        // getAllData first copies the database from assets again if its table is absent; when no
        // row matches the id, the default SearchResult comes back.
        SearchResult result = myDbHelperM.getAllData(id, word); // Calling helper class method getAllData
        id = result.getId();
        word = result.getWord();
        meaning = result.getMeaning();
        if (word == null) {
            word = "";
        }

        if (meaning == null) {
            meaning = "";
        }
    }

    /**
     * Turns every break form into <br />, merges each adjacent pair of breaks, then turns breaks
     * into commas and italic tags into spaces. For example a<br> <i>n.</i> b becomes a<br
     * /><i>n.</i> b, then a, <i>n.</i> b, and finally a,  n.  b before rendering.
     */
    private void showData() {
        // Showing word in word text view
        TextView tvWordView = findViewById(R.id.tvWord);
        TextView tvMeaningView = findViewById(R.id.tvMeaning);
        tvWordView.setText(word);
        meaningAll = meaning;
        meaningAll = meaningAll.replace("<br>", "<br />");
        meaningAll = meaningAll.replace("<br /> ", "<br />");
        meaningAll = meaningAll.replace(" <br />", "<br />");
        meaningAll = meaningAll.replace("<br /><br />", "<br />");
        meaningAll = meaningAll.replace("<br />", ", ");
        meaningAll = meaningAll.replace("<i>", " ");
        meaningAll = meaningAll.replace("</i>", " ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMeaningView.setText(Html.fromHtml(meaningAll, Html.FROM_HTML_MODE_LEGACY));
            meaningAll = Html.fromHtml(meaningAll, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            tvMeaningView.setText(Html.fromHtml(meaningAll));
            meaningAll = Html.fromHtml(meaningAll).toString();
        }

        // The share copy keeps line breaks, while meaningAll below replaces each line feed or
        // carriage return with a spaced comma for speaking.
        meaningShare = meaningAll;
        meaningShare = meaningShare.replace("<br />", "\n");
        meaningShare = meaningShare.replace("<br>", "\n");
        meaningShare = meaningShare.trim();

        meaningAll = meaningAll.replace("<br />", " , ");
        meaningAll = meaningAll.replace("<br>", " , ");
        meaningAll = meaningAll.replace("\n", " , ");
        meaningAll = meaningAll.replace("\r", " , ");
        meaningAll = meaningAll.trim();
    }

    private void speakWordUS() {
        this.btSpeakUS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each speak button sets its own locale on click, because setParameters leaves the
                // engine on the last locale it tested.
                tts.setLanguage(Locale.US);
                speakTTS();
            }
        });
    }

    private void speakWordUK() {
        this.btSpeakUK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tts.setLanguage(Locale.UK);
                speakTTS();
            }
        });
    }

    /**
     * Speaks the headword, not the meaning. When setLanguage for Japan returns LANG_AVAILABLE it
     * opens the system screen for installing voice data and reapplies the parameters; any other
     * result speaks the word in the Japanese locale.
     */
    private void speakSecond() {
        this.btSpeakSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checkTTSIntent;
                if (tts.setLanguage(Locale.JAPAN) == TextToSpeech.LANG_AVAILABLE) {
                    checkTTSIntent = new Intent();
                    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(checkTTSIntent);
                    setParameters();
                } else {
                    tts.setLanguage(Locale.JAPAN);
                    btSpeakSecond.setVisibility(View.VISIBLE);
                    speakTTSSecond();
                }
            }
        });
    }

    private void speakStop() {
        this.btSpeakStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tts.stop();
            }
        });
    }

    /**
     * On failure only the stop, US and UK buttons are hidden; the second-language button stays
     * visible.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            setParameters();
        } else {
            btSpeakStop.setVisibility(View.INVISIBLE);
            btSpeakUS.setVisibility(View.INVISIBLE);
            btSpeakUK.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Calls setLanguage for UK, US and Japan in that order, so the engine ends set to Japan; each
     * result sets the matching button's visibility or label.
     */
    private void setParameters() {
        if (tts.setLanguage(Locale.UK) == TextToSpeech.LANG_AVAILABLE) {
            btSpeakUK.setVisibility(View.INVISIBLE);
        } else {
            btSpeakUK.setVisibility(View.VISIBLE);
        }

        if (tts.setLanguage(Locale.US) == TextToSpeech.LANG_AVAILABLE) {
            btSpeakUS.setVisibility(View.INVISIBLE);
        } else {
            btSpeakUS.setVisibility(View.VISIBLE);
        }

        if (tts.setLanguage(Locale.JAPAN) == TextToSpeech.LANG_AVAILABLE) {
            btSpeakSecond.setText(R.string.install_voice);
        } else {
            btSpeakSecond.setText(R.string.second_language);
        }

        tts.setPitch(pitch); // Speech pitch
        tts.setSpeechRate(speechRate); // Speech rate
    }

    /**
     * Stops any current utterance, then speaks meaningAll with QUEUE_FLUSH, which also drops
     * anything still queued; from API 21 the four-argument form is used with no bundle and no
     * utterance id.
     */
    private void speakTTS() {
        if (tts.isSpeaking()) {
            tts.stop();
        }
        if (!tts.isSpeaking()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(meaningAll, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(meaningAll, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    private void speakTTSSecond() {
        if (tts.isSpeaking()) {
            tts.stop();
        }
        if (!tts.isSpeaking()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    private void share() {
        final Button buttonShare = findViewById(R.id.btShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The message is the word, a dashed separator, the line-broken meaningShare and
                // two download links; the chooser lets the user pick the receiving app.
                sendIntent.putExtra(Intent.EXTRA_TEXT, word + ": \n -------- \n \n " + meaningShare
                        + " \n -------- \n \n Hey, check out very useful and Free app at: \n \n " + Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
                        + "  \n \n  " + Uri.parse("https://www.apps.example/download_mobile_phones.php") + " \n ");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Select:"));
            }
        });
    }

    /**
     * Falls back to 1.0 for either key that has never been written; MODE_PRIVATE keeps the file to
     * this app.
     */
    private void getData() {
        SharedPreferences prefs = getSharedPreferences("DataFile", Context.MODE_PRIVATE);
        speechRate = prefs.getFloat("speechRate", 1.0f);
        pitch = prefs.getFloat("pitch", 1.0f);
    }

}
