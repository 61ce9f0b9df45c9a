/*
 * Robolectric test that drives MainActivity to the Settings tab through the bottom navigation and
 * checks that the settings screen keeps its switches and that its rows open their screens. The
 * vibration and sound switches must write their shared-preference flags, and the vibration switch
 * must stay checked after leaving the tab and coming back. The privacy row must open the policy
 * link, share must open a plain-text chooser, and the intro row must bring the intro fragment
 * back.
 */
package com.ali.nooreddine.videodownloader.settings;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.Switch;
import android.widget.TextView;

import com.ali.nooreddine.videodownloader.MainActivity;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void switchesAreKeptAndRowsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The introScreen fragment is removed first so that the final assertNotNull proves the
        // intro row added it again, rather than finding the one present after launch.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentByTag("introScreen")).commitNow();
        // Drains any activity started during setup, so the later getNextStartedActivity calls see
        // only the intents fired by the privacy and share clicks.
        shadowOf(activity).getNextStartedActivity();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.action_settings);
        // Idling the main looper runs the work queued by the tab switch before the settings views
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ((Switch) activity.findViewById(R.id.vibration_switch)).setChecked(true);
        // The read defaults to false, so assertTrue passes only if true was actually stored.
        assertTrue(Utils.readFromSharedPreferencesBoolean("settingsVibration", false));
        ((Switch) activity.findViewById(R.id.sound_switch)).setChecked(true);
        assertTrue(Utils.readFromSharedPreferencesBoolean("settingsSound", false));
        // Going to another tab and back makes the later isChecked check cover the switch state
        // surviving that round trip.
        navigation.setSelectedItemId(R.id.action_download);
        navigation.setSelectedItemId(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Switch) activity.findViewById(R.id.vibration_switch)).isChecked());
        assertEquals("Version 3.9 (49)", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        activity.findViewById(R.id.privacy).performClick();
        assertEquals(activity.getString(R.string.privacy_policy_link), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, and that inner intent's type
        // is what is checked.
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        activity.findViewById(R.id.intro).performClick();
        // Runs the transaction queued by the intro click so that the fragment tagged introScreen
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("introScreen"));
    }
}
