/*
 * Filters a schedule fetched once from get_match_lists/99 by the text in the search box. Matching
 * matches are shown by date in an expandable list, with every group opened. search() runs at start
 * while source is still empty, on each text change, and again when the response arrives. Text
 * typed before the load finishes is therefore applied to the loaded data. Blank text shows the
 * empty state, not all matches.
 */
package com.ixnelin.moment.module.home

import android.widget.EditText
import android.widget.ExpandableListView
import androidx.core.widget.doAfterTextChanged
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.live.LiveListData
import com.ixnelin.moment.entity.live.LiveListData.LiveMatchEntity
import com.ixnelin.moment.live.adapter.MatchListAdapter
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout

/**
 * The match search that the home tab's search box opens: the schedule's matches (all sports' list) whose league or
 * team names hold the typed text, by date in the schedule's rows.
 */
class SearchMatchActivity : BaseAct() {
    /**
     * Stays empty until the request succeeds.
     */
    private var source: List<LiveMatchEntity> = emptyList()
    private val found = arrayListOf<LiveMatchEntity>()
    /**
     * Built over found, so search() only refills that list and notifies the adapter.
     */
    private val adapter by lazy { MatchListAdapter(this, found) }

    override fun getLayoutId() = R.layout.activity_search_match

    override fun initView() {
        findViewById<ExpandableListView>(R.id.match_list).apply { setAdapter(this@SearchMatchActivity.adapter); setGroupIndicator(null) }
        findViewById<EditText>(R.id.et_search).doAfterTextChanged { search() }
        search()
        OkClientHelper.get(this, "get_match_lists/99", LiveListData::class.java, object : NetCallback {
            override fun onSuccess(result: Any?) {
                source = (result as LiveListData).data?.match_list.orEmpty()
                search()
            }
        })
    }

    private fun search() {
        val text = findViewById<EditText>(R.id.et_search).text.toString().trim()
        found.clear()
        // Matching ignores case and checks the league, home and away names. A day keeps only its
        // matching games and is dropped when none match. For example, "cup" turns a day with two
        // matching games out of five into one group of those two.
        if (text.isNotEmpty()) source.forEach { day ->
            day.list?.filter { b -> listOf(b.league_name, b.home_name_zh, b.away_name_zh).any { it?.contains(text, true) == true } }
                ?.takeIf { it.isNotEmpty() }?.let { found.add(LiveMatchEntity(day.date, ArrayList(it))) }
        }
        adapter.notifyDataSetChanged()
        // Every group is expanded after each search, because ExpandableListView groups start
        // collapsed.
        found.indices.forEach { findViewById<ExpandableListView>(R.id.match_list).expandGroup(it, false) }
        findViewById<MultipleLayout>(R.id.multiple_layout).apply { if (found.isEmpty()) showEmpty() else showContent() }
    }
}
