/*
 * Holds one entry of a recent-chat list as a plain Serializable bean: who or which group the chat
 * is with, display data, a last-message summary, counters and local flags. Most setters only
 * assign their own field. Seven of them also write a second field: setGid and setUid write id,
 * setGroupname writes name, and the four setLast_* setters write content, timestamp, content_type
 * and mid. The shared fields therefore keep whatever the latest of either setter wrote, so the
 * order in which a caller fills the bean decides their value. No method checks its input, so nulls
 * and zeros are stored as given.
 */
package com.zalverio.conversation.entity.msg;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class RecentChatBean implements Serializable {

    /**
     * Java serialization compares this value with the one stored in a stream. Changing it makes
     * earlier streams fail with InvalidClassException, while keeping it lets compatible field
     * additions load with the missing fields at their defaults.
     */
    private static final long serialVersionUID = 1L;

    private String type; // 会话类型：私聊、群聊、系统通知
    private String name; //单聊: 用户名 或 群聊: 群名
    private String remark; //备注名
    /**
     * setId, setGid and setUid all write this field, so it holds whichever ran last; setUid("u7")
     * then setGid("g2") leaves id "g2" while uid stays "u7".
     */
    private String id; //单聊: 用户id 或 群聊: 群id
    private String groupname;
    private String gid;
    private String uid;
    private String nickname;
    private int role; //身份
    private String avatar; //单聊: 用户头像 或 群聊: 群头像
    private String from;
    private String content_type;
    /**
     * setLast_message_content also writes this field, but setContent does not write back, so after
     * setContent("a") the two fields can differ.
     */
    private String content;
    /**
     * setLast_message_time also writes this field; as an int its maximum is 2147483647.
     */
    private int timestamp;
    private int is_top; // 是否置顶
    private int is_disturb; // 消息免打扰
    /**
     * setLast_mid overwrites this as well as setMid.
     */
    private String mid;
    private String readMid; //已读消息ID
    private String last_mid; //最后一条消息MID
    private String last_message_type;
    private String last_message_content;
    private int last_message_time;
    private long topTime;
    private boolean isRemind;
    private String draft; //草稿箱消息
    private String fromUserName; //消息发送方用户名
    private int unread_count;

    private String sub_type;

    /**
     * Defaults are isOnline 0 and isSelected false. No field is transient, so these local flags
     * also travel with serialized copies.
     */
    private int isOnline = 0;
    private boolean isSelected = false; // 是否选中

    private String verify;
    private boolean isReadAudio = false; //语音是否已读

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getDraft() {
        return draft;
    }

    public String getFrom() {
        return from;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getGid() {
        return gid;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getId() {
        return id;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getIs_disturb() {
        return is_disturb;
    }

    public int getIs_top() {
        return is_top;
    }

    public String getLast_message_content() {
        return last_message_content;
    }

    public int getLast_message_time() {
        return last_message_time;
    }

    public String getLast_message_type() {
        return last_message_type;
    }

    public String getLast_mid() {
        return last_mid;
    }

    public String getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReadMid() {
        return readMid;
    }

    public String getRemark() {
        return remark;
    }

    public int getRole() {
        return role;
    }

    public String getSub_type() {
        return sub_type;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public long getTopTime() {
        return topTime;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public String getVerify() {
        return verify;
    }

    public boolean isReadAudio() {
        return isReadAudio;
    }

    public boolean isRemind() {
        return isRemind;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    /**
     * This also replaces id, discarding any value that setUid or setId stored earlier.
     */
    public void setGid(String gid) {
        this.gid = gid;
        this.id = gid;
    }

    /**
     * This also sets name, so a later setName changes the display name while groupname keeps this
     * value.
     */
    public void setGroupname(String groupname) {
        this.groupname = groupname;
        this.name = groupname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    /**
     * One call fills both the last-message field and content; the next three setters mirror the
     * same way into timestamp, content_type and mid.
     */
    public void setLast_message_content(String last_message_content) {
        this.last_message_content = last_message_content;
        this.content = last_message_content;
    }

    public void setLast_message_time(int last_message_time) {
        this.last_message_time = last_message_time;
        this.timestamp = last_message_time;
    }

    public void setLast_message_type(String last_message_type) {
        this.last_message_type = last_message_type;
        this.content_type = last_message_type;
    }

    public void setLast_mid(String last_mid) {
        this.last_mid = last_mid;
        this.mid = last_mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReadAudio(boolean readAudio) {
        isReadAudio = readAudio;
    }

    public void setReadMid(String readMid) {
        this.readMid = readMid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemind(boolean remind) {
        isRemind = remind;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This overwrites id the same way setGid does; when both are called, id ends up with the later
     * argument.
     */
    public void setUid(String uid) {
        this.uid = uid;
        this.id = uid;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }


    @Override
    public String toString() {
        // Prints 18 fields. uid, gid, groupname and the last_* fields are left out, but when they
        // were set through the mirroring setters their values show through id, name, content,
        // timestamp, content_type and mid.
        return "RecentChatBean{" +
                "avatar='" + avatar + '\'' +
                ", content='" + content + '\'' +
                ", from='" + from + '\'' +
                ", sub_type='" + sub_type + '\'' +
                ", timestamp=" + timestamp +
                ", content_type='" + content_type + '\'' +
                ", unread_count=" + unread_count +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", remark='" + remark + '\'' +
                ", is_top=" + is_top +
                ", is_disturb=" + is_disturb +
                ", mid='" + mid + '\'' +
                ", topTime=" + topTime +
                ", isRemind=" + isRemind +
                ", draft='" + draft + '\'' +
                '}';
    }
}
