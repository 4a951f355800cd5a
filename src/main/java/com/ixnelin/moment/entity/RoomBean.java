/*
 * Holds one chat-room message as a plain getter/setter bean, with snake_case names that match the
 * server's keys. Every field, including perm and content_type, stays a string as sent.
 * RoomDeleteMsgEvent reuses this bean and carries the deleted message ids in mid.
 */
package com.ixnelin.moment.entity;

/** One chat-room message as room/message/history returns it (ext: a JSON string with the sender's uid and platform). */
public class RoomBean {
    private String mid;
    private String uid;
    private String nickname;
    private String content;
    private String content_type;
    private String perm;
    /**
     * Stays raw JSON text, so the sender's uid and platform must be parsed from it separately.
     */
    private String ext;
    private String room_id;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getPerm() {
        return perm;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }
}
