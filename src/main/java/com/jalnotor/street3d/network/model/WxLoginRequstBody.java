/*
 * Request parameters for WeChat login; this class adds the authorization code to RequestParams.
 */
package com.jalnotor.street3d.network.model;

import com.jalnotor.street3d.network.RequestParams;

/**
 * 功  能： 请求-微信授权登录 - 参数
 */
public class WxLoginRequstBody extends RequestParams {
    private String code; // 微信授权码

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
