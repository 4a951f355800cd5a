package com.ixnelin.moment.entity;

/** A tag of a user (ExtUserBean.tags), kept as the server sends it; no member is read in the app. */
public class TagTemp {
}
