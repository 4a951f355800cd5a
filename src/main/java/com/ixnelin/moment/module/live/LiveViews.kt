package com.ixnelin.moment.module.live

import android.content.Context
import app.battle.analyse.LiveDetailView
import app.battle.analyse.getChatTabTitles
import app.battle.analyse.getMatchTypes
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.listener.LiveTabListener

/** What the live room's presenter reports. */
interface LiveView {
    fun onError(message: String?)

    fun onLiveDetail(data: LiveDetailsData)

    fun onDetailRefreshed(data: LiveDetailsData)

    fun onMatchSwitched(data: LiveDetailsData, id: String?, type: String?)
}

/** What the live room's pages ask of it. */
interface LiveStateView {
    fun toChatPage()

    fun restorePage()

    fun updateUnread(count: Int)
}

/** A match page of the live room. */
typealias MatchFrag = LiveTabListener

/**
 * The live room's presenter: app.battle.analyse.LiveDetailPresenter under the names LiveActivity calls.
 * loadDetail and loadByMember report to onLiveDetail (errors to onError); reloadDetail, only a code 200, to
 * onDetailRefreshed; switchMatch, only a code 200, to onMatchSwitched.
 */
class LiveDetailPresenter(activity: LiveActivity, view: LiveView) {
    private val presenter = app.battle.analyse.LiveDetailPresenter(activity, object : LiveDetailView {
        override fun showError(message: String?) = view.onError(message)
        override fun showDetail(data: LiveDetailsData) = view.onLiveDetail(data)
        override fun showLiveDetail(data: LiveDetailsData) = view.onDetailRefreshed(data)
        override fun showMatchDetail(data: LiveDetailsData, newMatchId: String?, newSportType: String?) = view.onMatchSwitched(data, newMatchId, newSportType)
    })

    fun loadDetail(sport: String?, match: String?, member: String?) = presenter.loadMatchLiveDetail(sport, match, member)

    fun loadByMember(member: String?) = presenter.loadAnchorLiveDetail(member)

    fun reloadDetail(match: String?, sport: String?, member: String?) = presenter.loadLiveDetail(match, sport, member)

    fun switchMatch(match: String?, sport: String?, member: String?, newMatch: String?, newSport: String?) =
        presenter.loadMatchDetailWithCallback(match, sport, member, newMatch, newSport)
}

object TabTitles {
    fun create(c: Context, type: String?): Array<String?> = arrayOf(*c.getChatTabTitles(type))
}

object SportTypes {
    fun getTypes(): List<String> = getMatchTypes()
}
