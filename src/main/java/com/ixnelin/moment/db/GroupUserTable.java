/*
 * One user's membership in one group: the group id, the user id, and the nickname and avatar shown
 * for that user there, as bean properties.
 */
package com.ixnelin.moment.db;

/** A member of a group. */
public class GroupUserTable {
    private String gid;
    private String uid;
    private String nickname;
    private String avatar;

    public String getGid() { return gid; }
    public void setGid(String gid) { this.gid = gid; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
