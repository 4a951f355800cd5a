package com.ixnelin.moment.entity

/** Answer of an e-sports match's odds index: every company's rows. */
class GameIndexData : BaseResData() {
    var data: List<GameIndexDetailBean>? = null
}
