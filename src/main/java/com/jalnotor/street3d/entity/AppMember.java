/*
 * Profile returned by the member info calls in MemberApi and MemberPayApi. Apart from plain
 * accessors, verifyIsMember combines the Y/N flag and the expiration time into one answer for the
 * current moment.
 */
package com.jalnotor.street3d.entity;

import java.util.Date;

/**
 * 功  能：  APP会员信息
 */
public class AppMember {
    private Long memberId; //用户主键
    private String phonenumber; //手机号
    private String nickName; //昵称
    private String avatar; //头像地址
    /**
     * Y/N flag held as a string; only "Y" with an expiration time still ahead counts as a member.
     */
    private String isMember; //是否会员 Y:是；N:否
    private String memberType; //会员类型码
    private String memberTypeName; //会员类型名称
    private Date expirationTime; //会员到期时间

    /**
     * 是否有效会员：标记为会员且到期时间在当前时间之后
     */
    public boolean verifyIsMember() {
        // The check is case-sensitive, so "y" does not count. A null isMember gives false. The
        // null check runs before after(), so a missing date yields false instead of an exception.
        // It compares against the device clock: "Y" with an expiration one hour ahead gives true,
        // and one hour past gives false.
        return "Y".equals(isMember) && expirationTime != null && expirationTime.after(new Date());
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsMember() {
        return isMember;
    }

    public void setIsMember(String isMember) {
        this.isMember = isMember;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getMemberTypeName() {
        return memberTypeName;
    }

    public void setMemberTypeName(String memberTypeName) {
        this.memberTypeName = memberTypeName;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Date expirationTime) {
        this.expirationTime = expirationTime;
    }
}
