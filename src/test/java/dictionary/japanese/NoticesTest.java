/*
 * Tests the remote notice flow. DownloadIntentService fetches a JSON notice through the Volley
 * singleton queue, and parseJson stores its parts in "DataFile". MainActivity reads those parts on
 * its next start to show update, message or rate dialogs as tagged DialogFragments. The tests feed
 * parseJson fixed strings, start the activity and look each dialog up by its tag. Failures,
 * notices switched off and text that is not JSON must all leave the preferences empty.
 */
package dictionary.japanese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dictionary.japanese.Screens.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Update notice: update on with version, title and message; message off; ad scrolling on with
     * gap "5" and ads not displayed.
     */
    private static final String UPDATE = "{'process': true,"
            + " 'update': {'process_id': true, 'update_version': '3.2', 'update_title': 'Version 3.2',"
            + " 'update_message': 'Faster search', 'is_update_url': 'false', 'update_url1': 'x', 'update_url2': 'y'},"
            + " 'message': {'process_id': false},"
            + " 'ad_scrolling': {'process_id': true, 'ad_scrolling_gap': '5', 'ad_display': 'false'}}";
    /**
     * Message notice: message on with id "7", a title, a description and two links; update and ad
     * scrolling off.
     */
    private static final String MESSAGE = "{'process': true, 'update': {'process_id': false},"
            + " 'message': {'process_id': true, 'message_display': 'true', 'message_id': '7', 'message_title': 'News',"
            + " 'message_description': 'New words', 'message_url1': 'https://news.example/1', 'message_url2': 'u2'},"
            + " 'ad_scrolling': {'process_id': false}}";

    private static DownloadIntentService service() {
        return Robolectric.buildService(DownloadIntentService.class).create().get();
    }

    /**
     * Returns null when no fragment with the tag was added, so a test can assert that a dialog was
     * not shown.
     */
    private static AlertDialog dialog(MainActivity main, String tag) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    @Test
    public void theNoticeRequestGoesThroughVolleyAndItsFailureIsHandled() {
        DownloadIntentService service = service();
        RequestQueue queue = MySingletonVolley.getInstance(service).getRequestQueue();
        // With the queue stopped the request stays queued, so the test can find it and deliver a
        // failure by hand.
        queue.stop(); // keeps the request off the network
        service.onHandleWork(new Intent());
        final List<Request<?>> queued = new ArrayList<>();
        // A filter that records each request and returns false lists the queue without cancelling
        // anything.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                queued.add(request);
                return false;
            }
        });
        // Handling the work must queue exactly one request, for the Japanese data file.
        assertEquals(1, queued.size());
        assertEquals("https://www.vendor.example/getdata/data_japanese.json", queued.get(0).getUrl());
        // A no-connection error must log once under the Volley error tag and store nothing.
        queued.get(0).deliverError(new NoConnectionError());
        assertEquals(1, ShadowLog.getLogsForTag("myTag: Volley Error = ").size());
        assertTrue(dataFile().getAll().isEmpty());
    }

    @Test
    public void anUpdateNoticeShowsTheUpdateDialogOnTheNextStart() {
        service().parseJson(UPDATE);
        // The ad gap is stored as the raw string "5", not as a number.
        assertEquals("5", dataFile().getString("ad_scrolling_gap", null));
        MainActivity main = start();
        AlertDialog update = dialog(main, "Update App");
        assertEquals("Version 3.2", shadowOf(update).getTitle());
        assertEquals("Faster search", shadowOf(update).getMessage());
        // Accepting opens the store entry for this package through the market scheme.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=dictionary.japanese"),
                shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void aMessageNoticeShowsTheMessageDialogTwice() {
        service().parseJson(MESSAGE);
        // The first two starts after a message notice each show the message dialog; the third
        // start shows none.
        for (int i = 0; i < 2; i++) {
            AlertDialog message = dialog(start(), "Message App");
            assertEquals("News", shadowOf(message).getTitle());
            assertEquals("New words", shadowOf(message).getMessage());
        }
        assertNull(dialog(start(), "Message App"));
    }

    @Test
    public void aNoticeWhoseIdOrAdGapIsNoNumberIsLeftOutAtTheNextStart() {
        // The message id becomes "seven" and ad scrolling is switched on with an empty gap.
        // Neither value is a number, yet the next start must skip the message dialog and still
        // list words in both tabs.
        service().parseJson(MESSAGE.replace("'7'", "'seven'").replace("{'process_id': false}}",
                "{'process_id': true, 'ad_scrolling_gap': '', 'ad_display': 'true'}}"));
        MainActivity main = start();
        assertNull(dialog(main, "Message App"));
        for (int tab : new int[] {R.id.navigation_first_search, R.id.navigation_second_search}) {
            assertFalse(words(tab(main, tab)).isEmpty());
        }
    }

    @Test
    public void aNoticeThatIsOffOrDoesNotParseStoresNothing() {
        // One notice has process false and the other is not JSON at all; neither may write
        // anything.
        service().parseJson(UPDATE.replace("'process': true", "'process': false"));
        service().parseJson("<html>Not found</html>");
        assertTrue(dataFile().getAll().isEmpty());
        MainActivity main = start();
        assertNull(dialog(main, "Update App"));
        assertNull(dialog(main, "Message App"));
    }

    @Test
    public void theRatePromptShowsAtItsCountsAndFallsBackToTheWebStore() {
        // A stored count of 20 brings no prompt at the next start, while 19 does, and so does 499
        // later on.
        dataFile().edit().putInt("rateReview", 20).commit();
        assertNull(dialog(start(), "Rate App"));
        dataFile().edit().putInt("rateReview", 19).commit();
        MainActivity main = start();
        AlertDialog rate = dialog(main, "Rate App");
        assertEquals(main.getString(R.string.rate_app_title), shadowOf(rate).getTitle());

        // checkActivities makes a start fail unless an activity resolves the intent. Only a
        // browser for the web store link is registered, so the market link cannot open and the
        // click must fall back to the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=dictionary.japanese"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        // Accepting the prompt also stores rateDone as true.
        assertTrue(dataFile().getBoolean("rateDone", false));

        dataFile().edit().putInt("rateReview", 499).commit();
        assertTrue(dialog(start(), "Rate App") != null);
    }
}
