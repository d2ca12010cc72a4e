/*
 * Carries the phone number and verification code for a code-based login request, on top of what
 * RequestParams provides.
 */
package com.jalnotor.street3d.entity;

import com.jalnotor.street3d.network.RequestParams;

/**
 * 功  能： 请求-手机APP验证码登录 - 参数
 *
 */
public class AppLoginBody extends RequestParams {
    private String code; // 用户验证码
    private String phonenumber; // 用户手机号

    /**
     * Phone number comes first and code second; both are Strings, so swapped arguments still
     * compile.
     */
    public AppLoginBody(String phonenumber, String code) {
        this.phonenumber = phonenumber;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }
}
