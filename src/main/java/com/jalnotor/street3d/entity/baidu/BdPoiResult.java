/*
 * Wraps the place suggestion response.
 */
package com.jalnotor.street3d.entity.baidu;

import java.util.List;

/**
 * 功  能：  响应-百度地点输入提示（status 为 0 表示成功）
 */
public class BdPoiResult {
    /**
     * If the JSON lacks status, the field stays 0, the same value that means success. In that case
     * result stays null.
     */
    private int status; //状态码
    private List<BdPoiResultItem> result; //提示结果

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<BdPoiResultItem> getResult() {
        return result;
    }

    public void setResult(List<BdPoiResultItem> result) {
        this.result = result;
    }
}
