/*
 * Static helpers shared across the app. They parse video links, format dates and durations, and
 * wrap one private shared-preferences file named AllInOneDownloader, which other classes use as a
 * global key-value store. The feature-flag getters are thin reads of that same file with
 * hard-coded defaults. The remaining helpers hide the keyboard, route permission checks through
 * PermissionRequester, report layout direction, and use reflection to turn off bottom-navigation
 * shift mode.
 */
package com.ali.nooreddine.videodownloader.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ali.nooreddine.videodownloader.AppController;
import com.ali.nooreddine.videodownloader.PermissionHandler;
import com.ali.nooreddine.videodownloader.PermissionRequester;
import com.ali.nooreddine.videodownloader.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * Prefixes are tried in the order listed, only the first match is removed, and everything from
     * the first '&' on is then dropped. The long watch prefix followed by abc123&t=10 gives
     * abc123. Input that matches no prefix returns the empty string, and a null argument throws.
     */
    public static String getVideoIdentifier(String youtubeVideoUrl) {
        String videoIdentifier = "";
        if (youtubeVideoUrl.contains("https://www.youtube.com/watch?v=")) {
            videoIdentifier = youtubeVideoUrl.replace("https://www.youtube.com/watch?v=", "");
        } else if (youtubeVideoUrl.contains("https://youtu.be")) {
            videoIdentifier = youtubeVideoUrl.replace("https://youtu.be/", "");
        } else if (youtubeVideoUrl.contains("http://www.youtube.com/watch?v=")) {
            videoIdentifier = youtubeVideoUrl.replace("http://www.youtube.com/watch?v=", "");
        } else if (youtubeVideoUrl.contains("www.youtube.com/watch?v=")) {
            videoIdentifier = youtubeVideoUrl.replace("www.youtube.com/watch?v=", "");
        } else if (youtubeVideoUrl.contains("youtu.be/")) {
            videoIdentifier = youtubeVideoUrl.replace("youtu.be/", "");
        }
        if (videoIdentifier.contains("&")) {
            int idx = videoIdentifier.indexOf("&");
            if (idx != -1) {
                videoIdentifier = videoIdentifier.substring(0, idx);
            }
        }
        return videoIdentifier;
    }

    public static int getVideoType(String link) {
        // Checks run in order and the first match wins, so a link containing both "youtu" and
        // "facebook" gets type 1. A result of 0 means no listed site matched.
        int type = 0;
        if (link.contains("youtu")) {
            type = 1;
        } else if (link.contains("facebook")) {
            type = 2;
        } else if (link.contains("twitter")) {
            type = 3;
        } else if (link.contains("instagram")) {
            type = 4;
        }
        return type;
    }

    public static String getDate(long time) {
        try {
            // Uses the default locale and time zone. If formatting throws, the fallback "xx" is
            // returned.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            return dateFormat.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "xx";
    }

    public static String getReadableDuration(long milisecond) {
        // Minutes are not wrapped at 60. 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so
        // "02:05", while 3725000 ms gives "62:05". Locale.ENGLISH keeps the digits ASCII.
        return String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milisecond),
                TimeUnit.MILLISECONDS.toSeconds(milisecond) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milisecond)));
    }

    public static boolean readFromSharedPreferencesBoolean(String key, boolean def) {
        // Each accessor reopens the same private preferences file through the application context,
        // so all callers share one store no matter which activity calls them.
        SharedPreferences pref = AppController.getInstance().getApplicationContext().getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE);
        return pref.getBoolean(key, def);
    }

    public static void saveToSharedPreferencesString(String key, String value) {
        SharedPreferences pref = AppController.getInstance().getApplicationContext().getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so the value is stored before the
        // method returns.
        editor.commit();
    }

    public static void saveToSharedPreferencesBoolean(String key, Boolean value) {
        SharedPreferences pref = AppController.getInstance().getApplicationContext().getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveToSharedPreferencesLong(String key, long value) {
        SharedPreferences pref = AppController.getInstance().getApplicationContext().getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String readFromSharedPreferencesString(String key, String def) {
        SharedPreferences pref = AppController.getInstance().getApplicationContext().getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE);
        return pref.getString(key, def);
    }

    public static long readFromSharedPreferencesLong(String key) {
        SharedPreferences pref = AppController.getInstance().getApplicationContext().getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE);
        // A key that was never written reads as 0.
        return pref.getLong(key, 0);
    }

    public static void hideSoftKeyboard(Activity activity, View edtSearch) {
        try {
            // Any failure, such as a null view, is caught and printed, and the keyboard then
            // simply stays open.
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    edtSearch.getApplicationWindowToken(), 0);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void checkPermission(Context context, String permission, PermissionHandler callback) {
        // When the permission is already granted, the callback runs synchronously and a null
        // callback is skipped. Otherwise PermissionRequester is started with the permission under
        // permissionToRequest and gets the callback through a static setter called after
        // startActivity.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            //proceed
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            //example: permission = Manifest.permission.ACCESS_FINE_LOCATION
            Intent intent = new Intent(context, PermissionRequester.class);
            intent.putExtra("permissionToRequest", permission);
            context.startActivity(intent);
            PermissionRequester.setCallback(callback);
        }
    }

    /**
     * When never written, the flags default to false for the yt keys and true for the fb, tw and
     * insta keys.
     */
    public static boolean ytEnabled() {
        return Utils.readFromSharedPreferencesBoolean("yt_enabled", false);
    }

    public static boolean ytInBrowseEnabled() {
        return Utils.readFromSharedPreferencesBoolean("yt_in_browse_enabled", false);
    }

    public static boolean fbEnabled() {
        return Utils.readFromSharedPreferencesBoolean("fb_enabled", true);
    }

    public static boolean twEnabled() {
        return Utils.readFromSharedPreferencesBoolean("tw_enabled", true);
    }

    public static boolean instaEnabled() {
        return Utils.readFromSharedPreferencesBoolean("insta_enabled", true);
    }

    public static boolean ytFetchLocal() {
        return Utils.readFromSharedPreferencesBoolean("yt_fetch_local", false);
    }

    /**
     * When never written, admob_ads_enabled defaults to true and facebook_ads_enabled to false.
     */
    public static boolean isAdMobAdsEnabled() {
        return Utils.readFromSharedPreferencesBoolean("admob_ads_enabled", true);
    }

    public static boolean isFacebookAdsEnabled() {
        return Utils.readFromSharedPreferencesBoolean("facebook_ads_enabled", false);
    }

    public static String getLatestVersion() {
        // Falls back to the literal "3.9" when no latest_version value has been stored.
        return Utils.readFromSharedPreferencesString("latest_version", "3.9");
    }

    public static void printLog(String tag, String message) {
    }

    public static boolean isRTL() {
        // Read from a boolean resource, so the answer follows the resource qualifiers chosen for
        // the current configuration.
        return AppController.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_rtl);
    }

    // Removes shift mode from the menu
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        // Expects the first child to be the menu view. This cast sits outside the try, so a
        // different child type throws to the caller.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // The private field is switched off through reflection. If the field does not exist,
            // the NoSuchFieldException also skips the loop below, and the items keep shifting.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Each item has its own shifting flag, so it has to be cleared one item at a time.
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

}
