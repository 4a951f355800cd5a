/*
 * A group's id, name and avatar as plain bean properties, which a JSON parser can fill by getter
 * and setter name.
 */
package com.ixnelin.moment.db;

/** A group as the server describes it. */
public class GroupDetailsBean {
    private String gid;
    private String groupname;
    private String avatar;

    public String getGid() { return gid; }
    public void setGid(String gid) { this.gid = gid; }
    public String getGroupname() { return groupname; }
    public void setGroupname(String groupname) { this.groupname = groupname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
