/*
 * Holds a chat-room response whose ChatRoomBean keeps two int flags and a RoomBean list, reached
 * as getData().getData() because both levels name their field data.
 */
package com.ixnelin.moment.entity.live;

import com.ixnelin.moment.entity.BaseResData;
import com.ixnelin.moment.entity.RoomBean;

import java.util.List;

public class ChatRoomData extends BaseResData {

    private ChatRoomBean data;

    public ChatRoomBean getData() {
        return data;
    }

    public void setData(ChatRoomBean data) {
        this.data = data;
    }

    public static class ChatRoomBean {

        /**
         * is_ban and is_del are ints, not booleans, and read 0 when never set, so a missing value
         * looks the same as a sent 0.
         */
        private int is_ban;
        private int is_del;
        private List<RoomBean> data;

        public int getIs_ban() {
            return is_ban;
        }

        public void setIs_ban(int is_ban) {
            this.is_ban = is_ban;
        }

        public int getIs_del() {
            return is_del;
        }

        public void setIs_del(int is_del) {
            this.is_del = is_del;
        }

        public List<RoomBean> getData() {
            return data;
        }

        public void setData(List<RoomBean> data) {
            this.data = data;
        }

    }
}
