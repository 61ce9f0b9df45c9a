/*
 * Full-screen prompt that explains and requests the runtime permission named in the
 * "permissionToRequest" extra, and reports the outcome to one static PermissionHandler. Only
 * WRITE_EXTERNAL_STORAGE is handled; any other permission, or a missing one, is reported as denied
 * at once. A per-permission flag in private preferences records whether the grant button was used
 * before. That flag changes the message, and once the system stops offering its own dialog, it
 * sends the grant button to the app's settings page. setCallback stores the handler until
 * onDestroy clears it.
 */
package com.ali.nooreddine.videodownloader;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class PermissionRequester extends AppCompatActivity {

    /**
     * Request codes that link the permission dialog and the settings screen back to this activity;
     * only REQUEST_PERMISSION_SETTING is checked on return.
     */
    private final int PERMISSIONS_REQUEST_CODE = 19;
    private final int REQUEST_PERMISSION_SETTING = 40;
    /**
     * Static so a caller can hand it over before this activity is created; a later setCallback
     * replaces the earlier handler.
     */
    private static PermissionHandler callback;
    private String permissionToRequest = "";
    private boolean isPermissionShownBefore = false;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_requester);

        preferences = getSharedPreferences("PERMISSIONS_PREFERENCES", MODE_PRIVATE);

        Button btn_grant = findViewById(R.id.btn_grant);
        Button btn_deny = findViewById(R.id.btn_deny);
        ImageView permission_image = findViewById(R.id.permission_image);
        TextView permission_title = findViewById(R.id.permission_title);
        TextView permission_message = findViewById(R.id.permission_message);

        if(getIntent() != null &&
                getIntent().getExtras() != null &&
                getIntent().getExtras().getString("permissionToRequest") != null &&
                !TextUtils.isEmpty(getIntent().getExtras().getString("permissionToRequest"))) {
            permissionToRequest = getIntent().getExtras().getString("permissionToRequest");
        }

        // True once the grant button has been pressed for this permission, in this run or an
        // earlier one.
        isPermissionShownBefore = preferences.getBoolean(permissionToRequest, false);

        if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissionToRequest)) {
            String permissionTitle = getString(R.string.write_permission_title);
            String permissionMessage = isPermissionShownBefore ?
                    getString(R.string.need_permission_to_download_to_your_storage_settings):
                    getString(R.string.need_permission_to_download_to_your_storage);
            permission_title.setText(permissionTitle);
            permission_message.setText(permissionMessage);
            permission_image.setImageResource(R.drawable.folder);

            btn_deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    denyAccess();
                }
            });

            btn_grant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Written before the request so the next visit treats the prompt as already
                    // shown; commit() writes synchronously.
                    preferences.edit().putBoolean(permissionToRequest, true).commit();

                    // After an earlier prompt, a false rationale result means the system dialog
                    // will not appear again, so the app settings page is the only way left to
                    // grant.
                    if(isPermissionShownBefore &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(PermissionRequester.this, permissionToRequest)) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    } else {
                        // READ is requested along with WRITE, but only grantResults[0], the WRITE
                        // result, decides the outcome.
                        ActivityCompat.requestPermissions(PermissionRequester.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
                    }
                }
            });

        } else {
            denyAccess();
        }
    }

    public static void setCallback(PermissionHandler handler) {
        callback = handler;
    }

    /**
     * Notifies the handler, if one is set, then closes the prompt.
     */
    private void grantAccess() {
        if (callback != null)
            callback.onGranted();
        finish();
    }

    private void denyAccess() {
        if (callback != null)
            callback.onDenied();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        denyAccess();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which an interrupted request produces, counts as denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grantAccess();
        } else {
            denyAccess();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen reports nothing about the permission, so the current grant state is
        // checked directly.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ContextCompat.checkSelfPermission(this, permissionToRequest) == PackageManager.PERMISSION_GRANTED) {
                grantAccess();
            } else {
                denyAccess();
            }
        }
    }
}
