/*
 * Holds one chat message. Its getters and setters are what fastjson reads and writes when DbDao
 * stores the whole bean as JSON. conversationKey derives the key that the messages and recent_chat
 * tables share, and it must give the same key for a message whether it was sent or received.
 */
package com.ixnelin.moment.entity.msg;

import java.io.Serializable;

/**
 * One chat message (friend or group conversation), as the IM channel delivers it and the local database keeps it.
 * type: "friend" | "group"; content_type: "txt", "img", "file", "notice", "voice", "video", "call", "group_notice";
 * orientation: 1 sent by this user, 0 received; timestamp in seconds; status: 0 sending, 1 sent, 2 failed.
 */
public class MsgBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The messages table's row id. It is null until DbDao.updateMsg stores the message, which then
     * sets it, and queryMsgByMember pages by it.
     */
    private Long id;
    private String mid;
    private String type;
    private String from;
    private String to;
    private String from_avatar;
    private String nickname;
    private String groupname;
    private String avatar;
    private String content_type;
    private String sub_type;
    private String content;
    private String remark;
    private String localAudioPath;
    private int timestamp;
    private int status;
    private int orientation;
    /**
     * These flags have getters too, so they are written into the stored JSON along with the
     * server's fields.
     */
    private boolean isVoicePlay;
    private boolean isPlay;
    private boolean isFileExist;
    private boolean isChecked;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getFrom_avatar() { return from_avatar; }
    public void setFrom_avatar(String from_avatar) { this.from_avatar = from_avatar; }
    public String getNickname() { return nickname; }
    public String getGroupname() { return groupname; }
    public void setGroupname(String groupname) { this.groupname = groupname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getContent_type() { return content_type; }
    public void setContent_type(String content_type) { this.content_type = content_type; }
    public String getSub_type() { return sub_type; }
    public void setSub_type(String sub_type) { this.sub_type = sub_type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getLocalAudioPath() { return localAudioPath; }
    public void setLocalAudioPath(String localAudioPath) { this.localAudioPath = localAudioPath; }
    public int getTimestamp() { return timestamp; }
    public void setTimestamp(int timestamp) { this.timestamp = timestamp; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getOrientation() { return orientation; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public boolean isVoicePlay() { return isVoicePlay; }
    public void setVoicePlay(boolean voicePlay) { isVoicePlay = voicePlay; }
    public boolean isPlay() { return isPlay; }
    public void setPlay(boolean play) { isPlay = play; }
    public boolean isFileExist() { return isFileExist; }
    public void setFileExist(boolean fileExist) { isFileExist = fileExist; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { isChecked = checked; }

    /** The conversation a message belongs to, as the database and the recent-chat list key it: type + the peer. */
    public String conversationKey(String myUid) {
        // In a group, to is the group id, so every member's message maps to the same key: "group"
        // and "5" give "group5".
        if ("group".equals(type)) return type + to;
        // In a friend chat, the peer is to when this user sent the message, and from otherwise.
        // With myUid "10001", a sent message from 10001 to 10002 and a reply from 10002 both give
        // "friend10002". A null myUid always takes from.
        return type + (myUid != null && myUid.equals(from) ? to : from);
    }
}
