/*
 * Holds one message record as a BaseEntity. Identifiers are boxed Longs and every other field is
 * text. The getters and setters read and write the fields with no checks or derived values.
 */
package com.jalnotor.street3d.entity;

/**
 * 消息内容信息表
 *
 */
public class MessageContent extends BaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Status is free text; this class defines no set of allowed values.
     */
    private String applyStatus; //申请状态

    private Long businessId; //消息业务编号

    private String content; //消息内容

    /**
     * Stored as text exactly as received; what it selects is decided by the code that reads it.
     */
    private String jumpCode; //跳转标识码

    private Long memberId; //用户主键

    private String memberPhone; //用户手机号

    private String messageCode; //消息类型码

    private String messageType; //消息类型

    /**
     * Read state is a String rather than a boolean, so compare it with the expected code
     * explicitly; it may be null when unset.
     */
    private String readFlag; //消息接收状态

    private String title; //消息标题

    public String getApplyStatus() {
        return applyStatus;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public String getContent() {
        return content;
    }

    public String getJumpCode() {
        return jumpCode;
    }

    public Long getMemberId() {
        return memberId;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public String getTitle() {
        return title;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    /**
     * businessId and memberId are Long objects and may be null; unbox only after a null check.
     */
    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setJumpCode(String jumpCode) {
        this.jumpCode = jumpCode;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
