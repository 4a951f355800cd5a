// Stand-in for the screen-device (DLNA) casting library's callback (not served): casting started or stopped.
package com.ixnelin.moment.utils.screen

interface CastCallback {
    fun onSuccess()

    fun onStop()
}
