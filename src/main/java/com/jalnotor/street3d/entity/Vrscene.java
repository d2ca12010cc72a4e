/*
 * Plain data holder for one VR scene from the paged VR list. Unlike ScreenLive it is not
 * Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package com.jalnotor.street3d.entity;

/**
 * 功  能：  VR场景
 */
public class Vrscene {
    private String vrTitle; //场景标题
    private String vrPic; //场景海报
    private String vrUrl; //场景地址

    public String getVrTitle() {
        return vrTitle;
    }

    public void setVrTitle(String vrTitle) {
        this.vrTitle = vrTitle;
    }

    public String getVrPic() {
        return vrPic;
    }

    public void setVrPic(String vrPic) {
        this.vrPic = vrPic;
    }

    public String getVrUrl() {
        return vrUrl;
    }

    public void setVrUrl(String vrUrl) {
        this.vrUrl = vrUrl;
    }
}
