/*
 * Calls four app classes directly instead of through a screen. It checks GetData's result handler
 * writing to the shared "DataFile" preferences, the metaphone fill of the English word database,
 * the Soundex coder and SpeedTest's timer. Each test builds its object, feeds it input and reads
 * back what was stored or returned.
 */
package dictionary.japanese;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static dictionary.japanese.Screens.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The calls that nothing in the app starts yet, each used as its caller would. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    @Test
    public void getDataKeepsTheLineWhoseSecondFieldIsE() {
        Context context = RuntimeEnvironment.getApplication();
        // A null result must leave "neededData" unset, so the key is known to be absent before the
        // real payload is handled.
        new GetData(context, "").onPostExecute(null);
        assertFalse(dataFile().contains("neededData"));
        // The payload mixes a blank line and a line with no comma among three comma lines. Only
        // "2,E,second" has E as its second field, and the whole line is what gets stored.
        new GetData(context, "").onPostExecute("1,a,first\n\nno comma\n2,E,second\n3,b,third\n");
        assertEquals("2,E,second", dataFile().getString("neededData", null));
    }

    @Test
    public void metaphoneFillsTheCodesThatTheMisspeltSearchUses() {
        FirstDataBaseHelper words = new FirstDataBaseHelper(RuntimeEnvironment.getApplication());
        words.createDataBase();
        // Clearing every metaphone code first shows that the misspelt search depends on the codes:
        // with them null, "nighte" finds nothing.
        words.getWritableDatabase().execSQL("UPDATE words SET metaphone = NULL");
        assertEquals(asList(), found(words, "nighte"));
        words.metaphone();
        // Once metaphone() has refilled the codes, "nighte" reaches the words that sound like it,
        // in this order.
        assertEquals(asList("night", "knight", "note"), found(words, "nighte"));
    }

    /**
     * Keeps only each result's word text, searching with option 1 and both flags false.
     */
    private static List<String> found(FirstDataBaseHelper words, String text) {
        List<String> found = new ArrayList<>();
        for (SearchResult result : words.getAllData(text, 1, false, false)) found.add(result.getWord());
        return found;
    }

    @Test
    public void soundexCodesAName() {
        // Standard Soundex: Robert keeps R, then b, r, t give 1, 6, 3. In Tymczak, m is 5, c and z
        // share code 2 and merge, and after the vowel k adds another 2.
        assertEquals("R163", Soundex.getCode("Robert"));
        assertEquals("T522", Soundex.getCode("Tymczak"));
    }

    @Test
    public void speedTestMeasuresTheTimeUsed() {
        SpeedTest speedTest = new SpeedTest(RuntimeEnvironment.getApplication());
        speedTest.start();
        // The shadow clock moves only when advanced, so exactly 250 ms pass and the formatted text
        // can be compared exactly.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        speedTest.stop();
        assertEquals("250 ms", speedTest.timeUsed());
    }
}
