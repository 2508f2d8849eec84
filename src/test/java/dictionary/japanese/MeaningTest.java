/*
 * Opens a word's meaning screen from each search tab and checks it end to end: the word and
 * meaning shown, the voice settings taken from "DataFile", what each speak button says and in
 * which language, stop, and sharing. The meaning helper carries the whole path. The two tests
 * differ only in tab, word, expected screen class and the texts expected for each voice.
 */
package dictionary.japanese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dictionary.japanese.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MeaningTest {

    @Test
    public void englishMeaningShowsSpeaksAndSharesTheWord() {
        // From the English tab the word is shown capitalised, and every voice speaks the word, the
        // Japanese one included.
        meaning(R.id.navigation_first_search, "book", FirstMeaningActivity.class, "Book", "本, 予約する", "Book", "本, 予約する");
    }

    @Test
    public void japaneseMeaningShowsSpeaksAndSharesTheWord() {
        // From the Japanese tab the English voices speak the meaning while the Japanese voice
        // speaks the word itself.
        meaning(R.id.navigation_second_search, "本", SecondMeaningActivity.class, "本", "book, origin", "book, origin", "本");
    }

    /** Opens the word from its tab, then checks what the meaning screen shows, speaks and shares. */
    private static void meaning(int tabId, String word, Class<? extends Activity> screen, String shownWord,
                                String shownMeaning, String spokenInEnglish, String spokenInJapanese) {
        // Written before the activity starts so the screen finds them when it builds its voice.
        // commit is used so the values are on disk before the next step.
        dataFile().edit().putFloat("pitch", 1.5f).putFloat("speechRate", 0.8f).commit();
        MainActivity main = start();
        View tab = tab(main, tabId);
        search(tab, word);
        row(tab, word).findViewById(R.id.tvWord).performClick();
        // The row click only records a started intent. The test builds the named screen with that
        // same intent so its extras reach the screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        Activity meaning = Robolectric.buildActivity(screen, opened).setup().get();
        assertEquals(shownWord, meaning.<TextView>findViewById(R.id.tvWord).getText().toString());
        assertEquals(shownMeaning, meaning.<TextView>findViewById(R.id.tvMeaning).getText().toString());

        TextToSpeech tts = initialisedVoice();
        // The engine parameters are read from the private mParams bundle: pitch 1.5 must arrive as
        // 150 and rate 0.8 as 80, the saved float times 100.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        // Parallel arrays: button i must switch the engine to voices[i] and speak spoken[i].
        int[] buttons = {R.id.btSpeakUS, R.id.btSpeakUK, R.id.btSpeakSecond};
        Locale[] voices = {Locale.US, Locale.UK, Locale.JAPAN};
        String[] spoken = {spokenInEnglish, spokenInEnglish, spokenInJapanese};
        for (int i = 0; i < buttons.length; i++) {
            meaning.findViewById(buttons[i]).performClick();
            assertEquals(voices[i], shadowOf(tts).getCurrentLanguage());
            assertEquals(spoken[i], shadowOf(tts).getLastSpokenText());
        }
        meaning.findViewById(R.id.btSpeakStop).performClick();
        assertTrue(shadowOf(tts).isStopped());

        meaning.findViewById(R.id.btShare).performClick();
        Intent chooser = shadowOf(meaning).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must start with the shown word followed by ": " and include the meaning.
        // The text itself is the failure message.
        assertTrue(shared, shared.startsWith(shownWord + ": ") && shared.contains(shownMeaning));
    }
}
