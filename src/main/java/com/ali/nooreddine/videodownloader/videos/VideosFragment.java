package com.ali.nooreddine.videodownloader.videos;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Videos tab. Lists the files of the download folder in a videos tab and an audio tab, and opens,
 * shares or deletes them; VideosAdapter calls it back.
 */
public class VideosFragment extends BaseFragment implements VideosView {

    private TabLayout tabs;
    private VideosAdapter adapter;

    private ArrayList<MediaModel> videos = new ArrayList<>();
    private ArrayList<MediaModel> audios = new ArrayList<>();
    // The adapter keeps this list; it holds the selected tab's entries.
    private ArrayList<MediaModel> shownMedia = new ArrayList<>();

    public VideosFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        tabs = view.findViewById(R.id.tabs);
        RecyclerView videos_list = view.findViewById(R.id.videos_list);

        if (Utils.isRTL()) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_black_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        }
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // Tab 0 shows the videos, tab 1 the audio files.
        tabs.addTab(tabs.newTab().setText(R.string.videos));
        tabs.addTab(tabs.newTab().setText(R.string.audio));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSelectedTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        adapter = new VideosAdapter(shownMedia, this, getContext());
        videos_list.setLayoutManager(new LinearLayoutManager(getContext()));
        videos_list.setAdapter(adapter);

        fetchMediaFiles();

        return view;
    }

    /**
     * Reads the download folder again, newest file first. Files are sorted into the lists by the
     * mime type of their extension; other files are left out. With AdMob ads on, a null entry (an
     * ad) follows every fifth item of a list.
     */
    @Override
    public void fetchMediaFiles() {
        videos.clear();
        audios.clear();

        File[] files = Environment.getExternalStoragePublicDirectory("Video Downloader").listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                String mimeType = getMimeType(file);
                if (mimeType == null) {
                    continue;
                }
                if (mimeType.startsWith("video/")) {
                    addMedia(videos, new MediaModel(file, false, file.lastModified(), getDuration(file)));
                } else if (mimeType.startsWith("audio/")) {
                    addMedia(audios, new MediaModel(file, true, file.lastModified(), getDuration(file)));
                }
            }
        }

        showSelectedTab();
    }

    private void addMedia(ArrayList<MediaModel> list, MediaModel model) {
        list.add(model);
        // Each run of five items and its ad takes six entries, so the fifth item of a run lands
        // at a size of 5 modulo 6.
        if (Utils.isAdMobAdsEnabled() && list.size() % 6 == 5) {
            list.add(null);
        }
    }

    private void showSelectedTab() {
        shownMedia.clear();
        shownMedia.addAll(tabs.getSelectedTabPosition() == 1 ? audios : videos);
        adapter.notifyDataSetChanged();
    }

    /**
     * The mime type of the file's extension, or null when the name has none or it is unknown.
     */
    private static String getMimeType(File file) {
        String name = file.getName();
        if (!name.contains(".")) {
            return null;
        }
        String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * The duration in ms, or 0 when the file has none or cannot be read.
     */
    private static long getDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            if (duration != null) {
                return Long.parseLong(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void goToAudio() {
        tabs.getTabAt(1).select();
    }

    @Override
    public void playVideo(String path) {
        openPreview(new MediaPreviewFragment(), path);
    }

    @Override
    public void playAudio(String path) {
        openPreview(new AudioPreviewFragment(), path);
    }

    /**
     * The "mediaPreviewTag" tag makes MainActivity's back step return to this tab.
     */
    private void openPreview(BaseFragment preview, String path) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString("mediaUriExtra", path);
            preview.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame, preview, "mediaPreviewTag").commit();
        }
    }

    /**
     * Shares the file through a chooser as a FileProvider content Uri, which the receiving app
     * may read.
     */
    @Override
    public void shareVideo(MediaModel mediaModel) {
        if (getContext() != null) {
            try {
                Uri uri = FileProvider.getUriForFile(getContext(), "com.ali.nooreddine.videodownloader.fileprovider", mediaModel.getFile());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(getMimeType(mediaModel.getFile()));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deleteVideo(MediaModel mediaModel) {
        mediaModel.getFile().delete();
        fetchMediaFiles();
    }
}
