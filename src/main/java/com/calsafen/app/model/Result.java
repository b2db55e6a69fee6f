/*
 * Generic envelope of payload, message and state; isSuccess is true only when state is 200.
 */
package com.calsafen.app.model;

public class Result<T> {
    private T data;
    private String msg;

    private int state;


    /**
     * 获取数据方法
     */
    public T getData() {
        return data;
    }

    /**
     * 获取消息方法
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 获取是否成功方法
     */
    public boolean isSuccess() {
        return state == 200;
    }
}
