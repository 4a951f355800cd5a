/*
 * Wraps a group-member response shaped like AllGroupUserData, except that lists and manager hold
 * GroupUserTable entries while supervise still holds ExtUserBean. Code that walks all three lists
 * therefore deals with two element types.
 */
package com.ixnelin.moment.entity.group;

import com.ixnelin.moment.db.GroupUserTable;
import com.ixnelin.moment.entity.BaseResData;
import com.zalverio.conversation.entity.user.ExtUserBean;

import java.util.List;

public class GroupUserTableData extends BaseResData {

    private GroupUserTableBean data;

    public GroupUserTableBean getData() {
        return data;
    }

    public void setData(GroupUserTableBean data) {
        this.data = data;
    }

    public static class GroupUserTableBean {

        /**
         * total is not derived from any list size and reads 0 if never set.
         */
        private int total;
        /**
         * supervise uses ExtUserBean while the other two lists use GroupUserTable, so its entries
         * cannot be added to them without conversion.
         */
        private List<ExtUserBean> supervise;
        private List<GroupUserTable> lists;
        private List<GroupUserTable> manager;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<ExtUserBean> getSupervise() {
            return supervise;
        }

        public void setSupervise(List<ExtUserBean> supervise) {
            this.supervise = supervise;
        }

        public List<GroupUserTable> getLists() {
            return lists;
        }

        public void setLists(List<GroupUserTable> lists) {
            this.lists = lists;
        }

        public List<GroupUserTable> getManager() {
            return manager;
        }

        public void setManager(List<GroupUserTable> manager) {
            this.manager = manager;
        }

    }
}
