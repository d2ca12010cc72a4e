package com.jalnotor.street3d.entity;

/**
 * 功  能：  微信-订单 - 信息
 *
 *
 */
public class OrderWX {
}
