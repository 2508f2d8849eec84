/*
 * Helpers that every test class imports statically to drive the app as a user would. start and
 * launch build activities through Robolectric, and idle runs the main looper's posted work. tab,
 * search, words and row act on the search tabs' views, and initialisedVoice completes the speech
 * engine's setup. Fragment swaps run only when the looper is idled, so helpers that change the
 * screen idle before they return.
 */
package dictionary.japanese;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens as a user does. */
final class Screens {

    static SharedPreferences dataFile() {
        // The preferences file that holds the app's settings and notices; tests write it before
        // starting a screen and read it back afterwards.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataFile", Context.MODE_PRIVATE);
    }

    static MainActivity start() {
        // setup() creates, starts, resumes and shows the activity; idle then runs what those steps
        // posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that an intent names, as Android would. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component and builds it with that intent so its
        // extras reach it. A class that is not an Activity fails the asSubclass cast.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The newest screen's voice, once the speech engine reports that it is ready. */
    static TextToSpeech initialisedVoice() {
        // Takes the last engine created, so it must be called after the screen that creates one.
        // Reporting SUCCESS to its listener runs the screen's init code, such as setting rate and
        // pitch.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a bottom navigation tab and returns its view. */
    static View tab(MainActivity activity, int item) {
        activity.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation)
                .setSelectedItemId(item);
        idle();
        // After idle has run the swap, the fragment in the frame layout holds the tab's content.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    /** Types the text and presses the search button. */
    static List<String> search(View tab, String text) {
        // With submit false the query only fills the box; the button click runs the search.
        tab.<SearchView>findViewById(R.id.svSearch).setQuery(text, false);
        tab.findViewById(R.id.btSearch).performClick();
        return words(tab);
    }

    /** The words the result list shows. */
    static List<String> words(View tab) {
        List<String> words = new ArrayList<>();
        for (View row : rows(tab)) {
            words.add(row.<TextView>findViewById(R.id.tvWord).getText().toString());
        }
        return words;
    }

    static View row(View tab, String word) {
        for (View row : rows(tab)) {
            if (row.<TextView>findViewById(R.id.tvWord).getText().toString().equals(word)) return row;
        }
        // Fails with the missing word's name instead of returning null.
        throw new AssertionError(word + " is not listed");
    }

    /** Lays the result list out the given number of pixels tall. */
    static RecyclerView laidOut(View tab, int height) {
        RecyclerView list = tab.findViewById(R.id.rvSearch);
        // A list held only in a test creates its row views when measured and laid out; the width
        // is fixed at 1000 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
        return list;
    }

    private static List<View> rows(View tab) {
        // A 50000 px height lets every row of the short test lists be laid out at once, so this
        // lists all results, not a visible few.
        RecyclerView list = laidOut(tab, 50000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }
}
