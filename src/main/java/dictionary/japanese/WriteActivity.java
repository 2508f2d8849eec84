/*
 * Lets the user type text and hear it spoken by the Android text-to-speech engine in US or UK
 * English, beside a medium-rectangle banner ad. onCreate binds the views, loads the ad, starts the
 * engine and attaches the button listeners. The engine reports back through onInit, which either
 * applies the voice settings or hides every speech button. Pitch and speech rate come from shared
 * preferences in onResume and are reapplied on each resume after the first.
 */
package dictionary.japanese;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Locale;

public class WriteActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
	/**
	 * False until the first onResume, so the first resume skips setParameters and leaves it to
	 * onInit; later resumes reapply settings that may have changed meanwhile.
	 */
	private boolean createFirst;
	private Button btSpeakStop, btSpeakUS, btSpeakUK;
	private TextToSpeech tts;
	private EditText etWrite;
	private AdView adView;
	private AdRequest adRequest;
	/**
	 * Multipliers where 1.0 is the engine's normal voice; getData overwrites both before they are
	 * applied.
	 */
	private float pitch = 1.0f, speechRate = 1.0f;

	/**
	 * App Start. Started activity becomes visible to the user.
	 */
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
		super.onPause();
		// Stops any speech in progress so it does not continue while the activity is hidden.
		adView.pause();
		if (tts != null)
			tts.stop();

	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
		if (createFirst) {
			setParameters();
		} else createFirst = true;
	}

	/**
	 * Called before the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			tts.stop();
			// shutdown releases the engine; the instance cannot be reused afterwards.
			tts.shutdown();
		}
		adView.destroy();
	}

	/**
	 * Create objects for this activity.
	 *
	 * @param savedInstanceState - Bundled object constructed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write);

		adRequest = new AdRequest.Builder().build();
		adViewRectBanner();

		createFirst = false;
		buttonsInitialize();
		// Construction is asynchronous, so the engine is not ready until onInit runs.
		createTTS();
		speakWordUS();
		speakWordUK();
		speakStop();
	}


	/**
	 * Initialize buttons for this activity.
	 */
	private void buttonsInitialize() {
		btSpeakStop = findViewById(R.id.btSpeakStop);
		btSpeakUS = findViewById(R.id.btSpeakUS);
		btSpeakUK = findViewById(R.id.btSpeakUK);
		etWrite = findViewById(R.id.etWrite);
		etWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard closes whenever the field loses focus.
				if (!hasFocus) hideKeyBoard();
			}
		});
	}

	private void adViewRectBanner() {
		adView = findViewById(R.id.adView);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
	}

	//////////////////////////////////////////////
	/// Listeners
	//////////////////////////////////////////////

	//TextToSpeech
	private void createTTS() {
		// The second argument is this activity, which receives the onInit callback.
		tts = new TextToSpeech(this, this);
	}


	private void speakWordUS() {
		btSpeakUS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyBoard();
				// Each click sets its own locale, since setParameters always ends with US
				// selected.
				tts.setLanguage(Locale.US);
				speakTTS();
			}
		});
	}

	private void speakWordUK() {
		btSpeakUK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyBoard();
				tts.setLanguage(Locale.UK);
				speakTTS();
			}
		});
	}

	private void speakStop() {
		btSpeakStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tts.stop();
				hideKeyBoard();
			}
		});
	}

	@Override
	public void onInit(int status) {
		// On failure the speech buttons are hidden, so their listeners, which call tts directly,
		// cannot be reached.
		if (status == TextToSpeech.SUCCESS) {
			setParameters();
		} else {
			btSpeakStop.setVisibility(View.INVISIBLE);
			btSpeakUS.setVisibility(View.INVISIBLE);
			btSpeakUK.setVisibility(View.INVISIBLE);
		}
	}

	private void setParameters() {
		// setLanguage both selects and probes the locale; a button is hidden only on
		// LANG_AVAILABLE, and any other result leaves it visible.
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
		// Pitch and rate stay in effect for later speak calls until set again.
		tts.setPitch(pitch);
		tts.setSpeechRate(speechRate);
	}

	@SuppressWarnings("deprecation")
	private void speakTTS() {
		hideKeyBoard();
		String text;
		text = etWrite.getText().toString().trim();
		// Blank input, including whitespace only since the text is trimmed, falls back to a prompt
		// string resource.
		if (text.equalsIgnoreCase("")) text = getString(R.string.write_text);
		// Stopping first means the check below passes and a new tap restarts speech instead of
		// being ignored.
		if (tts.isSpeaking()) tts.stop();
		if (!tts.isSpeaking()) {
			// API 21 and later use the four-argument speak with no parameters bundle and no
			// utterance id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
			} else {
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}

	////////////////////////////////////////////////////
	//// Methods
	////////////////////////////////////////////////////

	/**
	 * Loads the saved speech settings.
	 */
	void getData() {
		SharedPreferences sharedPreferences = getSharedPreferences("DataFile", MODE_PRIVATE);
		// Both values default to 1.0 when the keys were never saved.
		speechRate = sharedPreferences.getFloat("speechRate", 1.0f);
		pitch = sharedPreferences.getFloat("pitch", 1.0f);
	}

	/**
	 * Hide soft Keyboard
	 */
	private void hideKeyBoard() {
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (keyboard != null) {
			// The field's window token identifies which window's keyboard to close; flags 0
			// requests no special behaviour.
			keyboard.hideSoftInputFromWindow(etWrite.getWindowToken(), 0);
		}
	}
}
