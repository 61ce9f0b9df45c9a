/*
 * Binds a list of MediaModel entries to RecyclerView rows: a null entry marks an ad slot (view
 * type 2), and any other entry is a media row (view type 1). Media rows show a name, thumbnail,
 * date and duration. A tap on a row asks the VideosView to play the item as audio or video. The
 * options button opens a popup menu whose ProductMenuItemClickListener shares, deletes or converts
 * the item. Conversion to MP3 runs through AndroidAudioConverter, and its callbacks drive the
 * VideosView loader, progress and results.
 */
package com.ali.nooreddine.videodownloader.videos;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.nooreddine.audioconverter.AndroidAudioConverter;
import com.ali.nooreddine.audioconverter.callback.IConvertCallback;
import com.ali.nooreddine.audioconverter.model.AudioFormat;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {

    /**
     * Rows in display order, where null items are ad slots. The list is held by reference, so it
     * is the caller's list.
     */
    private ArrayList<MediaModel> allVideos;
    /**
     * Receives every user action from the rows: play, share, delete, loader updates and list
     * refreshes.
     */
    private VideosView view;
    private Context context;

    public VideosAdapter(ArrayList<MediaModel> allVideos, VideosView view, Context context) {
        this.allVideos = allVideos;
        this.view = view;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = null;

        // View types come from getItemViewType. Any other value would leave view null.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item, viewGroup, false);
                break;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ad, viewGroup, false);
                break;

        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,final int position) {

        // position indexes allVideos directly, so ad slots count as positions too.
        final MediaModel model = allVideos.get(position);

        if (model != null) {

            viewHolder.name.setText(model.getName());

            // Audio rows get a fixed music icon. Video rows have Glide load a thumbnail from the
            // file path, with grey shown while it loads.
            if(model.isAudio()){
                viewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_music_icon_24));
            }else {
                Glide.with(context)
                        .load(model.getFile().getAbsolutePath())
                        .placeholder(R.color.grey)
                        .crossFade()
                        .into(viewHolder.thumbnail);
            }

            // A date of 0 or less counts as unknown. INVISIBLE rather than GONE keeps the space so
            // the row layout does not shift.
            if(model.getDateTaken() > 0){
                viewHolder.date.setVisibility(View.VISIBLE);
                viewHolder.date.setText(Utils.getDate(model.getDateTaken()));
            }else{
                viewHolder.date.setVisibility(View.INVISIBLE);
            }


            viewHolder.duration.setText(Utils.getReadableDuration(model.getDuration()));

            // Listeners are set on every bind because holders are recycled. Each new listener
            // captures this position's model and replaces the one left by the holder's previous
            // item.
            viewHolder.view.setOnClickListener(view -> {
                if(model.isAudio()){
                    this.view.playAudio(model.getPath());
                }else{
                    this.view.playVideo(model.getPath());
                }
            });

            viewHolder.options.setOnClickListener(view -> {

                // The menu is inflated fresh on each tap, so the convert item's visibility is set
                // both ways: shown for video and hidden for audio.
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                popup.getMenuInflater().inflate(R.menu.product_options, popup.getMenu());

                if (!model.isAudio()) {
                    popup.getMenu().findItem(R.id.action_convert_to_mp3).setVisible(true);
                } else {
                    popup.getMenu().findItem(R.id.action_convert_to_mp3).setVisible(false);
                }

                popup.setOnMenuItemClickListener(new ProductMenuItemClickListener(model));
                popup.show();

            });


        } else {

            // AdMob ads
            if(Utils.isAdMobAdsEnabled()){

                // For an ad slot, a request is built and loaded into the AdView only when AdMob
                // ads are enabled, and the banner container is then hidden.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B7D5CC737431FD6F8A4A0E0113ABC910")
                        .build();

                viewHolder.ad_mob_view.loadAd(adRequest);
                viewHolder.banner_container.setVisibility(View.GONE);

            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are ad slots (2); every other entry is a media row (1).
        if (allVideos.get(position) == null)
            return 2;
        else {
            return 1;
        }
    }


    @Override
    public int getItemCount() {
        return allVideos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView options;
        private ImageView thumbnail;
        private TextView name;
        private TextView date;
        private TextView duration;

        private AdView ad_mob_view;
        private LinearLayout banner_container;

        /**
         * Looks up only the views of its own type, so the fields belonging to the other type stay
         * null.
         */
        ViewHolder(View view, int viewType) {
            super(view);
            this.view = view;

            switch (viewType){

                case 1:

                    options = view.findViewById(R.id.options);
                    thumbnail = view.findViewById(R.id.thumbnail);
                    name = view.findViewById(R.id.name);
                    date = view.findViewById(R.id.date);
                    duration = view.findViewById(R.id.duration);

                    break;

               case 2:

                   ad_mob_view = view.findViewById(R.id.ad_view);
                   banner_container = view.findViewById(R.id.banner_container);

                   break;
            }


        }
    }

    /**
     * Handles the popup actions for one model. Each known item returns true once its action has
     * started, and unknown items return false so that others may handle them.
     */
    private class ProductMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        MediaModel mediaModel;

        ProductMenuItemClickListener(MediaModel mediaModel) {
            this.mediaModel = mediaModel;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            switch (menuItem.getItemId()) {

                case R.id.action_share:

                    // Sharing needs a path that contains a dot; otherwise nothing is shared, but
                    // the click still counts as handled. For example, "/dl/song.m4a" gives the
                    // extension ".m4a", so an audio item with it is converted to MP3 first, while
                    // "/dl/clip.mp4" is shared directly.
                    if(mediaModel != null && mediaModel.getPath() != null && mediaModel.getPath().contains(".")){

                        String file_extension = mediaModel.getPath().substring(mediaModel.getPath().lastIndexOf("."));

                        if(mediaModel.isAudio() && file_extension.contains("m4a")) {
                            // first we have to convert the m4a to MP3 then share it
                            convertToMp3AndShare(mediaModel);
                        }else{
                            view.shareVideo(mediaModel);
                        }

                    }

                    return true;

                case R.id.action_delete:
                    view.deleteVideo(mediaModel);

                    return true;

                case R.id.action_convert_to_mp3:
                    convertToMp3(mediaModel);

                    return true;

                default:
                    return false;
            }


        }
    }

    /**
     * Converts the file at the model's path to MP3 behind a non-cancellable loader that shows
     * progress. On success the media list is reloaded, the audio list is shown and the loader is
     * hidden. On failure the loader is hidden, a message is shown and the error is reported to
     * Crashlytics.
     */
    private void convertToMp3(MediaModel mediaModel) {


        File videoFile = new File(mediaModel.getPath());

        view.showLoaderNotCancellable(context.getString(R.string.converting));

        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                view.fetchMediaFiles();
                view.goToAudio();
                view.hideLoader();
            }


            @Override
            public void onProgress(int progress) {
                view.updateLoaderProgress(progress);
            }

            @Override
            public void onFailure(Exception error) {
                view.hideLoader();
                view.showMessage(context.getString(R.string.failed_to_convert_to_mp3));
                Crashlytics.logException(error);
                error.printStackTrace();
            }
        };


        // convert() only starts the job. The loader stays up until the callback's onSuccess or
        // onFailure hides it.
        AndroidAudioConverter.with(context)
                .setFile(videoFile )
                .setFormat(AudioFormat.MP3)
                .setCallback(callback )
                .convert();

    }

    /**
     * Runs the same conversion as convertToMp3, but on success it points the model at the MP3
     * before sharing, so the shared file is the converted one. The model is the same object held
     * in allVideos, so its path and file change in the list as well. A failure hides the loader
     * and reports the error without showing a message.
     */
    private void convertToMp3AndShare(MediaModel mediaModel) {

        File videoFile = new File(mediaModel.getPath());

        view.showLoaderNotCancellable(context.getString(R.string.converting));

        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                // The path and file are updated before shareVideo reads the model.
                mediaModel.setPath(convertedFile.getAbsolutePath());
                mediaModel.setFile(convertedFile);
                view.fetchMediaFiles();
                view.hideLoader();
                view.shareVideo(mediaModel);
            }


            @Override
            public void onProgress(int progress) {
                view.updateLoaderProgress(progress);
            }

            @Override
            public void onFailure(Exception error) {
                view.hideLoader();
                Crashlytics.logException(error);
                error.printStackTrace();
            }
        };


        AndroidAudioConverter.with(context)
                .setFile(videoFile )
                .setFormat(AudioFormat.MP3)
                .setCallback(callback )
                .convert();



    }




}
