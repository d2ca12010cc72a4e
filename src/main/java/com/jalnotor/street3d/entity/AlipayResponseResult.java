/*
 * Holds the fields of a payment result reply as plain strings, each with a getter and setter. It
 * implements Serializable so an instance can be passed as a whole, for example as an Intent extra.
 */
package com.jalnotor.street3d.entity;

import java.io.Serializable;

/**
 * 功  能： 响应-支付宝支付结果
 */
public class AlipayResponseResult implements Serializable{
    /**
     * Keeping this fixed lets serialized instances still load after compatible field additions;
     * changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String authAppId;
    private String charset;
    /**
     * code and msg are kept as text exactly as received; nothing in this class checks whether the
     * reply reports success.
     */
    private String code;
    private String msg;
    private String outTradeNo;
    private String sellerId;
    private String timestamp;
    /**
     * The amount stays a String, so no rounding happens here; parse it with BigDecimal if
     * arithmetic is needed.
     */
    private String totalAmount;
    private String tradeNo;


    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthAppId() {
        return authAppId;
    }

    public void setAuthAppId(String authAppId) {
        this.authAppId = authAppId;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
