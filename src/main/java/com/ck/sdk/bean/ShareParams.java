/*
 * Plain holder of what the game asks to share, filled through setters and passed to share plugins.
 * It carries a title, text, a link, and an image given either as a local file path or as bytes.
 */
package com.ck.sdk.bean;

/**
 * What the game shares. contentType 2 is a link; shareType null opens the platform picker.
 */
public class ShareParams {

    private String title;
    private String content;
    private String contentUrl;
    /**
     * Stays 0 until setContentType is called.
     */
    private int contentType;
    private String imgLocalFullPath;
    /**
     * The array is stored and returned as given, not copied, so later changes by the caller show
     * through to readers.
     */
    private byte[] imageByte;
    /**
     * Stays null unless setShareType is called.
     */
    private String shareType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getImgLocalFullPath() {
        return imgLocalFullPath;
    }

    public void setImgLocalFullPath(String imgLocalFullPath) {
        this.imgLocalFullPath = imgLocalFullPath;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }
}
