package dictionary.japanese;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static dictionary.japanese.Screens.*;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void englishSearchAppliesTheSearchOptionAndFindsMisspeltWords() {
        View tab = tab(start(), R.id.navigation_first_search);
        assertEquals(asList("book", "bookshop"), search(tab, "book"));
        assertEquals(asList("answer", "ant", "apple", "apply", "approach", "art", "autumn"), search(tab, ""));
        assertEquals(asList("night", "knight", "note"), search(tab, "nighte"));

        dataFile().edit().putInt("search_option", 2).commit();
        assertEquals(asList("book", "notebook", "textbook"), search(tab(start(), R.id.navigation_first_search), "book"));
        dataFile().edit().putInt("search_option", 3).commit();
        assertEquals(asList("book", "bookshop", "notebook", "textbook"),
                search(tab(start(), R.id.navigation_first_search), "book"));
    }

    @Test
    public void japaneseSearchAppliesTheSearchOption() {
        View tab = tab(start(), R.id.navigation_second_search);
        assertEquals(asList("あい", "あさ", "あした", "あめ", "ありがとう"), words(tab));
        assertEquals(asList("日本", "日本人", "日本語"), search(tab, "日本"));
        assertEquals(asList("あい", "あさ", "あした", "あめ", "ありがとう"), search(tab, ""));

        dataFile().edit().putInt("search_option", 2).commit();
        assertEquals(asList("今日", "日曜日", "明日", "毎日"), search(tab(start(), R.id.navigation_second_search), "日"));
        dataFile().edit().putInt("search_option", 3).commit();
        assertEquals(asList("日本", "日本人", "日本語", "本", "本屋", "絵本"),
                search(tab(start(), R.id.navigation_second_search), "本"));
    }

    @Test
    public void quickSearchListsWhileTypingOnlyWithEnoughFreeMemory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 400L * 1048576L;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        View tab = tab(start(), R.id.navigation_first_search);
        tab.<SearchView>findViewById(R.id.svSearch).setQuery("boo", false);
        assertEquals("answer", words(tab).get(0));

        memory.availMem = 600L * 1048576L;
        tab = tab(start(), R.id.navigation_first_search);
        tab.<SearchView>findViewById(R.id.svSearch).setQuery("boo", false);
        assertEquals(asList("book", "bookshop"), words(tab));
    }

    @Test
    public void theStarTogglesAFavouriteThatTheFavouriteBoxLists() {
        int[] tabs = {R.id.navigation_first_search, R.id.navigation_second_search};
        String[] words = {"apple", "あめ"};
        for (int i = 0; i < tabs.length; i++) {
            View tab = tab(start(), tabs[i]);
            TextView star = row(tab, words[i]).findViewById(R.id.tvFavorite);
            star.performClick();
            assertEquals("★", star.getText().toString());
            tab.findViewById(R.id.cbFavorite).performClick();
            assertEquals(asList(words[i]), words(tab));

            row(tab, words[i]).findViewById(R.id.tvFavorite).performClick();
            assertEquals("☆", row(tab, words[i]).<TextView>findViewById(R.id.tvFavorite).getText().toString());
            tab.findViewById(R.id.cbFavorite).performClick();
            tab.findViewById(R.id.cbFavorite).performClick();
            assertEquals(asList(), words(tab));
        }

        dataFile().edit().putInt("search_option", 3).commit();
        String[] contained = {"e", "日"};
        for (int i = 0; i < tabs.length; i++) {
            View tab = tab(start(), tabs[i]);
            search(tab, contained[i]);
            RecyclerView list = laidOut(tab, 100);
            list.getChildAt(0).findViewById(R.id.tvFavorite).performClick();
            list.scrollBy(0, 50000);
            for (int row = 0; row < list.getChildCount(); row++) {
                assertEquals("☆", list.getChildAt(row).<TextView>findViewById(R.id.tvFavorite).getText().toString());
            }
        }
    }

    @Test
    public void openingAWordAddsItToTheHistory() {
        int[] tabs = {R.id.navigation_first_search, R.id.navigation_second_search};
        String[] words = {"art", "あさ"};
        Class<?>[] meanings = {FirstMeaningActivity.class, SecondMeaningActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            MainActivity activity = start();
            View tab = tab(activity, tabs[i]);
            row(tab, words[i]).findViewById(R.id.tvWord).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(meanings[i].getName(), opened.getComponent().getClassName());
            assertEquals(words[i], opened.getStringExtra("word"));

            tab.findViewById(R.id.cbHistory).performClick();
            assertEquals(asList(words[i]), words(tab));
        }
    }
}
