/*
 * Retrofit endpoint that sends a GET to youtube_downloader with the given string as the id query
 * and expects a map of MediaInfo values.
 */
package com.ali.nooreddine.videodownloader.api.ytmedia;

import com.ali.nooreddine.videodownloader.model.MediaInfo;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GetVideos {

    @GET("youtube_downloader")
    Call<HashMap<String, MediaInfo>> getVideos(
            @Query("id") String url);
}
