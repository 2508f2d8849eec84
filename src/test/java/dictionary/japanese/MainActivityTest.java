/*
 * Launches the app through the package's launch intent, as the home screen would, and checks
 * MainActivity end to end. It covers the first tab shown, the download work scheduled at start,
 * each bottom navigation item swapping the fragment in the frame layout, and the share button's
 * chooser. The activity's posted work is flushed with Screens.idle between steps.
 */
package dictionary.japanese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheLauncherWithTheEnglishTabAndShares() throws Exception {
        // JobIntentService keeps the job scheduler of the first test that enqueued work
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dictionary.japanese");
        // Going through the launch intent also checks that the manifest routes the launcher to an
        // AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) Screens.launch(launch);
        // Fragment transactions are posted to the main looper, so it is idled before the frame
        // layout is read.
        Screens.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof FirstSearchActivity);
        // Starting the activity must have enqueued DownloadIntentService work, which shows up as a
        // pending JobScheduler job under the service's JOB_ID.
        assertNotNull(shadowOf(activity.getSystemService(JobScheduler.class)).getPendingJob(DownloadIntentService.JOB_ID));

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Parallel arrays: item i must show fragment class tabs[i]. Ending on the first search
        // item checks that switching back to the starting tab works.
        int[] items = {R.id.navigation_second_search, R.id.navigation_more, R.id.navigation_first_search};
        Class<?>[] tabs = {SecondSearchActivity.class, MenuActivity.class, FirstSearchActivity.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            Screens.idle();
            assertEquals(tabs[i], activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getClass());
        }

        // The click must start a chooser whose wrapped send intent carries the app's store listing
        // link in its text.
        activity.findViewById(R.id.fabShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=dictionary.japanese"));
    }
}
