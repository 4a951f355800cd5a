/*
 * Shows an odds table for one tournament, split into tabs for two whole-match markets and one tab
 * per round. setData stores the full list, builds the tab titles, and copies the rows matching the
 * selected tab into _list, which backs the adapter. Tapping a company row, or switching tabs while
 * the detail view is visible, requests that company's detail odds over the network. For that,
 * setQueryParams must have been called beforehand. applyLiveScores writes live values into the
 * stored beans and refreshes the affected rows.
 */
package com.ixnelin.moment.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.entity.GameIndexDetailBean
import com.ixnelin.moment.entity.OddsCompanyDetailsData
import com.ixnelin.moment.net.OkClientHelper
import app.shared.base.LayoutIds
import app.shared.base.ViewIds
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.callback.NetCallback
import app.shared.base.widget.OnOddIndexClickListener

class GameOddView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : MultipleLayout(context, attrs) {
    /**
     * Bound to _list in init. refreshList and applyLiveScores notify it after changing that list
     * or its items.
     */
    private lateinit var adapter: OddAdapter
    /**
     * The rows for the selected tab. It holds the same bean objects as data, so edits made through
     * data show here too.
     */
    private val _list: MutableList<GameIndexDetailBean> by lazy { mutableListOf() }
    private var data: List<GameIndexDetailBean>? = null
    /**
     * Tab position. 0 and 1 are the whole-match tabs, and n ≥ 2 is round n - 1.
     */
    private var oddIndex = 0


    init {
        LayoutInflater.from(context).inflate(LayoutIds.viewGameOdd, this)
        adapter = OddAdapter(
            context, this,
            LayoutIds.itemGameOdd, _list
        )
        findViewById<RecyclerView>(ViewIds.oddsRecyclerView).also {
            it.adapter = adapter
        }
        val odds = findViewById<OddsTitleView>(ViewIds.oddsTitleView)
        odds.setOnOddIndexClickListener(object : OnOddIndexClickListener {
            override fun onOddIndexClick(position: Int) {
                // Refilters the table for the new tab. The details are re-requested only when the
                // detail view is already open.
                oddIndex = position
                refreshList()
                if (findViewById<OddCompanyDetailsView>(ViewIds.oddCompanyDetailsView).visibility == View.VISIBLE) {
                    fetchOdds(
                        when (oddIndex) {
                            0 -> "0"
                            1 -> "-1"
                            else -> "${oddIndex - 1}"
                        }
                    )
                }
            }
        })
        adapter.setOnItemClickListener { view, position ->
            onCompanyItemClick(view, position)
        }
    }

    private var companyName: String? = null
    private fun onCompanyItemClick(view: View?, position: Int) {
        // Kept in a field so the async success callback can pass it to the detail view. Falls back
        // to company when company_name is null.
        companyName = _list[position].company_name ?: _list[position].company
        fetchOdds(
            when (oddIndex) {
                0 -> "0"
                1 -> "-1"
                else -> "${oddIndex - 1}"
            }
        )
    }

    private var tournamentId: String? = null
    private var gameType: String? = null
    /**
     * The cast requires this view's context to be an Activity. Every path ends in hideLoading:
     * success, failure, or a non-200 code.
     */
    private fun fetchOdds(type: String) {
        showLoading()
        OkClientHelper.request(
            context as Activity,
            when (gameType) {
                "8" -> "lol_odds_list"
                "9" -> "kog_odds_list"
                "10" -> "dota2_odds_list"
                else -> "csgo_odds_list"
            } +
                    "?tournament_id=${tournamentId}&type=${type}",
            OddsCompanyDetailsData::class.java,
            object : NetCallback {
                override fun onFailure(tag: Any?) {
                    hideLoading()
                    Toast.makeText(context, "数据请求异常", Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(data: Any?) {
                    data as OddsCompanyDetailsData
                    if (data.code == 200) {
                        // Passes oddIndex - 1, which is -1 for tab 0, 0 for tab 1, and the round
                        // number for later tabs.
                        findViewById<OddCompanyDetailsView>(ViewIds.oddCompanyDetailsView).showDetails(
                            oddIndex - 1, data, companyName
                        )
                    } else {
                        Toast.makeText(context, data.msg, Toast.LENGTH_SHORT).show()
                    }
                    hideLoading()
                }
            })
    }

    private fun buildRoundTitles(maxCount: Int): Array<String> {
        val map =
            arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九")
        // Each round gets a title with its ordinal from the table. Beyond the ninth round the
        // ordinal becomes empty.
        return Array(maxCount) { i -> "第${map.getOrElse(i) { "" }}局" }
    }

    /**
     * A null or unparsable value counts as 0.0, so comparisons against it never throw.
     */
    private fun parseScore(s: String?): Double {
        return try {
            s?.toDouble() ?: 0.0
        } catch (_: Exception) {
            0.0
        }
    }

    private fun updateTitles() {
        // Counts distinct non-zero game_count values. For example, counts [0, 1, 1, 2, 3] give 3
        // round tabs after the two fixed tabs.
        val maxCount = data?.map { it.game_count }?.filter { it != 0 }?.distinct()?.size ?: 0
        findViewById<OddsTitleView>(ViewIds.oddsTitleView).setTitles(
            listOf("全局胜负", "全局让分") + buildRoundTitles(maxCount)
        )
    }

    fun applyLiveScores(jsonList: String?) {
        // Live values can only be merged into beans already set by setData.
        if (data == null) return
        try {
            val list = jsonList ?: return
            val liveBeans = com.alibaba.fastjson.JSON.parseArray(list, GameIndexDetailBean::class.java)
            for (liveBean in liveBeans) {
                // A live entry matches a stored bean on company_id and type, with its cover
                // compared to game_count. Entries with no match are skipped.
                val target = data?.firstOrNull {
                    it.company_id == liveBean.company_id &&
                            it.type == liveBean.type &&
                            liveBean.cover == it.game_count
                } ?: continue
                target.now_score = liveBean.score
                target.now_small_score = liveBean.small_score
                target.now_handicap = liveBean.handicap
                // The bean was edited in place, so only a row that is currently listed needs a
                // redraw.
                if (_list.contains(target)) {
                    adapter.notifyItemChanged(_list.indexOf(target))
                }
            }
        } catch (_: Exception) {
        }
    }

    fun setQueryParams(gameType: String?, tournamentId: String?) {
        this.tournamentId = tournamentId
        this.gameType = gameType
    }

    /**
     * Rebuilds _list from data for the current tab and then shows the empty view when no row
     * matched.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshList() {
        _list.clear()
        adapter.notifyDataSetChanged()
        val d = data
        if (d != null) {
            _list.addAll(d.filter {
                when (oddIndex) {
                    // Tabs 0 and 1 take whole-match rows (game_count 0) of types "101" and "102".
                    // Tab n takes type "1001" rows of round n - 1.
                    0 -> it.game_count == 0 && it.type == "101"
                    1 -> it.game_count == 0 && it.type == "102"
                    else -> it.game_count == oddIndex - 1 && it.type == "1001"
                }
            })
        }
        adapter.notifyDataSetChanged()
        if (_list.isEmpty()) {
            findViewById<View>(ViewIds.emptyView).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.emptyView).visibility = View.GONE
        }
    }

    /**
     * The value is stored before the null check. A null therefore clears data, which disables
     * applyLiveScores, but leaves the shown rows and titles as they were.
     */
    fun setData(data: List<GameIndexDetailBean>?) {
        this.data = data
        if (data == null) return
        updateTitles()
        refreshList()
    }


    class OddAdapter(
        context: Context, private val owner: GameOddView,
        layoutId: Int, data: List<GameIndexDetailBean>
    ) : QuickAdapter<GameIndexDetailBean>(context, layoutId, data) {
        /**
         * Fills one odds row. Current values are colored by comparison with their initial values:
         * one color when higher, one when equal, one when lower.
         */
        @SuppressLint("SetTextI18n")
        override fun convert(
            helper: ViewHolderHelper?,
            item: GameIndexDetailBean
        ) {
            val scoreTv = helper?.getView<TextView>(ViewIds.tvNowScore)
            val scoreLostTv = helper?.getView<TextView>(ViewIds.tvNowSmallScore)
            // Rows alternate background by the Int tag on itemView, and a missing tag counts as 0.
            // Even tags get white.
            val tag = helper?.itemView?.tag as Int? ?: 0
            helper?.itemView?.setBackgroundColor(if (tag % 2 == 0) Color.WHITE else Color.parseColor("#F3F3F5"))
            helper?.getView<TextView>(ViewIds.tvCompanyName)?.text = item.company_name ?: item.company
            helper?.getView<TextView>(ViewIds.tvInitScore)?.text = item.init_score ?: ""
            helper?.getView<TextView>(ViewIds.tvInitSmallScore)?.text = item.init_small_score ?: ""
            scoreTv?.text = item.now_score ?: ""
            scoreLostTv?.text = item.now_small_score ?: ""
            if (owner.parseScore(item.now_score) > owner.parseScore(item.init_score)) {
                scoreTv?.setTextColor(Color.parseColor("#E84D5B"))
            } else if (owner.parseScore(item.now_score) == owner.parseScore(item.init_score)) {
                scoreTv?.setTextColor(Color.parseColor("#666666"))
            } else {
                scoreTv?.setTextColor(Color.parseColor("#31A741"))
            }
            // 让分
            if (owner.oddIndex == 1) {
                helper?.getView<TextView>(ViewIds.tvInitHandicap)?.text = item.init_handicap
                helper?.getView<TextView>(ViewIds.tvNowHandicap)?.text = item.now_handicap
            } else {
                helper?.getView<TextView>(ViewIds.tvInitHandicap)?.text = ""
                helper?.getView<TextView>(ViewIds.tvNowHandicap)?.text = ""
            }
            // 赔率
            if (owner.parseScore(item.now_small_score) > owner.parseScore(item.init_small_score)) {
                scoreLostTv?.setTextColor(Color.parseColor("#E84D5B"))
            } else if (owner.parseScore(item.now_small_score) == owner.parseScore(item.init_small_score)) {
                scoreLostTv?.setTextColor(Color.parseColor("#666666"))
            } else {
                scoreLostTv?.setTextColor(Color.parseColor("#31A741"))
            }
        }
    }
}
