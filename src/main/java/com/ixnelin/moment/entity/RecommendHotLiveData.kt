package com.ixnelin.moment.entity

/** Answer of new_indexs: the home tab's banner, recommended rooms and hot matches. */
class RecommendHotLiveData : BaseResData() {
    var data: Data? = null

    class Data {
        var banner: List<LiveInfoBean> = emptyList()
        var recommend: List<LiveInfoBean>? = null
        var hot_matches: List<LiveInfoBean>? = null
    }
}
