/*
 * Checks both search tabs against the bundled word databases. It covers the saved search option,
 * misspelt searches, quick search while typing, favourites, reused result rows with ad spaces,
 * database upgrades and history. Most tests start MainActivity, open a tab through Screens, type a
 * query and compare the listed words. Settings are written to "DataFile" before a fresh start so
 * the new activity reads them.
 */
package dictionary.japanese;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static dictionary.japanese.Screens.*;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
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
        // With no option saved, "book" lists only words starting with it, and an empty query lists
        // the tab's default words. "nighte" starts no word, so the sound-alike matches are listed.
        assertEquals(asList("book", "bookshop"), search(tab, "book"));
        assertEquals(asList("answer", "ant", "apple", "apply", "approach", "art", "autumn"), search(tab, ""));
        assertEquals(asList("night", "knight", "note"), search(tab, "nighte"));

        // Option 2 matches words ending with the text and option 3 words containing it; the test
        // starts a new activity after each change.
        dataFile().edit().putInt("search_option", 2).commit();
        assertEquals(asList("book", "notebook", "textbook"), search(tab(start(), R.id.navigation_first_search), "book"));
        dataFile().edit().putInt("search_option", 3).commit();
        assertEquals(asList("book", "bookshop", "notebook", "textbook"),
                search(tab(start(), R.id.navigation_first_search), "book"));
        // Even under option 3 the misspelt "aple" still reaches apple and apply.
        assertEquals(asList("apple", "apply"), search(tab(start(), R.id.navigation_first_search), "aple"));
    }

    @Test
    public void japaneseSearchAppliesTheSearchOption() {
        View tab = tab(start(), R.id.navigation_second_search);
        // Before any search the Japanese tab already lists its default words, the same ones an
        // empty search gives.
        assertEquals(asList("あい", "あさ", "あした", "あめ", "ありがとう"), words(tab));
        assertEquals(asList("日本", "日本人", "日本語"), search(tab, "日本"));
        assertEquals(asList("あい", "あさ", "あした", "あめ", "ありがとう"), search(tab, ""));

        dataFile().edit().putInt("search_option", 2).commit();
        // Option 2 lists words ending in 日. Option 3 lists those starting with 本 and then those
        // with it elsewhere.
        assertEquals(asList("今日", "日曜日", "明日", "毎日"), search(tab(start(), R.id.navigation_second_search), "日"));
        dataFile().edit().putInt("search_option", 3).commit();
        assertEquals(asList("日本", "日本人", "日本語", "本", "本屋", "絵本"),
                search(tab(start(), R.id.navigation_second_search), "本"));
    }

    @Test
    public void quickSearchListsWhileTypingOnlyWithEnoughFreeMemory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // availMem is in bytes, so this is 400 MB. At 400 MB, typing "boo" without pressing search
        // leaves the default list, "answer" first. At 600 MB, typing alone lists the matches.
        memory.availMem = 400L * 1048576L;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        View tab = tab(start(), R.id.navigation_first_search);
        // With submit false only a text change is reported, and that change is what quick search
        // reacts to.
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
            // The star must turn filled, and the favourite box must then list only that word.
            star.performClick();
            assertEquals("★", star.getText().toString());
            tab.findViewById(R.id.cbFavorite).performClick();
            assertEquals(asList(words[i]), words(tab));

            // After unstarring, the box is toggled off and on again so the list is reread; it must
            // then be empty.
            row(tab, words[i]).findViewById(R.id.tvFavorite).performClick();
            assertEquals("☆", row(tab, words[i]).<TextView>findViewById(R.id.tvFavorite).getText().toString());
            tab.findViewById(R.id.cbFavorite).performClick();
            tab.findViewById(R.id.cbFavorite).performClick();
            assertEquals(asList(), words(tab));
        }

        // Stars the first row of a list laid out 100 px tall, then scrolls far down so rows are
        // rebound at other positions. Every row seen afterwards must show the empty star, so a
        // reused row must not keep the starred mark.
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
    public void aReusedRowGetsItsAdSpaceBackAndOpensOnlyItsOwnWord() {
        // With an ad gap of 2, a row bound at position 1 and then rebound at position 2 must not
        // keep an ad view of height 0.
        dataFile().edit().putString("ad_scrolling_gap", "2").commit();
        for (int tab : new int[] {R.id.navigation_first_search, R.id.navigation_second_search}) {
            RecyclerView.ViewHolder row = reused(tab(start(), tab), 1, 2);
            assertNotEquals(0, row.itemView.findViewById(R.id.mAdView).getLayoutParams().height);
        }

        MainActivity main = start();
        View tab = tab(main, R.id.navigation_first_search);
        // Writes favorite -1 for apple straight into the database. A row bound at 0 and rebound at
        // 2 must then start nothing when its word is clicked.
        new FirstDataBaseHelper(main).getWritableDatabase().execSQL("UPDATE words SET favorite = -1 WHERE english = 'apple'");
        search(tab, "");
        reused(tab, 0, 2).itemView.findViewById(R.id.tvWord).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Binds one row of the result list at a position, then, reused, at another. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder reused(View tab, int first, int then) {
        RecyclerView list = tab.findViewById(R.id.rvSearch);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Every holder is created as view type 0, and bindViewHolder runs the adapter's bind for
        // the given position.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, first);
        adapter.bindViewHolder(row, then);
        return row;
    }

    @Test
    public void anUpdateThatRaisesTheDatabaseVersionUpgradesOnceAndKeepsLaterFavourites() {
        Context app = RuntimeEnvironment.getApplication();
        new FirstDataBaseHelper(app).createDataBase();
        new SecondDataBaseHelper(app).createDataBase();
        final Resources resources = app.getResources();
        // These Resources add 1 to every integer resource, so the helpers see a database version
        // one higher than the copies created above.
        final Resources raised = new Resources(resources.getAssets(), resources.getDisplayMetrics(),
                resources.getConfiguration()) {
            @Override
            public int getInteger(int id) {
                return super.getInteger(id) + 1; // every database version
            }
        };
        Context updated = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return raised;
            }
        };

        // The first helper on the raised version upgrades. book is then starred, and a reopen with
        // the same version must not upgrade again, so book stays the first favourite.
        FirstDataBaseHelper english = new FirstDataBaseHelper(updated);
        english.createDataBase();
        english.updateFavorite(english.getAllData("book", 1, false, false).get(0).getId(), (byte) 1);
        english.close();
        english = new FirstDataBaseHelper(updated);
        english.createDataBase();
        assertEquals("book", english.getAllData("", 1, true, false).get(0).getWord());

        // The same check for the Japanese database, starring 日本.
        SecondDataBaseHelper japanese = new SecondDataBaseHelper(updated);
        japanese.createDataBase();
        japanese.updateFavorite(japanese.getAllData("日本", 1, false, false).get(0).getId(), (byte) 1);
        japanese.close();
        japanese = new SecondDataBaseHelper(updated);
        japanese.createDataBase();
        assertEquals("日本", japanese.getAllData("", 1, true, false).get(0).getWord());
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
            // The started intent must name the tab's meaning screen and carry the word in its
            // "word" extra.
            assertEquals(words[i], opened.getStringExtra("word"));

            // Checking the history box must list exactly the one word just opened.
            tab.findViewById(R.id.cbHistory).performClick();
            assertEquals(asList(words[i]), words(tab));
        }
    }
}
