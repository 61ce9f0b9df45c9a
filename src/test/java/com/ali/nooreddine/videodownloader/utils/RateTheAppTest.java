/*
 * Robolectric test of the rating prompt offered by the Download tab. The prompt fragment, tagged
 * RateTheApp, appears only when the openRatingDialog flag has been set, and showing it clears that
 * flag. Choosing the negative button with the never-show box ticked stores neverShowRatingAgain,
 * after which setting the flag again no longer brings the prompt back.
 */
package com.ali.nooreddine.videodownloader.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.CheckBox;

import com.ali.nooreddine.videodownloader.MainActivity;
import com.ali.nooreddine.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateTheAppTest {

    /**
     * Set by the test before downloadTabPrompt is called, because the helper reads its views and
     * fragments.
     */
    private MainActivity activity;

    /** Comes back to the Download tab, whose resume offers the prompt when a download asked for it. */
    private RateTheApp downloadTabPrompt() {
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Going to Settings first makes selecting Download a real switch, so the download tab is
        // resumed again.
        navigation.setSelectedItemId(R.id.action_settings);
        navigation.setSelectedItemId(R.id.action_download);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when no prompt fragment was added.
        return (RateTheApp) activity.getSupportFragmentManager().findFragmentByTag("RateTheApp");
    }

    @Test
    public void promptAfterADownloadThenLaterAndNever() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the flag, returning to the tab adds no prompt.
        assertNull(downloadTabPrompt());

        Utils.saveToSharedPreferencesBoolean("openRatingDialog", true);
        assertNotNull(downloadTabPrompt());
        // The read defaults to true, so this passes only if the flag was stored as false, not
        // merely left absent.
        assertFalse(Utils.readFromSharedPreferencesBoolean("openRatingDialog", true));

        // Later, with "never show again" ticked: the prompt does not come back.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.never_show_rating_again_checkbox)).setChecked(true);
        // The negative button is the "later" choice.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Utils.readFromSharedPreferencesBoolean("neverShowRatingAgain", false));
        Utils.saveToSharedPreferencesBoolean("openRatingDialog", true);
        // With the request flag set again and timeOfRating reset, the prompt still stays away, so
        // the stored never-show choice is what keeps it hidden.
        Utils.saveToSharedPreferencesLong("timeOfRating", 0);
        assertNull(downloadTabPrompt());
    }
}
