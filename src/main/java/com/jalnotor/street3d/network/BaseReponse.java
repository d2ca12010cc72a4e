/*
 * Holds one server answer: a status code and message, plus either a single result or a page of
 * rows with a total count. The rows field shares type T with data, so a list endpoint uses the
 * list type as T.
 */
package com.jalnotor.street3d.network;

/**
 * 接口统一响应：code 为 200 表示成功；单个结果放在 data，分页列表放在 rows 与 total。
 */
public class BaseReponse<T> {
    private int code; //状态码
    private String msg; //提示信息
    private T data; //数据
    private T rows; //分页数据
    private int total; //总条数

    public boolean isSuccess() {
        // Any other code counts as failure, including 0 when no code was set.
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getRows() {
        return rows;
    }

    public void setRows(T rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
