/*
 * Robolectric checks of PermissionRequester, which MainActivity starts when storage permission is
 * missing, naming the permission in the "permissionToRequest" extra. Deny closes both screens.
 * Grant first asks the system; after a refusal, the requester shows a settings message and opens
 * the app's details settings, re-checking the permission on return. A permission other than
 * storage makes the requester finish at once without filling its title.
 */
package com.ali.nooreddine.videodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    /**
     * The only permission the requester is expected to handle in full.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Kept so tests can check whether the main screen was finished along with the requester.
     */
    private MainActivity main;

    /** Starts the app without the permission and opens the screen that it asks for. */
    private PermissionRequester openRequest() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(main).getNextStartedActivity();
        // MainActivity is built without granting storage, so its first started activity is the
        // request for it.
        assertEquals(WRITE, request.getStringExtra("permissionToRequest"));
        // The requester is started with the same intent so it receives the extra.
        return Robolectric.buildActivity(PermissionRequester.class, request).setup().get();
    }

    @Test
    public void denyClosesTheApp() {
        PermissionRequester requester = openRequest();

        requester.findViewById(R.id.btn_deny).performClick();

        assertTrue(requester.isFinishing());
        // Denying ends the main screen too, closing the app.
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantAsksTheSystemThenSettingsOnASecondRefusal() {
        PermissionRequester first = openRequest();
        first.findViewById(R.id.btn_grant).performClick();
        assertEquals(WRITE, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        // The result is fed with the request code the requester is assumed to use; a granted
        // result finishes only the requester.
        first.onRequestPermissionsResult(19, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(first.isFinishing());
        assertFalse(main.isFinishing());

        // Grant was pressed before and the system no longer shows its dialog: settings open, and
        // the permission is checked again on return.
        PermissionRequester second = openRequest();
        assertEquals(second.getString(R.string.need_permission_to_download_to_your_storage_settings),
                ((TextView) second.findViewById(R.id.permission_message)).getText().toString());
        second.findViewById(R.id.btn_grant).performClick();
        Intent settings = shadowOf(second).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The permission is granted before the settings result arrives so the check made on return
        // succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // receiveResult delivers the settings intent's result to onActivityResult.
        shadowOf(second).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
    }

    @Test
    public void anotherPermissionIsDenied() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionRequester.class)
                .putExtra("permissionToRequest", Manifest.permission.CAMERA);
        PermissionRequester requester = Robolectric.buildActivity(PermissionRequester.class, intent).setup().get();
        assertTrue(requester.isFinishing());
        // An empty title shows the screen was never set up for this permission.
        assertFalse(((TextView) requester.findViewById(R.id.permission_title)).getText().length() > 0);
    }
}
