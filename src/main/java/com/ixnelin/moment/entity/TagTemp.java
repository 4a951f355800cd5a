package com.ixnelin.moment.entity;

/** A tag that a user is filed under (contacts' tags). */
public class TagTemp {
    private String id;
    private String name;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
