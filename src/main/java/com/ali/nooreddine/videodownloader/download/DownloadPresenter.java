/*
 * Dispatches a link by the code from Utils.getVideoType and reports what it finds through
 * DownloadView. Instagram and Twitter pages, and YouTube watch pages, are fetched as strings
 * through AppController's Volley queue. The remote YouTube path uses Retrofit, which calls back on
 * the activity's UI thread. Facebook links are only handed to the view's web view. Each path ends
 * either with a view call carrying the result or with fail, which hides the loader and shows a
 * string resource.
 */
package com.ali.nooreddine.videodownloader.download;

import android.app.Activity;
import android.net.Uri;
import android.text.Html;

import com.ali.nooreddine.videodownloader.AppController;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.api.ytmedia.GetVideos;
import com.ali.nooreddine.videodownloader.model.MediaInfo;
import com.ali.nooreddine.videodownloader.model.YtVideoFile;
import com.ali.nooreddine.videodownloader.utils.Json;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Finds the video behind a link for the Download tab, by site: Instagram and Twitter pages by
 * their og meta tags, Facebook through the view's web view, YouTube from its watch page or from
 * the remote service at yt_fetch_link. Every failure hides the loader and shows a message.
 */
public class DownloadPresenter {

    /**
     * This matches one meta tag, from "<meta" plus whitespace up to the first '>'.
     */
    private static final Pattern META_TAG = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * This matches the content attribute in either kind of quotes. Group 2 holds a double-quoted
     * value and group 3 a single-quoted one.
     */
    private static final Pattern CONTENT = Pattern.compile("content\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);

    private DownloadView view;
    private Activity activity;

    public DownloadPresenter(DownloadView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void fetchVideo(String url) {
        // Codes 1 to 4 lead to the YouTube, Facebook, Twitter and Instagram paths, each guarded by
        // its own enabled flag. Any other code reports an invalid URL.
        switch (Utils.getVideoType(url)) {
            case 1:
                // The site switch is checked before the fetch mode, so a disabled site never
                // reaches either fetch method.
                if (!Utils.ytEnabled()) {
                    fail(R.string.site_disabled);
                } else if (Utils.ytFetchLocal()) {
                    fetchYoutubePage(url);
                } else {
                    fetchYoutubeRemote(url);
                }
                break;
            case 2:
                if (Utils.fbEnabled()) {
                    // No loader is shown here; the view loads the page itself.
                    view.loadUrlWebView(url);
                } else {
                    fail(R.string.site_disabled);
                }
                break;
            case 3:
                if (Utils.twEnabled()) {
                    fetchOpenGraphVideo(url);
                } else {
                    fail(R.string.site_disabled);
                }
                break;
            case 4:
                if (Utils.instaEnabled()) {
                    fetchOpenGraphVideo(url);
                } else {
                    fail(R.string.site_disabled);
                }
                break;
            default:
                fail(R.string.invalid_url_message);
        }
    }

    private void fail(int messageId) {
        // The loader is hidden first, so failures that occur before it was shown are harmless.
        view.hideLoader();
        view.showMessage(activity.getString(messageId));
    }

    /**
     * The page's og:video (or og:video:secure_url) is the video and its og:title the title.
     */
    private void fetchOpenGraphVideo(String url) {
        view.showLoader();
        StringRequest request = new StringRequest(url, response -> {
            String videoUrl = getMetaContent(response, "og:video");
            if (videoUrl == null || videoUrl.isEmpty()) {
                // An empty og:video counts as missing, so the secure_url tag is tried next.
                videoUrl = getMetaContent(response, "og:video:secure_url");
            }
            if (videoUrl == null || videoUrl.isEmpty()) {
                fail(R.string.failed_master_page);
            } else {
                // The title is null when the page has no og:title tag.
                view.setVideoTitle(getMetaContent(response, "og:title"));
                view.setVideoURI(Uri.parse(videoUrl), ".mp4");
            }
        }, error -> fail(R.string.network_error));
        AppController.getInstance().getRequestQueue().add(request);
    }

    /**
     * The content of the meta tag whose property (or name) is exactly the given one, entities
     * decoded; null when the page has no such tag.
     */
    private static String getMetaContent(String html, String property) {
        // The name is quoted so its dots and colons match literally. Because a quote must follow
        // the name directly, "og:video" does not match a tag named "og:video:secure_url".
        Pattern named = Pattern.compile("(property|name)\\s*=\\s*[\"']" + Pattern.quote(property) + "[\"']", Pattern.CASE_INSENSITIVE);
        Matcher tags = META_TAG.matcher(html);
        while (tags.find()) {
            String tag = tags.group();
            Matcher content = CONTENT.matcher(tag);
            // The first tag that has both the name and a content value wins. The name is searched
            // across the whole tag, so attribute order does not matter.
            if (named.matcher(tag).find() && content.find()) {
                String value = content.group(2) != null ? content.group(2) : content.group(3);
                // Entities in the value are decoded, so "&amp;" becomes "&".
                return Html.fromHtml(value).toString();
            }
        }
        return null;
    }

    /**
     * Reads the player JSON that the watch page assigns to the variable named by
     * yt_fetch_method_name: formats with a url have sound, and each video-only adaptive format is
     * paired with the highest-bitrate audio-only one.
     */
    private void fetchYoutubePage(String url) {
        view.showLoader();
        // The variable name is read from shared preferences and defaults to
        // "ytInitialPlayerResponse".
        final String variable = Utils.readFromSharedPreferencesString("yt_fetch_method_name", "ytInitialPlayerResponse");
        StringRequest request = new StringRequest(url, response -> {
            List<YtVideoFile> list = new ArrayList<>();
            String title = null;
            // This finds "name = {" anywhere in the page, and the match ends just after the brace.
            Matcher assignment = Pattern.compile(Pattern.quote(variable) + "\\s*=\\s*\\{").matcher(response);
            if (assignment.find()) {
                try {
                    // Stepping back one character starts the tokenizer at the '{'. It then reads
                    // exactly one object and ignores the script text that follows.
                    JSONObject player = (JSONObject) new JSONTokener(response.substring(assignment.end() - 1)).nextValue();
                    title = Json.getString_FromJsonObject(Json.getJsonObject_FromJsonObject(player, "videoDetails"), "title");
                    JSONObject streamingData = Json.getJsonObject_FromJsonObject(player, "streamingData");
                    JSONArray formats = Json.getJsonArray_FromJsonObject(streamingData, "formats");
                    JSONArray adaptiveFormats = Json.getJsonArray_FromJsonObject(streamingData, "adaptiveFormats");

                    // Only formats with a url are added, and they are added with no audio pair.
                    for (int i = 0; formats != null && i < formats.length(); i++) {
                        JSONObject format = Json.getJsonObject_FromJsonArray(formats, i);
                        String formatUrl = Json.getString_FromJsonObject(format, "url");
                        if (formatUrl != null) {
                            list.add(new YtVideoFile(dialogTitle(format), title, formatUrl, container(format), null, null));
                        }
                    }

                    JSONObject audio = null;
                    for (int i = 0; adaptiveFormats != null && i < adaptiveFormats.length(); i++) {
                        JSONObject format = Json.getJsonObject_FromJsonArray(adaptiveFormats, i);
                        // This keeps the audio-only stream with the highest bitrate, and ties keep
                        // the earlier one. For example, bitrates 128000 then 160000 select the
                        // second.
                        if (isStream(format, "audio/") && (audio == null
                                || Json.getInteger_FromJsonObject(format, "bitrate") > Json.getInteger_FromJsonObject(audio, "bitrate"))) {
                            audio = format;
                        }
                    }
                    // A non-null audio implies that adaptiveFormats was non-null. Without an audio
                    // stream, no video-only entries are added.
                    for (int i = 0; audio != null && i < adaptiveFormats.length(); i++) {
                        JSONObject format = Json.getJsonObject_FromJsonArray(adaptiveFormats, i);
                        if (isStream(format, "video/")) {
                            // An mp4 audio container gets ".m4a", while "audio/webm" gives
                            // ".webm".
                            String audioExt = container(audio).equals("mp4") ? ".m4a" : "." + container(audio);
                            list.add(new YtVideoFile(dialogTitle(format), title, Json.getString_FromJsonObject(format, "url"),
                                    container(format), Json.getString_FromJsonObject(audio, "url"), audioExt));
                        }
                    }
                } catch (Exception e) {
                    // An exception ends parsing, but entries already added are still offered.
                    e.printStackTrace();
                }
            }
            // An empty list covers a missing variable, missing formats, and a parse error before
            // the first entry.
            if (list.isEmpty()) {
                fail(R.string.failed_master_page);
            } else {
                view.hideLoader();
                view.showQualityDialog(list, title);
            }
        }, error -> fail(R.string.network_error));
        AppController.getInstance().getRequestQueue().add(request);
    }

    private static boolean isStream(JSONObject format, String kind) {
        String mimeType = Json.getString_FromJsonObject(format, "mimeType");
        // A format without a url is not treated as a stream.
        return mimeType != null && mimeType.startsWith(kind) && Json.getString_FromJsonObject(format, "url") != null;
    }

    /**
     * "video/mp4; codecs=..." gives "mp4".
     */
    private static String container(JSONObject format) {
        String mimeType = Json.getString_FromJsonObject(format, "mimeType");
        // When the mime type has no ';', everything after the '/' is returned, trimmed.
        return mimeType.substring(mimeType.indexOf('/') + 1).split(";")[0].trim();
    }

    private static String dialogTitle(JSONObject format) {
        String quality = Json.getString_FromJsonObject(format, "qualityLabel");
        // For example, qualityLabel "720p" with mimeType "video/mp4; ..." gives "720p mp4".
        return (quality != null ? quality : Json.getString_FromJsonObject(format, "quality")) + " " + container(format);
    }

    /**
     * Asks the service at yt_fetch_link for the video's formats.
     */
    private void fetchYoutubeRemote(String url) {
        // The link is reduced to its identifier, which is both the request parameter and the title
        // passed to the dialog.
        final String videoIdentifier = Utils.getVideoIdentifier(url);
        GetVideos getVideos;
        try {
            // Retrofit's baseUrl throws IllegalArgumentException for an empty or malformed URL.
            // The catch reports that before any loader is shown.
            getVideos = new Retrofit.Builder()
                    .baseUrl(Utils.readFromSharedPreferencesString("yt_fetch_link", ""))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Replies reach the view on its UI thread, also where Retrofit sees no Android.
                    .callbackExecutor(activity::runOnUiThread)
                    .build()
                    .create(GetVideos.class);
        } catch (IllegalArgumentException e) {
            fail(R.string.network_error);
            return;
        }
        view.showLoader();
        getVideos.getVideos(videoIdentifier).enqueue(new Callback<HashMap<String, MediaInfo>>() {
            @Override
            public void onResponse(Call<HashMap<String, MediaInfo>> call, Response<HashMap<String, MediaInfo>> response) {
                // Retrofit gives a null body for an unsuccessful HTTP response, so an error status
                // and an empty map both fail here.
                HashMap<String, MediaInfo> reply = response.body();
                if (reply == null || reply.isEmpty()) {
                    fail(R.string.failed_master_page);
                } else {
                    view.hideLoader();
                    // The map keys are dropped, and the list follows the HashMap's iteration
                    // order.
                    view.showRemoteQualityDialog(new ArrayList<>(reply.values()), videoIdentifier);
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, MediaInfo>> call, Throwable t) {
                // Transport errors and failures to convert the reply end up here.
                fail(R.string.network_error);
            }
        });
    }
}
