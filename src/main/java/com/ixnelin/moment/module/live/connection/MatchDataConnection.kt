package com.ixnelin.moment.module.live.connection

import android.app.Activity
import app.common.core.event.TvTextEvent
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.entity.FootBallLiveData
import com.ixnelin.moment.event.OddsChangedEvent
import com.ixnelin.moment.event.ScoreChangeEvent
import com.ixnelin.moment.event.ScoreEvent
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.server.SocketClient
import org.greenrobot.eventbus.EventBus

/**
 * One match's live data over SocketClient, channel "match:<id>", as EventBus events: match.score (changed keys) →
 * ScoreChangeEvent, match.text (a text-live line) → TvTextEvent, match.state (a JSON array of SocketScoreBean) →
 * ScoreEvent, odds.ball {eu, bs, asia} → OddsChangedEvent. Events are the match page's when the match screen makes it,
 * which also takes odds.game (a JSON list of GameIndexDetailBean) into its e-sports odds.
 */
class MatchDataConnection(private val activity: Activity, sportType: String?, private val matchId: String?) {
    private val matchPage = activity is MatchActivity
    private val channel = "match:$matchId"
    private var released = false

    private val listener = SocketClient.Listener { _, ev, data ->
        val event: Any? = when (ev) {
            "match.score" -> (data as? JSONObject)?.let { ScoreChangeEvent(matchId, org.json.JSONObject(it.toJSONString()), matchPage) }
            "match.text" -> (data as? JSONObject)?.let { TvTextEvent(matchId, matchPage, it.toJavaObject(FootBallLiveData.TLiveData::class.java)) }
            "match.state" -> ScoreEvent(data.toString())
            "odds.ball" -> (data as? JSONObject)?.let { OddsChangedEvent(it.toJavaObject(OddsChangedEvent.Data::class.java)) }
            "odds.game" -> { (activity as? MatchActivity)?.gameOddView?.applyLiveScores(data.toString()); null }
            else -> null
        }
        event?.let { EventBus.getDefault().post(it) }
    }

    init {
        if (matchId != null) SocketClient.subscribe(channel, listener)
    }

    /** Subscribes again on a fresh socket (e.g. when the network is back). */
    fun reconnect() {
        if (!released && matchId != null) SocketClient.reconnect()
    }

    /** Stops the updates; [closeSocket] also closes the shared socket. */
    fun release(closeSocket: Boolean) {
        if (released) return
        released = true
        SocketClient.unsubscribe(channel, listener)
        if (closeSocket) SocketClient.close()
    }
}
