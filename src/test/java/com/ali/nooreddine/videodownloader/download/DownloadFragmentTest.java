package com.ali.nooreddine.videodownloader.download;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.ali.nooreddine.videodownloader.MainActivity;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    /**
     * Maps a request path to the body served for it; tests fill it before typing a link.
     */
    private final Map<String, String> pages = new HashMap<>();
    private HttpServer server;
    private String base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = pages.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // Unknown paths get 404. An empty body is sent with length -1, meaning no body,
            // because a length of 0 would make HttpServer use chunked encoding.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Storage is granted so no permission screen opens, and the first run is marked done
        // before any activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Utils.saveToSharedPreferencesBoolean("firstRun", false);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A SEND intent with null text just opens the Download tab; with text, the fragment receives
     * it as a share.
     */
    private DownloadFragment start(String sharedText) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, sharedText);
        activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        return (DownloadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * Setting the field's text alone is what starts processing the link.
     */
    private void type(String text) {
        ((TextView) activity.findViewById(R.id.input_field)).setText(text);
    }

    /**
     * Waits for up to 200 rounds of 50 ms, about 10 seconds, then fails the test if the condition
     * still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Requests are numbered in queue order, starting at 0.
     */
    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(downloads().getRequest(id));
    }

    /** Waits for a newly shown alert and returns it. */
    private AlertDialog nextAlert(Dialog previous) throws InterruptedException {
        // The previous dialog is passed in so an alert that was already showing is not mistaken
        // for the new one; null means none has shown yet.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void expectMessage(String link, int messageId) throws InterruptedException {
        Dialog previous = ShadowDialog.getLatestDialog();
        type(link);
        AlertDialog alert = nextAlert(previous);
        assertEquals(activity.getString(messageId), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    private static void pick(AlertDialog dialog, int position) {
        // Checks a row in the single-choice list, then confirms with the positive button.
        dialog.getListView().setItemChecked(position, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void instagramAndTwitterPagesAreDownloadedByTheirOpenGraphTags() throws Exception {
        // The title holds an escaped "&amp;", which must be decoded to "&".
        pages.put("/instagram/p/1", "<html><head><meta property=\"og:title\" content=\"Insta &amp; clip\">"
                + "<meta property=\"og:video\" content=\"" + base + "/i.mp4\"></head></html>");
        // Here the attributes are single-quoted and in reversed order, and the video comes from
        // og:video:secure_url, so both meta layouts must be parsed.
        pages.put("/twitter/s/2", "<meta content='Tweet clip' property='og:title'>"
                + "<meta property=\"og:video:secure_url\" content=\"https://video.example/t.mp4\">");

        // The shared text has words before the link; only the link lands in the input field.
        start("watch this " + base + "/instagram/p/1");
        assertEquals(base + "/instagram/p/1", ((TextView) activity.findViewById(R.id.input_field)).getText().toString());
        waitFor(() -> downloads().getRequestCount() == 1);
        // The title is og:title plus ".mp4", and the file is saved under the "Video Downloader"
        // folder.
        assertEquals("Insta & clip.mp4", request(0).getTitle().toString());
        assertEquals(base + "/i.mp4", request(0).getUri().toString());
        assertTrue(request(0).getDestination().getPath().endsWith("Video Downloader/Insta & clip.mp4"));
        // A finished queueing sets the flag that later opens the rating dialog.
        assertTrue(Utils.readFromSharedPreferencesBoolean("openRatingDialog", false));

        type(base + "/twitter/s/2");
        waitFor(() -> downloads().getRequestCount() == 2);
        assertEquals("Tweet clip.mp4", request(1).getTitle().toString());
        assertEquals("https://video.example/t.mp4", request(1).getUri().toString());
    }

    @Test
    public void youtubeRemoteReplyOpensQualityDialogAndQueuesPickedFormat() throws Exception {
        // The remote reply maps a format id to its label and address.
        pages.put("/yt/youtube_downloader", "{\"17\":{\"format\":\"3GP 144p\",\"url\":\"" + base + "/y.3gp\"}}");
        start(null);
        // Set after start but before typing: YouTube on, remote fetching, with base "/yt/" as the
        // service root; the fragment appends "youtube_downloader" to it.
        Utils.saveToSharedPreferencesBoolean("yt_enabled", true);
        Utils.saveToSharedPreferencesBoolean("yt_fetch_local", false);
        Utils.saveToSharedPreferencesString("yt_fetch_link", base + "/yt/");

        type(base + "/youtube/watch?v=abc");
        // The single offered format is picked.
        pick(nextAlert(null), 0);
        waitFor(() -> downloads().getRequestCount() == 1);
        assertTrue(request(0).getTitle().toString().endsWith(".3gp"));
        assertEquals(base + "/y.3gp", request(0).getUri().toString());
    }

    @Test
    public void youtubeWatchPageOffersFormatsAndVideoOnlyPickQueuesBestAudio() throws Exception {
        // The 720p entry has only signatureCipher and no url, and the audio entries have no
        // quality label. The script ends with a second object after the player response, which
        // extraction must stop before.
        pages.put("/youtube/watch", "<script>var ytInitialPlayerResponse = {\"videoDetails\":{\"title\":\"Yt clip\"},"
                + "\"streamingData\":{\"formats\":[{\"url\":\"http://h/f.mp4\",\"mimeType\":\"video/mp4; codecs=\\\"avc1\\\"\",\"qualityLabel\":\"360p\"},"
                + "{\"signatureCipher\":\"s=x\",\"mimeType\":\"video/mp4\",\"qualityLabel\":\"720p\"}],"
                + "\"adaptiveFormats\":[{\"url\":\"http://h/v.webm\",\"mimeType\":\"video/webm\",\"qualityLabel\":\"1080p\"},"
                + "{\"url\":\"http://h/a1\",\"mimeType\":\"audio/mp4\",\"bitrate\":48000},"
                + "{\"url\":\"http://h/a2\",\"mimeType\":\"audio/mp4\",\"bitrate\":128000}]}};var other = {};</script>");
        start(null);
        Utils.saveToSharedPreferencesBoolean("yt_enabled", true);
        // Local fetching parses the watch page itself; the server ignores the query and serves the
        // /youtube/watch path.
        Utils.saveToSharedPreferencesBoolean("yt_fetch_local", true);

        type(base + "/youtube/watch?v=abc");
        AlertDialog dialog = nextAlert(null);
        // Only formats with a direct address and a quality label are offered: "360p" mp4 and
        // "1080p" webm.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("1080p webm", dialog.getListView().getItemAtPosition(1).toString());
        // Picking the video-only 1080p stream queues it and then the best audio: a2 at 128000
        // beats a1 at 48000, and it is saved as "Yt clip.m4a".
        pick(dialog, 1);
        waitFor(() -> downloads().getRequestCount() == 2);
        assertEquals("Yt clip.webm", request(0).getTitle().toString());
        assertEquals("http://h/v.webm", request(0).getUri().toString());
        assertEquals("Yt clip.m4a", request(1).getTitle().toString());
        assertEquals("http://h/a2", request(1).getUri().toString());
    }

    @Test
    public void facebookLinkLoadsInWebViewAndLoginPageOpensLoginDialog() throws Exception {
        start(null);
        String link = base + "/facebook/v/1";
        type(link);
        WebView webView = activity.findViewById(R.id.web_view);
        // Facebook links are loaded straight into the fragment's web view instead of being
        // fetched.
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, link);
        // Once a page finishes, a javascript: address hands the page's HTML to processHTML.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("processHTML"));
        ((DownloadFragment.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("DownloadFragment"))
                .processHTML("<div>Log In to see this video</div>");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("facebookLogin");
        assertNotNull(login);

        WebView loginView = login.getView().findViewById(R.id.login_web_view);
        assertEquals("https://m.facebook.com/login", shadowOf(loginView).getLastLoadedUrl());
        // The device-based page still counts as part of login and keeps the dialog open.
        shadowOf(loginView).getWebViewClient().onPageFinished(loginView, "https://m.facebook.com/login/device-based");
        // Reaching home.php ends login: the dialog is removed and the original link is loaded
        // again.
        shadowOf(loginView).getWebViewClient().onPageFinished(loginView, "https://m.facebook.com/home.php");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("facebookLogin"));
    }

    @Test
    public void failuresEndInMessages() throws Exception {
        // A page with a title but no og:video ends in the failed-page message.
        pages.put("/instagram/none", "<html><meta property=\"og:title\" content=\"No video\"></html>");
        start(null);

        expectMessage(base + "/instagram/none", R.string.failed_master_page);
        // Nothing listens on port 1 of the loopback address, so the fetch fails with a network
        // error.
        expectMessage("http://127.0.0.1:1/twitter/unreachable", R.string.network_error);
        // An unrecognised site gets the invalid-URL message.
        expectMessage(base + "/vimeo/1", R.string.invalid_url_message);
        // YouTube is off unless a preference enables it, so this link reports the site as
        // disabled.
        expectMessage(base + "/youtube/watch?v=off", R.string.site_disabled);
        // Site flags are read when the link is typed, so disabling Twitter here applies at once.
        Utils.saveToSharedPreferencesBoolean("tw_enabled", false);
        expectMessage(base + "/twitter/s/2", R.string.site_disabled);

        Utils.saveToSharedPreferencesBoolean("yt_enabled", true);
        // YouTube is now enabled but has an empty fetch link, which ends in a network error.
        Utils.saveToSharedPreferencesString("yt_fetch_link", "");
        expectMessage(base + "/youtube/watch?v=abc", R.string.network_error);
        // None of the failures queued a download.
        assertEquals(0, downloads().getRequestCount());
    }
}
