/*
 * Lets the user paste or receive a video link, resolve it to a media address and hand that address
 * to the system DownloadManager. Typing into the URL field calls the presenter's fetchVideo.
 * Results come back through the DownloadView callbacks: setVideoURI, setVideoTitle, the two
 * quality dialogs, or loadUrlWebView. loadUrlWebView loads a page whose HTML is fed back through
 * the JavaScript bridge, which either opens a login dialog or extracts inline video sources. The
 * fields title and url are shared state: they are cleared on each edit, filled by the callbacks,
 * and read by startDownload when it builds the request.
 */
package com.ali.nooreddine.videodownloader.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.login.FacebookLoginDialog;
import com.ali.nooreddine.videodownloader.model.MediaInfo;
import com.ali.nooreddine.videodownloader.model.YtVideoFile;
import com.ali.nooreddine.videodownloader.utils.RateTheApp;
import com.ali.nooreddine.videodownloader.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Presenter and view talk both ways: this fragment hands it links, and it calls the DownloadView
 * methods below, sometimes from a background thread, which is why several of them post to the UI
 * thread.
 */
public class DownloadFragment extends BaseFragment implements DownloadView {

    private DownloadPresenter presenter;
    private Button download_btn;
    private TextInputEditText url_field;
    private TextInputEditText video_title;
    private TextInputLayout title_input_layout;
    private WebView webview;
    private VideoView videoView;
    private ImageView controller_icon;
    /**
     * File name without extension used for the next download; set from the page title, the cleaned
     * video title or the title field, and cleared whenever the URL text changes.
     */
    private String title;
    /**
     * Resolved media address to download, not the link the user typed; startDownload refuses to
     * run while it is null, empty or not a valid URL.
     */
    private String url;
    /**
     * Link passed in the fragment arguments, pasted automatically once the view is built.
     */
    private String shareableUrl = null;
    /**
     * Last page given to loadUrlWebView, kept so the page can be reloaded after a successful
     * login.
     */
    private String facebookUrl;

    /**
     * Set just before the extraction script is injected so the page-finished hook does not inject
     * the HTML dump again; cleared on each paste.
     */
    boolean facebookFetched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DownloadPresenter(this, getActivity());
        if (getArguments() != null) {
            // The argument key must match the one used by whoever builds this fragment's
            // arguments.
            shareableUrl = getArguments().getString("shareableUrlExtra");
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        url_field = view.findViewById(R.id.input_field);
        webview = view.findViewById(R.id.web_view);
        download_btn = view.findViewById(R.id.download_btn);
        Button paste_btn = view.findViewById(R.id.paste_btn);
        videoView = view.findViewById(R.id.videoView);
        controller_icon = view.findViewById(R.id.controller_icon);
        video_title = view.findViewById(R.id.video_title);
        title_input_layout = view.findViewById(R.id.title_input_layout);

        // Stays disabled until setVideoURI or the public startDownload supplies a media address.
        download_btn.setEnabled(false);

        // A single confirmed tap toggles playback, and the overlay icon is shown only while
        // paused.
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    controller_icon.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    controller_icon.setVisibility(View.GONE);
                }
                return true;
            }
        };

        final GestureDetector gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);

        // A disabled view does not receive its touch listener calls, so the icon ignores taps
        // until a video has been set.
        controller_icon.setEnabled(false);

        // Touches on both the video and the overlay icon go to the same detector; returning true
        // consumes them so the tap gesture can complete.
        videoView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });

        controller_icon.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });

        paste_btn.setOnClickListener(v -> {
            Context context = getContext();
            if (context != null) {
                String text = null;
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasPrimaryClip()) {
                    ClipData clip = clipboard.getPrimaryClip();
                    // Only the first clip item is read; if it has no text, text stays null and the
                    // paste is ignored.
                    ClipData.Item item = clip.getItemAt(0);
                    if (item != null && item.getText() != null) {
                        // Gets the clipboard as text.
                        text = item.getText().toString();
                    }
                }

                pasteUrlIntoField(text);
            }
        });

        url_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit discards the previous result, so a stale title or media address cannot
                // be downloaded for a new link.
                title_input_layout.setVisibility(View.GONE);
                video_title.setText("");
                title = null;
                url = null;
                String currentText = url_field.getText().toString().trim();
                if (URLUtil.isValidUrl(currentText)) {
                    presenter.fetchVideo(currentText);
                } else {
                    if (currentText.contains("https://")) {
                        currentText = currentText.substring(currentText.indexOf("https://"));
                        if (URLUtil.isValidUrl(currentText)) {
                            url_field.setText(currentText);
                        }
                    } else if (currentText.contains("http://")) {
                        currentText = currentText.substring(currentText.indexOf("http://"));
                        if (URLUtil.isValidUrl(currentText)) {
                            url_field.setText(currentText);
                        }
                    }
                }
            }
        });

        download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button always asks for an .mp4 file; it only does something once a media
                // address has been stored in url.
                startDownload(".mp4", false);
            }
        });

        // JavaScript must be enabled for the injected javascript: URLs and the bridge calls to
        // run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // Pages reach the bridge as window.DownloadFragment, the name both injected scripts use.
        webview.addJavascriptInterface(new MyJavaScriptInterface(), "DownloadFragment");

        // CookieSyncManager.getInstance requires createInstance to have run first.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                // The extraction script logs this exact text when it finds no video element, and
                // this hook turns that log into a message for the user.
                if (cm.message().contains("failed to load video")) {
                    showMessage(getString(R.string.failed_master_page));
                }
                return super.onConsoleMessage(cm);
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page titled "Facebook Watch" counts as a failure. Any other page has its HTML
                // sent to processHTML, but only while the extraction script has not yet been
                // injected for the current paste.
                hideLoader();
                title = view.getTitle();
                if (title != null && title.equals("Facebook Watch")) {
                    if (isAdded()) {
                        showMessage(getString(R.string.failed_master_page));
                    }
                } else {
                    if (!facebookFetched) {
                        webview.loadUrl("javascript: window.DownloadFragment.processHTML(document.getElementsByTagName('html')[0].innerHTML);");
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }
        });

        // Runs after all listeners are attached, so setting the field triggers the watcher and
        // starts fetching.
        if (shareableUrl != null && !shareableUrl.isEmpty()) {
            pasteUrlIntoField(shareableUrl);
        }

        return view;
    }

    /**
     * Null or empty text does nothing. Otherwise the text is set, which triggers the watcher,
     * logged as an analytics event, and written back to the clipboard as plain text.
     */
    public void pasteUrlIntoField(String text) {
        facebookFetched = false;
        if (text != null && !text.isEmpty()) {
            url_field.setText(text);
            Bundle trackingBundle = new Bundle();
            trackingBundle.putString("content_type", text);
            Analytics.sendEvent(getContext(), "paste_success", trackingBundle);
            video_title.setText("");

            if (getContext() != null) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Source Text", text);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        }
    }

    /**
     * Returns the DownloadManager id, or -1 when url is not usable or enqueueing throws. The
     * analytics event is sent whenever url is valid, even if enqueueing failed.
     */
    private long startDownload(String ext, boolean isAudio) {
        long downloadId = -1;
        if (url != null && !url.isEmpty() && URLUtil.isValidUrl(url)) {
            showInterstitialAds();
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                showToastMessage(getString(R.string.download_started));
            }

            // Text typed in the title field wins over any fetched title. With neither, "NewVideo"
            // is used and shown in the field.
            String customTitle = video_title.getText().toString();
            if (!customTitle.isEmpty()) {
                title = customTitle;
            }

            if (title == null || title.isEmpty()) {
                title = "NewVideo";
                video_title.setText(title);
            }

            Uri source = Uri.parse(url);
            DownloadManager.Request dlmRequest = new DownloadManager.Request(source);
            dlmRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            dlmRequest.setAllowedOverRoaming(false);
            // Title and extension are joined directly, so ext must carry its own leading dot;
            // "clip" plus ".mp4" gives "clip.mp4".
            dlmRequest.setTitle(title + ext);
            // Audio requests have no notification and are hidden from the Downloads UI, while
            // video requests notify on completion.
            if (isAudio) {
                dlmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                dlmRequest.setVisibleInDownloadsUi(false);
            } else {
                dlmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            dlmRequest.allowScanningByMediaScanner();

            try {
                // Files go to a "Video Downloader" folder in public external storage. If the
                // request throws IllegalStateException, a file URI under the external storage root
                // is built instead.
                dlmRequest.setDestinationInExternalPublicDir(File.separator + "Video Downloader", title + ext);
            } catch (IllegalStateException e) {
                File outputFile = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "Video Downloader/");
                dlmRequest.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(outputFile), title + ext));
            }
            try {
                // Any failure, including a missing download service, is caught and shown as the
                // no-download-app message.
                DownloadManager dlm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadId = dlm.enqueue(dlmRequest);
                // This flag makes onResume consider showing the rating dialog.
                Utils.saveToSharedPreferencesBoolean("openRatingDialog", true);
            } catch (Exception e) {
                e.printStackTrace();
                if (getContext() != null) {
                    showMessage(getString(R.string.no_download_app));
                }
            }
            Bundle trackingBundle = new Bundle();
            trackingBundle.putString("item_name", title);
            trackingBundle.putString("content_type", url);
            Analytics.sendEvent(getContext(), "start_download", trackingBundle);
        } else {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                showMessage(getString(R.string.invalid_url_message));
            }
        }
        return downloadId;
    }

    @Override
    public void setVideoURI(final Uri videoURI, final String ext) {
        hideLoader();
        url = videoURI.toString();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    download_btn.setEnabled(true);
                    videoView.setVideoURI(videoURI);
                    // Seeking to 300 ms makes the player show a frame as a preview.
                    videoView.seekTo(300);
                    videoView.requestFocus();
                    controller_icon.setVisibility(View.VISIBLE);
                    controller_icon.setEnabled(true);
                    // Receiving an address starts the download immediately, with no extra tap.
                    startDownload(ext,  false);
                }
            });
        }
    }

    /**
     * Same setup as setVideoURI but runs on the calling thread and returns the download id, so it
     * must be called on the UI thread.
     */
    public long startDownload(Uri videoURI, String ext, boolean isAudio) {
        hideLoader();
        url = videoURI.toString();
        download_btn.setEnabled(true);
        videoView.setVideoURI(videoURI);
        videoView.seekTo(300);
        videoView.requestFocus();
        controller_icon.setVisibility(View.VISIBLE);
        controller_icon.setEnabled(true);
        return startDownload(ext,  isAudio);
    }

    @Override
    public void setVideoTitle(String videoTitle) {
        if (videoTitle != null) {
            // Path and wildcard characters are deleted first. Other reserved characters and
            // brackets become spaces. More punctuation, including its Arabic forms, is deleted,
            // along with several ranges of arrow, symbol, dingbat and emoji code points, newlines
            // and parentheses.
            videoTitle = videoTitle.replaceAll("[\\\\><\"|*?%:#/]", "")
                    .replaceAll("[#@|?*<\":>+\\[\\]/']", " ")
                    .replaceAll("[#@؟!,،']", "")
                    .replaceAll("[\u2190-\u21FF]|[\u2600-\u26FF]|[\u2700-\u27BF]|[\u3000-\u303F]|[\\x{1F300}-\\x{1F64F}]|[\\x{1F680}-\\x{1F6FF}]", "")
                    .replaceAll("\n", "")
                    .replaceAll("\\(", "")
                    .replaceAll("\\)", ""); //To escape special characters from the file name

            // Truncation happens after cleaning, so a 60-character title with 4 removed characters
            // keeps its first 50 of the remaining 56.
            title = videoTitle.length() > 50 ? videoTitle.substring(0, 50) : videoTitle;

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    title_input_layout.setVisibility(View.VISIBLE);
                    video_title.setText(title);
                });
            }
        }
    }

    @Override
    public void loadUrlWebView(String url) {
        facebookUrl = url;
        showLoader();
        webview.loadUrl(url);
    }

    @Override
    public void showQualityDialog(final List<YtVideoFile> list, final String videoTitle) {

        if (getContext() != null) {
            CharSequence items[] = new CharSequence[list.size()];
            for (int i = 0; i < list.size(); i++) {
                items[i] = list.get(i).getDialogTitle();
            }

            // The positive button is created with no listener and replaced in onShow, so tapping
            // OK with nothing selected shows a toast and keeps the dialog open instead of
            // dismissing it.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.qualities_dialog_title))
                    .setSingleChoiceItems(items, -1, null)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_btn_text, null)
                    .setNegativeButton(R.string.cancel_btn_text, (dialog, which) -> dialog.dismiss())
                    .create();
            alertDialog.setOnShowListener(dialog -> ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(view -> {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (selectedPosition > -1) {
                            YtVideoFile selectedItem = list.get(selectedPosition);
                            // Falls back to the current time in milliseconds as the file name when
                            // the item or its file name is missing.
                            String title = selectedItem != null && selectedItem.getFileName() != null ? selectedItem.getFileName()
                                    : "" + new Date().getTime();

                            title = title.replaceAll("[\\\\><\"|*?%:#/]", ""); //To escape special characters from the file title
                            setVideoTitle(title);

                            // Builds a record such as "42_false-43_true" from each download id and
                            // whether it is audio. With no audio track it ends as "42_false-", and
                            // with a null item it stays empty.
                            String downloadIds = "";
                            if (selectedItem != null) {
                                String url = selectedItem.getUrl();
                                String ext = "." + selectedItem.getExt();

                                downloadIds = startDownload(Uri.parse(url), ext, false) + "";
                                downloadIds += "_" + false;
                                downloadIds += "-";

                                if (selectedItem.getAudioUrl() != null && !selectedItem.getAudioUrl().isEmpty()) {
                                    // The audio extension is passed exactly as the item returns
                                    // it, with no dot added.
                                    downloadIds += startDownload(Uri.parse(selectedItem.getAudioUrl()), selectedItem.getAudioExt(), true);
                                    downloadIds += "_" + true;
                                }
                            }
                            // The record is stored as the name of an empty file in the cache
                            // directory; if creation fails, the exception is printed and ignored.
                            cacheDownloadIds(downloadIds);
                            dialog.dismiss();
                        } else {
                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                Toast.makeText(getContext(), getString(R.string.alert_choose_quality), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));

            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                alertDialog.show();
            }
        }
    }

    private void cacheDownloadIds(String downloadIds) {
        if (getContext() != null) {
            File file = new File(getContext().getCacheDir().getAbsolutePath() + "/" + downloadIds);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showRemoteQualityDialog(final List<MediaInfo> list, final String videoTitle) {
        if (getContext() != null) {
            CharSequence items[] = new CharSequence[list.size()];
            for (int i = 0; i < list.size(); i++) {
                items[i] = list.get(i).getFormat();
            }

            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.qualities_dialog_title))
                    .setSingleChoiceItems(items, -1, null)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_btn_text, null)
                    .setNegativeButton(R.string.cancel_btn_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            if (selectedPosition > -1) {
                                MediaInfo selectedItem = list.get(selectedPosition);

                                // truncate title to 55 characters
                                String title = videoTitle.length() > 55 ? videoTitle.substring(0, 55) : videoTitle;
                                // setVideoTitle then cuts to 50 characters, so the 55-character
                                // cut here only limits what is cleaned.
                                setVideoTitle(title);

                                // Later checks override earlier ones: a format containing both
                                // "3GP" and "MP4" gives ".mp4", and a format matching none gives
                                // an empty extension.
                                String format = selectedItem.getFormat();
                                String ext = "";
                                if (format.contains("3GP")){
                                    ext = ".3gp";
                                }
                                if (format.contains("mp3") || format.contains("MP3")){
                                    ext = ".mp3";
                                }
                                if (format.contains("mp4") || format.contains("MP4")){
                                    ext = ".mp4";
                                }

                                setVideoURI(Uri.parse(selectedItem.getUrl()), ext);
                                dialog.dismiss();
                            } else {
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                    Toast.makeText(getContext(), getString(R.string.alert_choose_quality), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });

            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                alertDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean neverOpenRating = Utils.readFromSharedPreferencesBoolean("neverShowRatingAgain", false);
        boolean openRatingDialog = Utils.readFromSharedPreferencesBoolean("openRatingDialog", false);

        if (!neverOpenRating && openRatingDialog) {
            int ratingInterval = getResources().getInteger(R.integer.ratingInterval);
            long lastRateTime = Utils.readFromSharedPreferencesLong("timeOfRating");
            long currentTime = System.currentTimeMillis();
            // With an interval of N ms, the dialog appears only if the last rating time is more
            // than N ms before now. The flag is then cleared and the time saved, so it waits for
            // the next download.
            if (lastRateTime < (currentTime - ratingInterval)) {
                RateTheApp rateTheApp = new RateTheApp();
                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && !rateTheApp.isAdded()) {
                    rateTheApp.show(getActivity().getSupportFragmentManager(), "RateTheApp");
                    Analytics.sendEvent(getContext(), "show_app_rater");
                    Utils.saveToSharedPreferencesBoolean("openRatingDialog", false);
                    Utils.saveToSharedPreferencesLong("timeOfRating", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Methods called from page JavaScript through the bridge; they run off the UI thread, so view
     * work is posted or routed through methods that post it.
     */
    class MyJavaScriptInterface {

        @JavascriptInterface
        public void processVideo(String videoUrl, String videoId) {
            setVideoTitle(title);
            setVideoURI(Uri.parse(videoUrl), ".mp4");
        }

        @JavascriptInterface
        public void processHTML(String html) {
            if (html.toLowerCase().contains("log in")) {
                hideLoader();
                if (getActivity() != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // An earlier login dialog with the same tag is removed in the same
                    // transaction, so only one is shown.
                    Fragment prev = fm.findFragmentByTag("facebookLogin");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    FacebookLoginDialog facebookLoginDialog = FacebookLoginDialog.getInstance();
                    // After a successful login the saved page is loaded again, which repeats the
                    // page-finished and HTML check.
                    facebookLoginDialog.setCallback(new FacebookLoginDialog.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            showLoader();
                            webview.loadUrl(facebookUrl);
                        }
                    });

                    if (!facebookLoginDialog.isAdded()) {
                        facebookLoginDialog.show(ft, "facebookLogin");
                    }
                }
            } else {
                // WebView calls must run on the UI thread, so the flag change and injection are
                // posted to the WebView.
                webview.post(() -> {
                    facebookFetched = true;
                    // The script scans div elements with data-sigil for one containing
                    // "inlineVideo". For each, it parses the JSON in data-store and passes its src
                    // and videoID to processVideo. If none matches, it logs the failure text that
                    // onConsoleMessage watches for.
                    webview.loadUrl("javascript:var el = document.querySelectorAll('div[data-sigil]');\n" +
                            "var found = 'false';\n" +
                            "for(var i=0;i<el.length; i++) {\n" +
                            "var sigil = el[i].dataset.sigil;\n" +
                            "if(sigil.indexOf('inlineVideo') > -1){\n" +
                            "var jsonData = JSON.parse(el[i].dataset.store);\n" +
                            "console.log(jsonData['src']);\n" +
                            "window.DownloadFragment.processVideo(jsonData['src'],jsonData['videoID']);\n" +
                            "found = 'true';}}\n" +
                            "if(found == 'false'){console.log('failed to load video');}");
                });
            }
        }
    }

}
