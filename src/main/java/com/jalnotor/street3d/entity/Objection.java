/*
 * Holds one feedback entry plus its reply as a BaseEntity, with plain getter and setter pairs. No
 * checks tie the reply fields to the isRely flag.
 */
package com.jalnotor.street3d.entity;

import java.util.Date;

/**
 * 功  能：  意见反馈（建议）
 *
 *
 */
public class Objection extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Y/N text; compare with "Y".equals(...) so that a null flag reads as no reply rather than
     * throwing.
     */
    private String isRely; // 是否回复 Y:是；N:否

    private Long memberId; // 用户主键

    private String memberPhone; // 用户手机号

    private String objectionContent; // 意见内容

    private Long objectionId; // 意见编号

    /**
     * Stored as a Long, so it holds an identifier rather than display text.
     */
    private Long relyBy; // 回复人

    private String relyContent; // 回复内容

    private Date relyTime; // 回复时间

    public String getIsRely() {
        return isRely;
    }

    public void setIsRely(String isRely) {
        this.isRely = isRely;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public String getObjectionContent() {
        return objectionContent;
    }

    public void setObjectionContent(String objectionContent) {
        this.objectionContent = objectionContent;
    }

    public Long getObjectionId() {
        return objectionId;
    }

    public void setObjectionId(Long objectionId) {
        this.objectionId = objectionId;
    }

    public Long getRelyBy() {
        return relyBy;
    }

    public void setRelyBy(Long relyBy) {
        this.relyBy = relyBy;
    }

    public String getRelyContent() {
        return relyContent;
    }

    public void setRelyContent(String relyContent) {
        this.relyContent = relyContent;
    }

    /**
     * Returns the stored Date itself, so changing it through the returned reference changes this
     * record; setRelyTime likewise keeps the caller's instance.
     */
    public Date getRelyTime() {
        return relyTime;
    }

    public void setRelyTime(Date relyTime) {
        this.relyTime = relyTime;
    }
}
