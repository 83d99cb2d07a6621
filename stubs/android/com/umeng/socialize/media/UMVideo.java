// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not rebuilt here: a video link
// to share with its title, description and thumbnail.
package com.umeng.socialize.media;

public class UMVideo {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public UMImage getThumb() {
        return thumb;
    }

    @Override
    public String toString() {
        return "UMVideo{url=" + url + ", title=" + title + ", description=" + description + "}";
    }
}
