package com.ali.nooreddine.videodownloader.browse;

/**
 * A site of the Browse list: its title, icon (a drawable id) and address.
 */
public class MethodModel {

    private String title;
    private int icon;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
