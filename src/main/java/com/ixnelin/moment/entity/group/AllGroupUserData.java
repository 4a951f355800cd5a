/*
 * Wraps one group-member response: data holds an AllGroupBean with a total count and three
 * ExtUserBean lists named lists, manager and supervise.
 */
package com.ixnelin.moment.entity.group;

import com.ixnelin.moment.entity.BaseResData;
import com.zalverio.conversation.entity.user.ExtUserBean;

import java.util.List;

public class AllGroupUserData extends BaseResData {

    private AllGroupBean data;

    public AllGroupBean getData() {
        return data;
    }

    public void setData(AllGroupBean data) {
        this.data = data;
    }

    public static class AllGroupBean {

        /**
         * total is stored on its own; nothing here keeps it equal to any list's size, and it reads
         * 0 when never set.
         */
        private int total;
        /**
         * Each list is kept by reference and is null if never set; nothing here removes a user
         * found in more than one list.
         */
        private List<ExtUserBean> lists;
        private List<ExtUserBean> manager;
        private List<ExtUserBean> supervise;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<ExtUserBean> getLists() {
            return lists;
        }

        public void setLists(List<ExtUserBean> lists) {
            this.lists = lists;
        }

        public List<ExtUserBean> getManager() {
            return manager;
        }

        public void setManager(List<ExtUserBean> manager) {
            this.manager = manager;
        }

        public List<ExtUserBean> getSupervise() {
            return supervise;
        }

        public void setSupervise(List<ExtUserBean> supervise) {
            this.supervise = supervise;
        }
    }
}
