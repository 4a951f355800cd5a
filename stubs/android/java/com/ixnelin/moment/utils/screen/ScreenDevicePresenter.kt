// Stand-in for the screen-device (DLNA) search and casting (library not served): the search finds no device, so
// playing on a device reports stopped.
package com.ixnelin.moment.utils.screen

import android.app.Activity

class ScreenDevicePresenter(activity: Activity) {
    private var callback: CastCallback? = null

    fun setCallback(cb: CastCallback) {
        callback = cb
    }

    fun searchDevices(url: String, m3u8Url: String?) {}

    fun startPlay(url: String?, m3u8Url: String?) {
        callback?.onStop()
    }

    fun stopPlay() {
        callback?.onStop()
    }
}
