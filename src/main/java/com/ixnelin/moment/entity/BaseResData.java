package com.ixnelin.moment.entity;

/** Envelope of every server answer: {"code": 200, "msg": "...", "data": ...}; subclasses add their data. */
public class BaseResData {
    private int code;
    private String msg;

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
}
