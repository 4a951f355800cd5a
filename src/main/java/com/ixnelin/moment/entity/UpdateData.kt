package com.ixnelin.moment.entity

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField

/** Answer of get_version: the newest app version of a channel, with its APK address and MD5 (a val: read after a null check). */
class UpdateData @JSONCreator constructor(@JSONField(name = "data") val data: Data?) : BaseResData() {

    class Data {
        var ver: String = ""
        var state: Int = 0
        var content: String? = null
        var force_ver: String? = null
        var url: String = ""
        var md5_sign: String = ""
    }
}
