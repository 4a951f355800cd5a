package com.ixnelin.moment.entity;

import java.io.Serializable;

/** The user's role in a group chat: admins may withdraw and delete others' messages. */
public class AdminBean implements Serializable {
    private boolean admin;

    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
}
