/*
 * Holds one tag-history response: TagHistoryData.data carries a TagHistoryEntity, which holds two
 * id strings and a list of TagHistoryBean records. The classes only store and return values; no
 * method checks, converts or copies what it is given. Both nested classes are public static, so
 * each can be created on its own without an outer TagHistoryData instance.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class TagHistoryData extends BaseResData {

    /**
     * Stays null until setData runs, so getData() can return null and callers must check it before
     * reaching the nested list.
     */
    private TagHistoryEntity data;

    public TagHistoryEntity getData() {
        return data;
    }

    public void setData(TagHistoryEntity data) {
        this.data = data;
    }

        public static class TagHistoryEntity {

            /**
             * last_id and list_last_id are two separate fields with no code tying them together;
             * both stay Strings and are never parsed to numbers here.
             */
            private String last_id;
            private String list_last_id;
            /**
             * The setter keeps the very list object it is given, so later changes to that list
             * show through getList(); it is null if never set.
             */
            private List<TagHistoryBean> list;

        public String getLast_id() {
            return last_id;
        }

        public void setLast_id(String last_id) {
            this.last_id = last_id;
        }

        public String getList_last_id() {
            return list_last_id;
        }

        public void setList_last_id(String list_last_id) {
            this.list_last_id = list_last_id;
        }

        public List<TagHistoryBean> getList() {
            return list;
        }

        public void setList(List<TagHistoryBean> list) {
            this.list = list;
        }

    }

    public static class TagHistoryBean {

        /**
         * created_at and updated_at are int, so they hold at most 2147483647 and read 0 when never
         * set, which cannot be told apart from a real 0.
         */
        private int created_at;
        private String from_id;
        private String content_type;
        private String sub_type;
        /**
         * user_count is a String, not a number; callers must parse it before any arithmetic, and
         * it may be null.
         */
        private String user_count;
        private String id;
        private String m_type;
        private String remark;
        private String content;
        private String verify;
        private String tag_id;
        private int updated_at;
        /**
         * usernames is a single String rather than a list; nothing in this class splits or joins
         * names.
         */
        private String usernames;

        public int getCreated_at() {
            return created_at;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public String getFrom_id() {
            return from_id;
        }

        public void setFrom_id(String from_id) {
            this.from_id = from_id;
        }

        public String getContent_type() {
            return content_type;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public String getSub_type() {
            return sub_type;
        }

        public void setSub_type(String sub_type) {
            this.sub_type = sub_type;
        }

        public String getUser_count() {
            return user_count;
        }

        public void setUser_count(String user_count) {
            this.user_count = user_count;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getM_type() {
            return m_type;
        }

        public void setM_type(String m_type) {
            this.m_type = m_type;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getVerify() {
            return verify;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public String getUsernames() {
            return usernames;
        }

        public void setUsernames(String usernames) {
            this.usernames = usernames;
        }

    }
}
