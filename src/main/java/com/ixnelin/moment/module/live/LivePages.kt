/*
 * Gives the live room's pages one simple form. Each subclass turns its state into rows of text
 * that may be tappable, and LivePageFrag rebuilds the row list from rows() whenever that state is
 * set. Setters may run before the view exists; render() then does nothing, and initView draws the
 * state once the layout is there. The subclasses hold the anchor info, the other anchors of the
 * match, the anchor chat, and a match number for the stats, analysis and football pages.
 */
package com.ixnelin.moment.module.live

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.listener.LiveTabListener

/** A plain page of the live room: lines of text, or rows that can be tapped. */
abstract class LivePageFrag : BaseFrag(), LiveTabListener {
    override fun getLayoutId() = R.layout.frag_live_page

    override fun initView() = render()

    /**
     * Each pair is a row's text and its tap action, which is null for a row that does nothing when
     * tapped.
     */
    abstract fun rows(): List<Pair<String, (() -> Unit)?>>

    protected fun render() {
        // mView is null until the layout exists, so early setters return here and initView draws
        // the rows later.
        val list = mView?.findViewById<LinearLayout>(R.id.llPageRows) ?: return
        // Cleared first so each render replaces the rows instead of adding to them.
        list.removeAllViews()
        rows().forEach { (text, click) ->
            val row = LayoutInflater.from(list.context).inflate(R.layout.item_live_page_row, list, false) as TextView
            row.text = text
            click?.let { c -> row.setOnClickListener { c() } }
            list.addView(row)
        }
    }
}

/** The anchor of the room. */
class AnchorInfoFrag : LivePageFrag() {
    private var detail: LiveDetailsData.LiveDetailsBean? = null

    fun setDetail(d: LiveDetailsData.LiveDetailsBean?) {
        detail = d
        render()
    }

    /**
     * The nickname and the viewer count each become a row only when present, so an unset detail
     * renders no rows.
     */
    override fun rows() = listOfNotNull(detail?.nickname, detail?.viewer?.let { getString(R.string.string_viewers, it) }).map { it to null }
}

/** Other anchors of the match; tapping one switches the room to it. */
class LeagueListFrag : LivePageFrag() {
    private var more: List<TVUser> = emptyList()

    fun setData(list: List<TVUser>?, detail: LiveDetailsData.LiveDetailsBean?) {
        more = list.orEmpty()
        render()
    }

    /**
     * A playing anchor's name goes through string_playing. A tap calls switchAnchor only when the
     * host is LiveActivity and otherwise does nothing. The trailing Unit gives the lambda the ()
     * -> Unit type whatever switchAnchor returns.
     */
    override fun rows() = more.map { u ->
        (if (u.isPlaying) getString(R.string.string_playing, u.nickname) else u.nickname.orEmpty()) to { (activity as? LiveActivity)?.switchAnchor(u); Unit }
    }
}

/** The private chat with the anchor. */
class ChatFrag : LivePageFrag() {
    private var imId: String? = null
    private var friend = 0

    fun setChatUser(id: String?, isFriend: Int, face: String?) {
        imId = id
        friend = isFriend
        render()
    }

    /**
     * Renders one row only once an id is set. friend == 1 picks the friend wording, and any other
     * value picks the stranger wording.
     */
    override fun rows() = listOfNotNull(imId?.let { getString(if (friend == 1) R.string.string_chat_friend else R.string.string_chat_stranger, it) to null })
}

/** A match's statistics (one load per match; [force] reloads). */
class StatsFrag : LivePageFrag() {
    private var match: Pair<String?, String?>? = null

    fun setMatch(type: String?, id: String?, force: Boolean = false) {
        // The first match sticks. After setMatch("1", "A"), a call to setMatch("1", "B") still
        // shows A; force = true replaces it.
        if (match == null || force) match = type to id
        render()
    }

    override fun rows() = listOfNotNull(match?.let { getString(R.string.string_match_no, it.second) to null })
}

/** The analysis of a match (its page, analysis_url). */
class AnalysisFrag : LivePageFrag() {
    private var match: Pair<String?, String?>? = null
    private var url: String? = null

    fun setMatch(type: String?, id: String?, force: Boolean = false) {
        // Same keep-first rule as StatsFrag.setMatch; only force replaces a set match.
        if (match == null || force) match = type to id
        render()
    }

    fun setAnalysisUrl(u: String?) {
        url = u
        render()
    }

    /**
     * Up to two rows: the match number, then the URL as plain text.
     */
    override fun rows() = listOfNotNull(match?.let { getString(R.string.string_match_no, it.second) }, url).map { it to null }
}

/** A football match's page. */
class MatchFootStatusFrag : LivePageFrag() {
    private var id: String? = null

    override fun setTournamentId(tournamentId: String) {
        // The tournament id becomes the match number row.
        id = tournamentId
        render()
    }

    override fun rows() = listOfNotNull(id?.let { getString(R.string.string_match_no, it) to null })
}
