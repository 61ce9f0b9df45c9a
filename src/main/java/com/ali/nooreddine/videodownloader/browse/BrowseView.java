/*
 * Receives a URL chosen in the browse list so it can be opened.
 */
package com.ali.nooreddine.videodownloader.browse;

public interface BrowseView {
    void onItemClick(String url);
}
