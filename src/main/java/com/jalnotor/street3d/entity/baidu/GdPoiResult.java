/*
 * Wraps the input tips response.
 */
package com.jalnotor.street3d.entity.baidu;

import java.util.List;

/**
 * 功  能：  响应-高德输入提示（status 为 1 表示成功）
 */
public class GdPoiResult {
    /**
     * A missing status stays 0, which is not the success value 1. tips stays null when absent.
     */
    private int status; //状态码
    private List<GdPoiResultItem> tips; //提示结果

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<GdPoiResultItem> getTips() {
        return tips;
    }

    public void setTips(List<GdPoiResultItem> tips) {
        this.tips = tips;
    }
}
