package com.ixnelin.moment.entity.live;

import com.ixnelin.moment.entity.BaseResData;

/** Answer of room/message/send: the new message's mid. */
public class SendMsgData extends BaseResData {
    public Data data;

    public static class Data {
        public String mid;
    }
}
