package com.ixnelin.moment.module.live.procotol

import com.ixnelin.moment.entity.live.LiveListData.LiveMatchEntity

/** The last schedule (all sports) that the app loaded, kept for the next start of the schedule list. */
class SingletonLiveData private constructor() {
    private var allList: List<LiveMatchEntity>? = null

    fun getAllList(): List<LiveMatchEntity>? = allList

    fun setAllList(list: List<LiveMatchEntity>?) {
        allList = list
    }

    companion object {
        private val instance = SingletonLiveData()

        @JvmStatic
        fun getInstance() = instance
    }
}
