/*
 * Models the nested answer {"data": {"list": [...]}}. Callers read getData().getList(), and either
 * step can be null when the server omits it.
 */
package com.ixnelin.moment.entity;

import com.zalverio.conversation.entity.user.BaseUserBean;

import java.util.List;

/** Answer of get_friend_list: the user's friends. */
public class FriendArraysData extends BaseResData {
    private FriendList data;

    public FriendList getData() { return data; }
    public void setData(FriendList data) { this.data = data; }

    public static class FriendList {
        private List<BaseUserBean> list;

        public List<BaseUserBean> getList() { return list; }
        public void setList(List<BaseUserBean> list) { this.list = list; }
    }
}
