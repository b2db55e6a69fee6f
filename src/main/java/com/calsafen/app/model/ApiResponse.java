package com.calsafen.app.model;

/**
 * 通用API响应
 */
public class ApiResponse<T> {
    /**
     * Gson maps the JSON field "state" here, and getCode and setCode expose it under a different
     * name.
     */
    private int state;
    /**
     * This holds the server's "msg" field, exposed through getMessage and setMessage.
     */
    private String msg;
    /**
     * The generic type T is resolved only when the caller supplies a full type token for
     * deserialisation.
     */
    private T data;
    private long timestamp;

    /**
     * 获取状态码
     * @return 状态码
     */
    public int getCode() {
        return state;
    }

    /**
     * 设置状态码
     * @param state 状态码
     */
    public void setCode(int state) {
        this.state = state;
    }

    /**
     * 获取响应消息
     * @return 响应消息
     */
    public String getMessage() {
        return msg;
    }

    /**
     * 设置响应消息
     * @param msg 响应消息
     */
    public void setMessage(String msg) {
        this.msg = msg;
    }

    /**
     * 获取响应数据
     * @return 响应数据
     */
    public T getData() {
        return data;
    }

    /**
     * 设置响应数据
     * @param data 响应数据
     */
    public void setData(T data) {
        this.data = data;
    }

    /**
     * 获取时间戳
     * @return 时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 设置时间戳
     * @param timestamp 时间戳
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
