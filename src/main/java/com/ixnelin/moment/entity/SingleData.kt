package com.ixnelin.moment.entity

/** Answer of get_qrcode: the address of the user's QR image. */
class SingleData : BaseResData() {
    lateinit var data: Data

    class Data {
        var qr_url: String? = null
    }
}
