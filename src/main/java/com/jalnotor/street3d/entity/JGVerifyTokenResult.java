/*
 * Holds the phone number that the one-key login verify call returns in data.
 */
package com.jalnotor.street3d.entity;

/**
 * 功  能：  响应-一键登录token校验结果
 */
public class JGVerifyTokenResult {
    private String phone; //校验得到的手机号

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
