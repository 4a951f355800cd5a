package com.ixnelin.moment.entity

/** A tag a contact carries (ExtUserBean.tags). */
class TagTemp
