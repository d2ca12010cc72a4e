/*
 * Each constant pairs a channel code with a location-permission flag, and enumValue maps a code
 * back to its constant.
 */
package com.jalnotor.street3d.entity.enums;

/**
 * 应用渠道：渠道码取自清单 meta-data MY_CHANNEL，并标明该渠道是否在首页强制索取定位权限。
 */
public enum MyChannelEnum {
    /**
     * The fallback channel, which demands location permission.
     */
    unknown("unknown", true),
    vv("vv", false);

    private final String code;
    private final boolean compulsoryDemandLocalPermissions;

    MyChannelEnum(String code, boolean compulsoryDemandLocalPermissions) {
        this.code = code;
        this.compulsoryDemandLocalPermissions = compulsoryDemandLocalPermissions;
    }

    public String getCode() {
        return code;
    }

    public boolean isCompulsoryDemandLocalPermissions() {
        return compulsoryDemandLocalPermissions;
    }

    /**
     * 按渠道码查找，未知的渠道码返回 unknown
     */
    public static MyChannelEnum enumValue(String code) {
        for (MyChannelEnum channel : values()) {
            // equals is called on the constant's code, so a null argument matches nothing and
            // yields unknown. Matching is case-sensitive, so "VV" also gives unknown.
            if (channel.code.equals(code)) {
                return channel;
            }
        }
        return unknown;
    }
}
