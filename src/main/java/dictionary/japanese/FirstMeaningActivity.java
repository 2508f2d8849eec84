/*
 * Shows one dictionary entry, found by the id and word passed in the launching intent, with
 * text-to-speech playback, sharing and a banner ad. onCreate finds the views, creates the speech
 * engine and reads the extras. It then builds both ad views and the ad request, loads and displays
 * the entry, and attaches the click listeners. The engine reports back through onInit, which sets
 * up the speak buttons and applies pitch and rate. onResume reloads pitch and rate from
 * preferences and applies them again on every resume except the first, which leaves that setup to
 * onInit.
 */
package dictionary.japanese;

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

public class FirstMeaningActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    // data
    private String PREFS_NAME = "DataFile";
    private int id;
    private String word;
    private String meaning;
    private String meaningAll;
    private String meaningShare;
    /**
     * False until the first onResume has run; later resumes use it to know that setParameters can
     * be called directly.
     */
    private boolean createFirst = false;

    // ads
    private AdView mAdView;
    private AdView mHouseAds;
    private AdRequest adRequest;
    private TableRow tr_ads;

    // settings
    private float pitch = 1.0f;
    private float speechRate = 1.0f;

    // other
    private Button btSpeakStop, btSpeakUS, btSpeakUK, btSpeakSecond;

    // db
    private FirstDataBaseHelperM myDbHelperM;

    //Text to Speech
    private TextToSpeech tts;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ads are paused and any current speech is stopped while the activity is not in the
        // foreground.
        mAdView.pause();
        mHouseAds.pause();
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pitch and rate are read again on each resume, so stored values that changed while the
        // activity was away take effect; missing keys fall back to 1.0.
        getData();
        if (createFirst == true) {
            // call the same as in onInit because your TTS engine already initialized
            setParameters();
        } else {
            createFirst = true;
        }
        // Load the AdView.
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // Destroy the TTS instance
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Destroy the AdView.
        mAdView.destroy();
        mHouseAds.destroy();
        myDbHelperM.close();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_meaning);
        createFirst = false;

        buttonsInitialize();
        createTTS();
        // Must run before getDatabase, because the lookup uses the id and word taken from the
        // extras.
        dataIntent();
        adViewSmallBanner();
        adViewHouseBanner();
        // The banners' listeners read tr_ads and adRequest only when a load callback fires, and
        // the first load happens in onResume, after this has set both.
        adViewRequest();

        // Must run before showData, which calls length and replace on word and meaning and so
        // needs both to be non-null.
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
        tr_ads = findViewById(R.id.tr_ads);
    }

    private void adViewSmallBanner() {
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing the row first keeps a single banner in it and replaces the house banner
                // if that one was shown.
                tr_ads.removeAllViews();
                tr_ads.addView(mAdView);
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Fallback: the house banner is requested only when the main banner fails.
                mHouseAds.loadAd(adRequest);
            }

            @Override
            public void onAdLeftApplication() {}
        });
    }

    private void adViewHouseBanner() {
        mHouseAds = new AdView(this);
        mHouseAds.setAdSize(AdSize.BANNER);
        mHouseAds.setAdUnitId(getString(R.string.house_banner_ad_unit_id));
        mHouseAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                tr_ads.removeAllViews();
                tr_ads.addView(mHouseAds);
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {}

            @Override
            public void onAdLeftApplication() {}
        });
    }

    // ---------------------------- TEXT TO SPEECH  ---------------------------------

    private void createTTS() {
        // TTS object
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
        // Without extras the lookup receives id 0 and an empty word.
        if (extras == null) {
            id = 0;
            word = "";
        } else {
            id = extras.getInt("id");
            word = extras.getString("word");
        }
    }

    private void getDatabase() {
        myDbHelperM = new FirstDataBaseHelperM(this);
        // The database must be created before it is queried.
        myDbHelperM.createDataBase();
        SearchResult searchData = myDbHelperM.getAllData(id, word);
        // id and word are replaced by the values stored in the record, not the ones passed in.
        id = searchData.getId();
        word = searchData.getWord();
        meaning = searchData.getMeaning();

        // for illegal data
        if (word == null) {
            word = "";
        }
        if (meaning == null) {
            meaning = "";
        }
    }

    private void showData() {
        TextView tvWord = findViewById(R.id.tvWord);
        TextView tvMeaning = findViewById(R.id.tvMeaning);

        // toUpperCase only one Char
        if (word.length() > 0) {
            // Only the first character is upper-cased, so "neko" becomes "Neko"; an empty word is
            // skipped because substring(0, 1) would throw.
            word = word.substring(0, 1).toUpperCase() + word.substring(1);
        }
        tvWord.setText(word);

        meaningAll = meaning;
        // normalize line breaks and turn them into commas - html
        meaningAll = meaningAll.replace("<br>","<br />");
        meaningAll = meaningAll.replace("<br /> ","<br />");
        meaningAll = meaningAll.replace(" <br />","<br />");
        meaningAll = meaningAll.replace("<br /><br />","<br />");
        meaningAll = meaningAll.replace("<br />",", ");
        // Italic tags become spaces, so the markup disappears but the words on either side stay
        // apart.
        meaningAll = meaningAll.replace("<i>", " ");
        meaningAll = meaningAll.replace("</i>", " ");

        // fromHtml with flags needs API 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The HTML is parsed twice: once as styled text for display and once as a plain string
            // for speech and sharing.
            tvMeaning.setText(Html.fromHtml(meaningAll, Html.FROM_HTML_MODE_LEGACY));
            meaningAll = Html.fromHtml(meaningAll, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            tvMeaning.setText(Html.fromHtml(meaningAll));
            meaningAll = Html.fromHtml(meaningAll).toString();
        }

        // The share copy is taken before the newline flattening below, so it keeps any line breaks
        // that fromHtml produced.
        meaningShare = meaningAll;
        // line break instead of <br />
        meaningShare = meaningShare.replace("<br />","\n");
        meaningShare = meaningShare.replace("<br>","\n");
        meaningShare = meaningShare.trim();

        // remove unwanted characters for not html meaning
        meaningAll = meaningAll.replace("<br />"," , ");
        meaningAll = meaningAll.replace("<br>"," , ");
        // Newlines and carriage returns become " , ", so the spoken text is a single line.
        meaningAll = meaningAll.replace("\n"," , ");
        meaningAll = meaningAll.replace("\r"," , ");
        meaningAll = meaningAll.trim();
    }

    // Speak word in first language like US
    private void speakWordUS () {
        btSpeakUS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One engine serves all three speak buttons, and the last setLanguage call wins,
                // so each click sets its own locale right before speaking.
                tts.setLanguage(Locale.US);
                speakTTS();
            }
        });
    }

    // Speak word in first language like UK
    private void speakWordUK () {
        btSpeakUK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tts.setLanguage(Locale.UK);
                speakTTS();
            }
        });
    }

    // Speak meaning in second language
    private void speakSecond() {
        btSpeakSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check Japanese voice state
                if (tts.setLanguage(Locale.JAPAN) == TextToSpeech.LANG_AVAILABLE) {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                    setParameters();
                } else {
                    tts.setLanguage(Locale.JAPAN);
                    btSpeakSecond.setVisibility(View.VISIBLE);
                    speakTTSSecond();
                }
            }
        });
    }

    // Stop speaking
    private void speakStop() {
        btSpeakStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tts.stop();
            }
        });
    }

    // onInit
    @Override
    public void onInit(int status) {
        // On failure all four speak buttons are hidden.
        if (status == TextToSpeech.SUCCESS) {
            setParameters();
        } else {
            // not available, hide speak buttons
            btSpeakStop.setVisibility(View.INVISIBLE);
            btSpeakUS.setVisibility(View.INVISIBLE);
            btSpeakUK.setVisibility(View.INVISIBLE);
            btSpeakSecond.setVisibility(View.INVISIBLE);
        }
    }

    private void setParameters() {
        // whether language supports on the device
        if (tts.setLanguage(Locale.UK) == TextToSpeech.LANG_AVAILABLE) {
            btSpeakUK.setVisibility(View.INVISIBLE);
        } else {
            btSpeakUK.setVisibility(View.VISIBLE);
        }
        // whether language supports on the device
        if (tts.setLanguage(Locale.US) == TextToSpeech.LANG_AVAILABLE) {
            btSpeakUS.setVisibility(View.INVISIBLE);
        } else {
            btSpeakUS.setVisibility(View.VISIBLE);
        }
        // whether language supports on the device
        if (tts.setLanguage(Locale.JAPAN) == TextToSpeech.LANG_AVAILABLE) {
            btSpeakSecond.setText(R.string.install_voice);
        } else {
            btSpeakSecond.setText(R.string.second_language);
        }
        // set speaking parameters
        tts.setPitch(pitch);
        tts.setSpeechRate(speechRate);
    }

    private void speakTTS() {
        // Any current speech is stopped first; if isSpeaking still reports true afterwards,
        // nothing is spoken, and QUEUE_FLUSH also drops anything still queued.
        if (tts.isSpeaking()) {
            tts.stop();
        }
        if (!tts.isSpeaking()) {
            // The four-argument speak with a Bundle and an utterance id exists from API 21; older
            // devices use the three-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    private void speakTTSSecond() {
        if (tts.isSpeaking()) {
            tts.stop();
        }
        if (!tts.isSpeaking()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Speaks meaningAll, the plain text flattened to a single line in showData.
                tts.speak(meaningAll, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(meaningAll, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    // ---------------------------- SHARE ---------------------------------

    private void share() {
        Button btShare = findViewById(R.id.btShare);

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the word and a colon, a dashed separator, meaningShare,
                // another separator, and then a store link built from this app's package name
                // followed by a fixed download link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, word  + ": \n -------- \n \n " +
                        meaningShare +
                        " \n -------- \n \n Hey, check out very useful and Free app at: \n \n " +
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()) + "  \n \n  " +
                        Uri.parse("https://www.apps.example/download_mobile_phones.php") + " \n ");
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Select:"));
            }
        });
    }

    private void getData() {
        // Private preferences file "DataFile" with the keys "speechRate" and "pitch", each
        // defaulting to 1.0.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        speechRate = settings.getFloat("speechRate",1.0f);
        pitch = settings.getFloat("pitch",1.0f);
    }


}
