package com.ixnelin.moment.module

import androidx.lifecycle.MutableLiveData

/** The pages MainActivity can be asked to show by name. */
enum class TypeFragment { Home, Score, News, Me, Contact, Recent, Viewer }

/** Friend applications not yet seen. */
val applyCountLive = MutableLiveData(0)

/** Unread chat messages. */
val unreadCountLive = MutableLiveData(0)

/** Whether the contacts tab shows its "viewers" row. */
val layoutVisibleLive = MutableLiveData(false)
