package app.common.core.event

import com.ixnelin.moment.entity.FootBallLiveData

/** One new text-live line of a match (channel "match:<id>", ev match.text). */
class TvTextEvent(val tournamentId: String?, val isMatchPage: Boolean, val liveData: FootBallLiveData.TLiveData)
