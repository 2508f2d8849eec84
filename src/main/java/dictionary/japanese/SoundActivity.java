/*
 * Settings screen for text-to-speech voice, speed and pitch, saved to the shared "DataFile"
 * preferences. onCreate reads the saved values, shows them on a radio group and two seek bars, and
 * keeps the fields in step with later changes. The engine calls onInit once ready, and
 * setParameters applies the language, pitch and rate; the test button repeats this and speaks a
 * fixed phrase after a one-second delay. Save writes the fields and closes the screen, while
 * cancel closes it without saving.
 */
package dictionary.japanese;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SoundActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    /**
     * 1 means the American voice and 2 the British one; any other value is treated as 1.
     */
    int sound_option = 1;
    /**
     * Both range from 0.1 upward in steps of 0.1; seek bar progress p maps to (p + 1) / 10.
     */
    float pitch = 1.0f, speechRate = 1.0f;
    RadioButton radio_american, radio_british;
    RadioGroup rg_lang;
    Button save, cancel, test_sound , reset_sound;
    SeekBar sBSpeechRate, sBPitchRate;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping and shutting down the engine releases it when the screen closes.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        // Passing this as the listener makes the engine call onInit once it has started.
        tts = new TextToSpeech(this, this);
        radio_american = findViewById(R.id.radio_american);
        radio_british = findViewById(R.id.radio_british);
        sBSpeechRate = findViewById(R.id.sb_speechRate);
        sBPitchRate = findViewById(R.id.sb_pitch);

        getData();

        // An unknown stored option falls back to the American voice.
        if (sound_option == 1) {
            radio_american.setChecked(true);
        } else if (sound_option == 2) {
            radio_british.setChecked(true);
        } else {
            radio_american.setChecked(true);
        }
        // Inverse of the seek bar mapping: a speed of 1.5 gives 15 - 1 = 14, and 14 maps back to
        // (14 + 1) / 10 = 1.5. The listeners are attached after this, so this call does not
        // overwrite the fields.
        sBSpeechRate.setProgress((int) (speechRate * 10) - 1);
        sBPitchRate.setProgress((int) (pitch * 10) - 1);

        save = findViewById(R.id.bt_save);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveData();
                finish();
            }
        });

        cancel = findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves without saveData, so changes made on this screen are discarded.
                finish();
            }
        });

        rg_lang = findViewById(R.id.rd_lang);
        rg_lang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Recomputes the option from the checked button rather than from checkedId,
                // defaulting to 1 if neither is checked.
                if (radio_american.isChecked()) {
                    sound_option = 1;
                } else if (radio_british.isChecked()){
                    sound_option = 2;
                }
                else {sound_option = 1;}

            }
        });

        sBSpeechRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
                // Progress 0 gives the lowest rate of 0.1, so the rate is never zero.
                speechRate = (progress + 1.0f) / 10.0f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sBPitchRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
                pitch = (progress + 1.0f) / 10.0f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        test_sound = findViewById(R.id.bt_test_sound);
        test_sound.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the current choices to the engine before speaking so the test uses
                // unsaved settings.
                setParameters();
                Timer timer = new Timer();
                // Runs on the timer's own thread after 1000 ms, then cancels the timer so its
                // thread does not stay alive.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        speakOut();
                        timer.cancel();
                    }
                }, 1000);
            }
        }));

        reset_sound = findViewById(R.id.bt_reset_sound);
        reset_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress 9 is the mapping for 1.0; the fields are also set directly so the reset
                // does not rely on the listeners.
                sBSpeechRate.setProgress(9);
                speechRate = 1.0f;
                sBPitchRate.setProgress(9);
                pitch = 1.0f;
                radio_american.setChecked(true);
                sound_option  = 1;
            }
        });
    }

    public void onInit(int status) {
        // Nothing is applied if the engine fails to start.
        if (status == TextToSpeech.SUCCESS) {
            setParameters();
        }
    }

    private void setParameters() {
        int result;
        // Each probe also sets the engine's language, so the selected language has to be set after
        // both probes for it to take effect.
        if (tts.setLanguage(Locale.US) == TextToSpeech.LANG_AVAILABLE) {
            radio_american.setEnabled(false);
        } else {
            radio_american.setEnabled(true);
        }

        if (tts.setLanguage(Locale.UK) == TextToSpeech.LANG_AVAILABLE) {
            radio_british.setEnabled(false);
        } else {
            radio_british.setEnabled(true);
        }

        if (radio_american.isChecked()) {
            result = tts.setLanguage(Locale.US);
        } else if (radio_british.isChecked()) {
            result = tts.setLanguage(Locale.UK);
        } else {
            result = tts.setLanguage(Locale.US);
        }

        tts.setPitch(pitch);
        tts.setSpeechRate(speechRate);
        // Disables the test button when the chosen language is missing or unsupported, so speakOut
        // is not tried with it.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            test_sound.setEnabled(false);
        } else {
            test_sound.setEnabled(true);
        }
    }

    private void speakOut() {
        String text = "It is a test sound";
        // A test is skipped if the engine is still speaking; QUEUE_FLUSH replaces anything already
        // queued.
        if (!tts.isSpeaking()) {
            // The four-argument speak exists from API 21; older devices use the three-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    void saveData() {
        SharedPreferences sharedPreferences = getSharedPreferences("DataFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sound_option", sound_option);
        editor.putFloat("speechRate", speechRate);
        editor.putFloat("pitch", pitch);
        // apply() writes the values in the background without blocking the click handler.
        editor.apply();
    }

    void getData (){
        SharedPreferences sharedPreferences = getSharedPreferences("DataFile", Context.MODE_PRIVATE);
        // Defaults match the reset values: American voice, rate 1.0 and pitch 1.0.
        sound_option = sharedPreferences.getInt("sound_option",1);
        speechRate = sharedPreferences.getFloat("speechRate", 1.0f);
        pitch = sharedPreferences.getFloat("pitch", 1.0f);
    }
}
