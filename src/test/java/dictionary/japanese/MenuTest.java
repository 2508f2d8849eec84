/*
 * Covers every entry of the More tab: search settings, sound settings, write-and-speak, clear
 * history and the web pages. Each entry is reached through open, which clicks it in a fresh
 * MainActivity and launches the intent the click recorded. The tests therefore check both what the
 * menu starts and how that screen behaves. Saved choices are read back from "DataFile" and, where
 * it matters, from what a later screen does with them.
 */
package dictionary.japanese;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dictionary.japanese.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Clicks an entry of the More tab and starts the screen it opens. */
    private static Activity open(int entry) throws ClassNotFoundException {
        // Each call builds a new MainActivity, so a second open sees the preferences as the
        // previous screen left them.
        MainActivity main = start();
        tab(main, R.id.navigation_more).findViewById(entry).performClick();
        return launch(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchSettingsSavesTheSearchOptionAndCancelKeepsIt() throws Exception {
        // A saved option 2 must show as the end radio. Choosing the contain radio and saving must
        // store 3.
        dataFile().edit().putInt("search_option", 2).commit();
        Activity settings = open(R.id.btSearchSettings);
        assertTrue(settings.<RadioButton>findViewById(R.id.radio_end).isChecked());
        settings.<RadioButton>findViewById(R.id.radio_contain).setChecked(true);
        settings.findViewById(R.id.bt_save).performClick();
        // Saving also finishes the settings screen.
        assertTrue(settings.isFinishing());
        assertEquals(3, dataFile().getInt("search_option", 0));

        settings = open(R.id.btSearchSettings);
        settings.<RadioButton>findViewById(R.id.radio_start).setChecked(true);
        // Cancel must not write, so the stored 3 survives. A new English search for "book" then
        // lists words containing it anywhere, not only those starting with it.
        settings.findViewById(R.id.bt_cancel).performClick();
        assertEquals(3, dataFile().getInt("search_option", 0));
        assertEquals(asList("book", "bookshop", "notebook", "textbook"),
                search(tab(start(), R.id.navigation_first_search), "book"));
    }

    @Test
    public void soundSettingsShowSaveResetAndCancel() throws Exception {
        // The stored values map onto the controls: sound option 2 is the British radio. Rate 0.5
        // is seek position 4 and pitch 1.5 position 14, which fits position = value × 10 − 1.
        dataFile().edit().putInt("sound_option", 2).putFloat("speechRate", 0.5f).putFloat("pitch", 1.5f).commit();
        Activity sound = open(R.id.btSoundSettings);
        assertTrue(sound.<RadioButton>findViewById(R.id.radio_british).isChecked());
        SeekBar rate = sound.findViewById(R.id.sb_speechRate), pitch = sound.findViewById(R.id.sb_pitch);
        assertEquals(4, rate.getProgress());
        assertEquals(14, pitch.getProgress());
        TextToSpeech tts = initialisedVoice();
        sound.findViewById(R.id.bt_test_sound).performClick();
        // The loop waits up to 50 × 100 ms for the test sound to reach the engine before asserting
        // on it.
        for (int i = 0; i < 50 && shadowOf(tts).getLastSpokenText() == null; i++) Thread.sleep(100);
        assertEquals("It is a test sound", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());

        // Reset puts both bars at 9, that is 1.0, and selects the American voice, but only on
        // screen: cancel leaves the stored rate at 0.5.
        sound.findViewById(R.id.bt_reset_sound).performClick();
        assertEquals(9, rate.getProgress());
        assertEquals(9, pitch.getProgress());
        assertTrue(sound.<RadioButton>findViewById(R.id.radio_american).isChecked());
        sound.findViewById(R.id.bt_cancel).performClick();
        assertEquals(0.5f, dataFile().getFloat("speechRate", 0), 0);

        sound = open(R.id.btSoundSettings);
        sound.findViewById(R.id.bt_reset_sound).performClick();
        // By the same mapping, position 11 saves as 1.2 and 7 as 0.8, with the American voice
        // stored as option 1.
        sound.<SeekBar>findViewById(R.id.sb_speechRate).setProgress(11);
        sound.<SeekBar>findViewById(R.id.sb_pitch).setProgress(7);
        sound.findViewById(R.id.bt_save).performClick();
        assertEquals(1, dataFile().getInt("sound_option", 0));
        assertEquals(1.2f, dataFile().getFloat("speechRate", 0), 0.001f);
        assertEquals(0.8f, dataFile().getFloat("pitch", 0), 0.001f);

        // A screen opened afterwards builds its voice from the saved values, so rate 1.2 arrives
        // as 120 and pitch 0.8 as 80 in the engine parameters.
        open(R.id.btWrite);
        Bundle params = ReflectionHelpers.getField(initialisedVoice(), "mParams");
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void writeAndSpeakSpeaksTheTypedTextOrTheHint() throws Exception {
        Activity write = open(R.id.btWrite);
        TextToSpeech tts = initialisedVoice();
        write.<EditText>findViewById(R.id.etWrite).setText("good morning");
        write.findViewById(R.id.btSpeakUS).performClick();
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
        assertEquals("good morning", shadowOf(tts).getLastSpokenText());
        // With the field emptied, the screen speaks its hint string instead.
        write.<EditText>findViewById(R.id.etWrite).setText("");
        write.findViewById(R.id.btSpeakUK).performClick();
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
        assertEquals(write.getString(R.string.write_text), shadowOf(tts).getLastSpokenText());
        write.findViewById(R.id.btSpeakStop).performClick();
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void clearHistoryEmptiesBothHistoriesOnlyOnYes() {
        int[] tabs = {R.id.navigation_first_search, R.id.navigation_second_search};
        // The negative answer comes first, then the positive. Each round opens the first word in
        // both tabs so both histories hold an entry, then answers the clear-history dialog.
        for (int answer : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            MainActivity main = start();
            for (int tab : tabs) {
                View view = tab(main, tab);
                row(view, words(view).get(0)).findViewById(R.id.tvWord).performClick();
            }
            tab(main, R.id.navigation_more).findViewById(R.id.btClearHistory).performClick();
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
            idle();
            for (int tab : tabs) {
                View view = tab(main, tab);
                view.findViewById(R.id.cbHistory).performClick();
                // After "No" both history lists still show words; after "Yes" both are empty.
                assertEquals(answer == DialogInterface.BUTTON_NEGATIVE, !words(view).isEmpty());
            }
        }
        // The toast comes from the positive round.
        assertEquals("History Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webScreensLoadTheirPages() throws Exception {
        WebView translation = open(R.id.btTranslation).findViewById(R.id.wvTranslation);
        assertEquals("https://translate.google.com", shadowOf(translation).getLastLoadedUrl());
        // Parallel arrays: entry i opens the browser screen on page pages[i] under one base
        // address, with the app name as a query value.
        int[] entries = {R.id.btContactus, R.id.btDownloads};
        String[] pages = {"contactus_apps_android.php", "st_app_store_android.php"};
        for (int i = 0; i < entries.length; i++) {
            WebView browser = open(entries[i]).findViewById(R.id.wvBrowser);
            assertEquals("https://www.vendor.example/appstore/" + pages[i] + "?app=English Japanese Dictionary",
                    shadowOf(browser).getLastLoadedUrl());
        }
    }
}
