/*
 * Maps the street view lookup response. Only the first content entry matters.
 */
package com.jalnotor.street3d.entity.baidu;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 功  能：  响应-百度街景按坐标查询，content 第一条的 ID 即全景 PID
 */
public class BdPidResult {
    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    /**
     * 第一条全景的 ID，没有时返回空字符串
     */
    public String getPid() {
        // The checks run left to right, so a null list, an empty list or a null first ID each
        // return "" without an exception. When there are two entries, only the first one's ID is
        // returned.
        if (content == null || content.isEmpty() || content.get(0).getId() == null) {
            return "";
        }
        return content.get(0).getId();
    }

    public static class Content {
        /**
         * Gson maps the upper-case JSON key ID onto this field.
         */
        @SerializedName("ID")
        private String id; //全景ID

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
