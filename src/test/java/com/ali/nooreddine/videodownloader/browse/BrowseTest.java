/*
 * Robolectric checks of the Browse tab and its web view. start grants storage so MainActivity
 * skips the permission screen. shown idles the main looper before reading the current fragment,
 * and loaded also asserts that BrowseWebView is showing before returning its last loaded address.
 * The first test covers the site list order, typed addresses and back handling. The second opens a
 * page from a VIEW intent and checks how loaded resources enable the download button. It also
 * covers how a download's title is built and how an invalid link ends in a message.
 */
package com.ali.nooreddine.videodownloader.browse;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ali.nooreddine.videodownloader.MainActivity;
import com.ali.nooreddine.videodownloader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private MainActivity activity;

    /**
     * Clears the YouTube flags so they cannot leak into later tests sharing the JVM.
     */
    @After
    public void tearDown() {
        System.clearProperty("remote_config.yt_enabled");
        System.clearProperty("remote_config.yt_in_browse_enabled");
    }

    private void start(Intent intent) {
        // Granting before the build keeps MainActivity from starting the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // Tab switches and clicks post fragment transactions, which run only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private String loaded() {
        assertTrue(shown() instanceof BrowseWebView);
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void browseListsSitesInOrderOpensTappedOrTypedAddressAndBackWalksHistory() {
        // With both flags set, the list holds four sites, with YouTube last.
        System.setProperty("remote_config.yt_enabled", "true");
        System.setProperty("remote_config.yt_in_browse_enabled", "true");
        start(new Intent(Intent.ACTION_MAIN));
        String[] sites = {"https://www.facebook.com/", "https://www.instagram.com/",
                "https://twitter.com/", "https://www.youtube.com/"};
        for (int i = 0; i < sites.length; i++) {
            ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_browse);
            shown();
            RecyclerView list = activity.findViewById(R.id.rv_browse_list);
            assertEquals(4, list.getAdapter().getItemCount());
            // Child i must open sites[i], which checks that the list keeps the array's order.
            list.getChildAt(i).performClick();
            assertEquals(sites[i], loaded());
        }

        // Back steps through the page history first, then (via the toolbar arrow) returns to Browse.
        WebView webView = activity.findViewById(R.id.web_view);
        // Two history entries make goBack possible, so back should step the page back instead of
        // leaving the web view.
        shadowOf(webView).pushEntryToHistory("https://www.youtube.com/");
        shadowOf(webView).pushEntryToHistory("https://www.youtube.com/watch");
        activity.onBackPressed();
        assertTrue(shown() instanceof BrowseWebView);
        // Back went to the page history exactly once while the web view stayed shown.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        Toolbar toolbar = activity.findViewById(R.id.tb_browse_web_view);
        // The toolbar's navigation arrow is an ImageButton child; clicking it leaves the web view
        // for the site list.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(shown() instanceof BrowseFragment);

        EditText linkValue = activity.findViewById(R.id.link_value);
        // A scheme missing its colon is rejected: Enter loads nothing and Browse stays shown.
        linkValue.setText("http//localhost:8080/page");
        linkValue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(shown() instanceof BrowseFragment);
        linkValue.setText("localhost:8080/page");
        linkValue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://localhost:8080/page", loaded());
    }

    @Test
    public void videoLoadedByPageEnablesDownloadUnderPageTitle() {
        // A VIEW intent carrying an address opens the web view on it directly.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/page")));
        assertEquals("http://127.0.0.1/page", loaded());
        WebView webView = activity.findViewById(R.id.web_view);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        Button download = activity.findViewById(R.id.btn_download);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A stylesheet is not a video, so the button stays disabled.
        client.onLoadResource(webView, "http://127.0.0.1/style.css");
        assertFalse(download.isEnabled());
        client.onLoadResource(webView, "http://127.0.0.1/clip.mp4");
        // A resource ending in ".mp4" is taken as a video and enables the download.
        assertTrue(download.isEnabled());

        download.performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's WebView reports its address as the page title.
        assertEquals("http://127.0.0.1/page.mp4", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());

        // An empty title falls back to the file name guessed from the address.
        new BrowseWebViewPresenter(activity, (BrowseWebView) shown()).downloadVideo("http://127.0.0.1/clip.mp4", "", ".mp4");
        // The name "clip.mp4" guessed from the address gets the ".mp4" extension appended again,
        // giving "clip.mp4.mp4".
        assertEquals("clip.mp4.mp4", shadowOf(shadowOf(manager).getRequest(1)).getTitle().toString());

        // A bare "clip.mp4" still enables the button, but clicking it queues no request, leaving
        // the count at 2; it shows the invalid-URL alert instead.
        client.onLoadResource(webView, "clip.mp4");
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(manager).getRequestCount());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.invalid_url), message.getText().toString());
    }
}
