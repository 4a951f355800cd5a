package com.ixnelin.moment.module.home

import com.ixnelin.moment.entity.LiveInfoBean

private val sharedRooms = mutableListOf<LiveInfoBean>()

/** The rooms handed to the replay screen, which can go through them; it empties the list when it closes. */
fun shareElements(): MutableList<LiveInfoBean> = sharedRooms
