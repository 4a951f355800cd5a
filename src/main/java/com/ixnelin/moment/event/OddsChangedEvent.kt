package com.ixnelin.moment.event

import com.ixnelin.moment.entity.BallOddSData

/** A live odds change of one match: at most one company's record per kind. */
class OddsChangedEvent(val data: Data?) {
    class Data {
        var eu: BallOddSData? = null
        var bs: BallOddSData? = null
        var asia: BallOddSData? = null
    }
}
