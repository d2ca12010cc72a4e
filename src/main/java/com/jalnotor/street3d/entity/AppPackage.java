/*
 * Describes one published app install package as a BaseEntity with getter and setter pairs. Flags
 * are Y/N text, identifiers and the version number are boxed Longs, and nothing here compares
 * versions or decides on an update.
 */
package com.jalnotor.street3d.entity;

import java.util.Date;

/**
 * APP应用安装表
 *
 */
public class AppPackage extends BaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Y/N text rather than a boolean: compare with "Y".equals(...) so that a null value reads as
     * not forced instead of throwing.
     */
    private String isForceUpdate; //是否强制升级 Y:是；N:否

    private String isPublished; //是否发布 Y:是；N否

    private Long packageId; //应用安装包主键

    private String packageType; //安装包应用类型

    private Date publishTime; //发布时间

    private String updateDescribe; //更新说明

    private String updateUrl; //更新地址 APP下载地址

    private String updateWay; //更新方式

    private String versionName; //版本名称

    /**
     * Boxed Long, null when absent; unboxing it for a numeric comparison without a null check
     * throws NullPointerException.
     */
    private Long versionNum; //版本号

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(String isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    /**
     * Uses the same Y/N text encoding as isForceUpdate.
     */
    public String getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(String isPublished) {
        this.isPublished = isPublished;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    /**
     * Returns the stored Date itself, so mutating the returned object changes this package record.
     */
    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public String getUpdateDescribe() {
        return updateDescribe;
    }

    public void setUpdateDescribe(String updateDescribe) {
        this.updateDescribe = updateDescribe;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateWay() {
        return updateWay;
    }

    public void setUpdateWay(String updateWay) {
        this.updateWay = updateWay;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Long getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(Long versionNum) {
        this.versionNum = versionNum;
    }
}
