/*
 * Robolectric checks of MainActivity's start-up, navigation and settings behaviour, each driven
 * through launch(), which builds the activity from a launcher intent and runs it to resumed. The
 * tests cover several things: what the first screen holds, how a share that arrives while the app
 * is open reaches the Download tab's input field, and what the back button does. They also check
 * that each resume copies remote config values into preferences that Utils reads. Those remote
 * values come from "remote_config.*" system properties, so unpublish must clear them after every
 * test.
 */
package com.ali.nooreddine.videodownloader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ali.nooreddine.videodownloader.download.DownloadFragment;
import com.ali.nooreddine.videodownloader.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * System properties are shared by the whole JVM, so a flag set here would leak into every
     * later test. The same method is also called mid-test to withdraw values that were published
     * earlier.
     */
    @After
    public void unpublish() {
        System.clearProperty("remote_config.yt_enabled");
        System.clearProperty("remote_config.latest_version");
        System.clearProperty("remote_config.admob_ads_enabled");
        System.clearProperty("remote_config.facebook_ads_enabled");
    }

    /**
     * setup() runs create, start and resume. Each call builds a new activity, while app
     * preferences persist within a test; the first-run and ad-network checks rely on that.
     */
    private ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void launcherOpensDownloadTabWithIntroAndPermissionRequest() {
        MainActivity activity = launch().get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        assertTrue(shown instanceof DownloadFragment);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // The bottom bar must hold exactly four items.
        assertEquals(4, navigation.getMenu().size());
        assertTrue(navigation.getMenu().findItem(R.id.action_download) != null);
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // The intro is a dialog fragment found by its tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("introScreen"));
        // No storage permission is granted in this test, so the activity starts
        // PermissionRequester straight away.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionRequester.class.getName(), next.getComponent().getClassName());

        // The intro shows on the first run only.
        MainActivity second = launch().get();
        // The second launch shares preferences with the first, so the first run is already
        // recorded and no intro is added.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("introScreen"));
    }

    @Test
    public void shareWhileOpenReachesOnNewIntent() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        ActivityInfo info = activity.getPackageManager().getActivityInfo(new ComponentName(activity, MainActivity.class), 0);
        // With single-task launch mode, a new share goes to the running instance through
        // onNewIntent rather than creating a second activity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        // newIntent delivers the intent to onNewIntent. The text is not a link, yet the field
        // still receives it unchanged.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "not a link"));
        // Idling runs the fragment transactions that the intent posted.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        assertTrue(shown instanceof DownloadFragment);
        assertEquals("not a link", ((EditText) shown.getView().findViewById(R.id.input_field)).getText().toString());
    }

    @Test
    public void backReturnsToDownloadsThenLeaves() {
        MainActivity activity = launch().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();

        // The first back press, made from the Settings tab, only swaps the fragment back to
        // Download.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof DownloadFragment);
        assertFalse(activity.isFinishing());
        // From Download, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyResumeMirrorsRemoteConfigIntoPreferences() {
        System.setProperty("remote_config.yt_enabled", "true");
        System.setProperty("remote_config.latest_version", "4.0");
        ActivityController<MainActivity> controller = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // Published values are read back through Utils, and fbEnabled comes out true even though
        // no property sets it.
        assertTrue(Utils.ytEnabled());
        assertEquals("4.0", Utils.getLatestVersion());
        assertTrue(Utils.fbEnabled());

        unpublish();
        // After withdrawal, a resume writes defaults rather than keeping old values: YouTube turns
        // off and the latest version falls back to "3.9".
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Utils.ytEnabled());
        assertEquals("3.9", Utils.getLatestVersion());

        // The ad flags choose the banner's network on the next start.
        System.setProperty("remote_config.admob_ads_enabled", "false");
        System.setProperty("remote_config.facebook_ads_enabled", "true");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner is chosen when an activity is created, so a fresh launch is checked instead
        // of the resumed one.
        ViewGroup ads = launch().get().findViewById(R.id.ad_container);
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
