/*
 * Screen-side callbacks for loaded live-room details or an error; showMatchDetail also passes a
 * new match id and sport type.
 */
package app.battle.analyse

import com.ixnelin.moment.entity.live.LiveDetailsData

/** What LiveDetailPresenter reports. */
interface LiveDetailView {
    fun showError(message: String?)

    fun showDetail(data: LiveDetailsData)

    fun showLiveDetail(data: LiveDetailsData)

    fun showMatchDetail(data: LiveDetailsData, newMatchId: String?, newSportType: String?)
}
