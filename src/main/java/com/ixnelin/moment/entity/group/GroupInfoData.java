/*
 * Carries a group-details response: GroupInfoBean bundles the GroupDetailsBean, an owner flag, the
 * member list, and manager and supervisor ids. Its one piece of logic sits in setNotices, which
 * keeps the raw notice string and, through fastjson, also fills noticeBean. When the notice
 * arrives that way, getNotices and getNoticeBean return the raw and parsed forms of the same
 * notice.
 */
package com.ixnelin.moment.entity.group;

import android.text.TextUtils;

import com.ixnelin.moment.db.GroupDetailsBean;
import com.ixnelin.moment.entity.BaseResData;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.zalverio.conversation.entity.user.ExtUserBean;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class GroupInfoData extends BaseResData {

    private GroupInfoBean data;

    public GroupInfoBean getData() {
        return data;
    }

    public void setData(GroupInfoBean data) {
        this.data = data;
    }

    public static class GroupInfoBean {

        private GroupDetailsBean group;
        private int total;
        /**
         * The boolean getter is isIs_owner, so the bean property name stays is_owner; renaming the
         * field or the getter breaks that pairing.
         */
        private boolean is_owner;
        private String notices;
        /**
         * Filled either by setNotices or directly by setNoticeBean; whichever of the two runs last
         * decides the value.
         */
        private MsgBean noticeBean;
        /**
         * manager_uid is a single id String, while supervise_uid holds a list of id Strings.
         */
        private String manager_uid;
        private List<ExtUserBean> members;
        private List<String> supervise_uid;

        public GroupDetailsBean getGroup() {
            return group;
        }

        public void setGroup(GroupDetailsBean group) {
            this.group = group;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public boolean isIs_owner() {
            return is_owner;
        }

        public void setIs_owner(boolean is_owner) {
            this.is_owner = is_owner;
        }

        public String getNotices() {
            return notices;
        }

        // Also parses the notice JSON into noticeBean; malformed input is ignored
        public void setNotices(String notices) {
            // The raw string is stored before parsing, so it is kept even when the parse below is
            // skipped or throws.
            this.notices = notices;
            try {
                // Null, empty and the literal "[]" skip parsing; for example, setNotices("[]")
                // stores "[]" but leaves noticeBean as it was, which is null on a fresh bean.
                if (!TextUtils.isEmpty(notices) && !"[]".equals(notices)) {
                    noticeBean = JSON.parseObject(notices, MsgBean.class);
                }
            } catch (Exception e) {

            }
        }

        public MsgBean getNoticeBean() {
            return noticeBean;
        }

        public void setNoticeBean(MsgBean noticeBean) {
            this.noticeBean = noticeBean;
        }

        public String getManager_uid() {
            return manager_uid;
        }

        public void setManager_uid(String manager_uid) {
            this.manager_uid = manager_uid;
        }

        public List<ExtUserBean> getMembers() {
            return members;
        }

        public void setMembers(List<ExtUserBean> members) {
            this.members = members;
        }

        public List<String> getSupervise_uid() {
            return supervise_uid;
        }

        public void setSupervise_uid(List<String> supervise_uid) {
            this.supervise_uid = supervise_uid;
        }
    }
}
