package com.ixnelin.moment.entity.live

import android.os.Parcel
import android.os.Parcelable

/** An anchor's room as the live room is opened with it ("data" extra) and as the detail lists other anchors. */
class TVUser() : Parcelable {
    var member_id: String? = null
    var url: String? = null
    var roomid: String? = null
    // Shown in the live room's list of anchors ("more"); not parceled.
    var nickname: String? = null
    var face: String? = null
    var isPlaying = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(member_id)
        dest.writeString(url)
        dest.writeString(roomid)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TVUser> {
        // Read here, not in a second constructor: fastjson would pick that one for Kotlin classes and fail.
        override fun createFromParcel(parcel: Parcel) = TVUser().apply {
            member_id = parcel.readString()
            url = parcel.readString()
            roomid = parcel.readString()
        }
        override fun newArray(size: Int) = arrayOfNulls<TVUser>(size)
    }
}
