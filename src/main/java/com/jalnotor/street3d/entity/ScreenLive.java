/*
 * Data holder for one item of the live list. It is Serializable with a fixed serialVersionUID, so
 * it can travel in an Intent extra or a Bundle.
 */
package com.jalnotor.street3d.entity;

import java.io.Serializable;

/**
 * 功  能：  直播
 */
public class ScreenLive implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title; //直播标题
    private String poster; //直播海报
    /**
     * Stored as received; no check is made on the stream address here.
     */
    private String url; //直播流地址
    private String description; //直播描述

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
