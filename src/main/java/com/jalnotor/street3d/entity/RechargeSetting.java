/*
 * Describes one recharge option as a BaseEntity: prices as BigDecimal, the month extension as
 * Integer, names and tags as text, plus a selected flag that starts false. Nothing here computes
 * one price from another; each value is stored as set.
 */
package com.jalnotor.street3d.entity;

import java.math.BigDecimal;

/**
 * 充值设置表
 *
 */
public class RechargeSetting extends BaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * BigDecimal keeps exact amounts; compare prices with compareTo, because equals also compares
     * scale and treats 1.0 and 1.00 as different.
     */
    private BigDecimal actualPrice; //实付金额

    private BigDecimal dayPrice; //每日金额

    private BigDecimal discountPrice; //优惠金额

    /**
     * Boxed Integer, null when unset; check it before unboxing.
     */
    private Integer monthsAdd; //延增月份

    private String name; //SVIP项目名称名称（后台）

    private String nameApp; //SVIP项目名称-展示（前端）

    private BigDecimal originalPrice; //原价
    private String settingCode; // 设置码
    private Long settingId; //标识

    private String tag; //标识
    private String tag1; //标识

    /**
     * Starts false and changes only through setSelected; unlike the other fields it can never be
     * null.
     */
    private boolean selected = false;

    public BigDecimal getActualPrice() {
        return actualPrice;
    }

    public BigDecimal getDayPrice() {
        return dayPrice;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public Integer getMonthsAdd() {
        return monthsAdd;
    }

    public String getName() {
        return name;
    }

    public String getNameApp() {
        return nameApp;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public String getSettingCode() {
        return settingCode;
    }

    public Long getSettingId() {
        return settingId;
    }

    public String getTag() {
        return tag;
    }

    public String getTag1() {
        return tag1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setActualPrice(BigDecimal actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setDayPrice(BigDecimal dayPrice) {
        this.dayPrice = dayPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setMonthsAdd(Integer monthsAdd) {
        this.monthsAdd = monthsAdd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameApp(String nameApp) {
        this.nameApp = nameApp;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * Writes only this instance; keeping at most one option selected in a list is up to the
     * caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSettingCode(String settingCode) {
        this.settingCode = settingCode;
    }

    public void setSettingId(Long settingId) {
        this.settingId = settingId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }
}
