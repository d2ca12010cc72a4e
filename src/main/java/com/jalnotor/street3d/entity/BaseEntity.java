/*
 * Base class holding a single remark field. The fixed serialVersionUID keeps serialized objects
 * readable for as long as the fields stay unchanged.
 */
package com.jalnotor.street3d.entity;

import java.io.Serializable;

/**
 * 实体基类：各业务实体共有的备注字段
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String remark; //备注

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
