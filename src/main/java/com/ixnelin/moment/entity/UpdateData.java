package com.ixnelin.moment.entity;

/**
 * Answer of get_version: the newest app version of a channel, with its APK address and MD5. A Java bean, so that the
 * about screen reads {@code data} after its null check.
 */
public class UpdateData extends BaseResData {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        public String ver = "";
        public int state;
        public String content;
        public String force_ver;
        public String url = "";
        public String md5_sign = "";
    }
}
