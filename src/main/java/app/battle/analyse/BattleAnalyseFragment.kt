/*
 * Shows a head-to-head comparison of two teams in one tournament: it fetches an analysis response,
 * fills in logos, names and KDA text, builds GamePkBean comparison rows, and hands those rows and
 * the match list to three RecyclerView adapters. The tournament type string drives three places
 * together: applyTournamentVisibility picks header labels, loadBattleData picks the endpoint and
 * bindBattle picks the rows, so a new type must be handled in all three. Every view lookup goes
 * through findViewCached, whose map is emptied in onDestroyView. loadBattleData needs the view to
 * exist, because it casts multiple_layout without a null check; setTournament returns early for
 * that reason.
 */
package app.battle.analyse

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.entity.GameAnalyseBattleBaseBean
import com.ixnelin.moment.entity.GameAnalyseBattleBaseTeamBean
import com.ixnelin.moment.entity.GameAnalyseBattleBean
import com.ixnelin.moment.entity.GameAnalyseData
import com.ixnelin.moment.entity.GamePkBean
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import app.DrawableIds
import app.LayoutIds
import app.ViewIds
import com.ixnelin.moment.base.BaseFrag
import app.battle.analyse.adapter.BattleRankAdapter
import app.battle.analyse.adapter.BattleStatAdapter
import app.battle.analyse.adapter.BattleTeamAdapter
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.R
import com.ixnelin.moment.utils.ScreenUtils as DisplayUtil

/**
 * The tournament id and type are mutable state that the network callback reads again, so it can
 * tell whether an answer still matches the tournament on screen.
 */
class BattleAnalyseFragment : BaseFrag() {

    /**
     * Read from the arguments in initViews or set by setTournament, then placed in the request
     * query as it stands.
     */
    var tournamentId: String? = null
    /**
     * Compared as a string with "8" to "11". Any other value, null included, takes the else branch
     * for the endpoint and keeps the default header labels.
     */
    var tournamentType: String? = null

    /**
     * These stay null until initViews runs; bindBattle uses safe calls, so data bound before then
     * updates views but not lists.
     */
    var teamAdapter: BattleTeamAdapter? = null
    var rankAdapter: BattleRankAdapter? = null
    var statAdapter: BattleStatAdapter? = null
    /**
     * Maps view ids to views found in the current fragment view. Only non-null results are stored,
     * so an id that is not found is searched again on every call.
     */
    val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = LayoutIds.fragment_battle_analyse

    /**
     * Arguments are read first, because applyTournamentVisibility and the BattleStatAdapter
     * constructor both depend on tournamentType.
     */
    override fun initViews() {
        arguments?.let {
            tournamentId = it.getString("tournamentId")
            tournamentType = it.getString("tournamentType")
        }

        // 根据赛事类型配置指标显示
        applyTournamentVisibility()

        // 指标适配器
        teamAdapter = BattleTeamAdapter(requireContext(), null, true)
        (findViewCached(ViewIds.rv_battle_team) as RecyclerView).adapter = teamAdapter

        // rankAdapter and statAdapter later receive the same battleData.list, through setNewData
        // and setList respectively.
        rankAdapter = BattleRankAdapter(requireContext(), null)
        (findViewCached(ViewIds.rv_battle_rank) as RecyclerView).adapter = rankAdapter

        // 对战列表适配器（按赛事类型构造，缺省为 8）
        statAdapter = BattleStatAdapter(tournamentType?.toInt() ?: 8, requireContext(), null)
        (findViewCached(ViewIds.rv_battle_stat) as RecyclerView).adapter = statAdapter

        // 加载对战数据
        loadBattleData(0)
    }

    /** 根据 tournamentType 设置各项指标显隐 */
    fun applyTournamentVisibility() {
        // The layout's own state comes first, so a type switched to keeps nothing that the one
        // before hid or changed. Only "9", "10" and "11" change anything after that.
        listOf(ViewIds.tv_kda_title, ViewIds.tv_home_kda, ViewIds.tv_home_kda_detail, ViewIds.tv_away_kda_detail, ViewIds.tv_away_kda, ViewIds.tv_header_boss)
            .forEach { findViewCached(it)?.visibility = View.VISIBLE }
        (findViewCached(ViewIds.tv_header_first) as TextView?)?.setText(R.string.battle_header_first)
        (findViewCached(ViewIds.tv_header_boss) as TextView?)?.setText(R.string.battle_header_boss)
        (findViewCached(ViewIds.tv_header_last) as TextView?)?.apply { setText(R.string.battle_header_last); layoutParams.width = 0 }
        // Worked cases: "10" only hides the boss header. "11" hides all five KDA views and the
        // boss header, sets the first header to "R1/R16" and gives the last header a fixed 50dp
        // width. "9" only relabels the boss header.
        when (tournamentType) {
            "9" -> { // 王者
                (findViewCached(ViewIds.tv_header_boss) as TextView).text = "\u9996\u66b4\u541b/\u4e3b\u5bb0"
            }
            "10" -> { // DOTA
                (findViewCached(ViewIds.tv_header_boss) as TextView).visibility = View.GONE
            }
            "11" -> { // 反恐
                (findViewCached(ViewIds.tv_kda_title) as TextView).visibility = View.GONE
                (findViewCached(ViewIds.tv_home_kda) as TextView).visibility = View.GONE
                (findViewCached(ViewIds.tv_home_kda_detail) as TextView?)?.visibility = View.GONE
                (findViewCached(ViewIds.tv_away_kda_detail) as TextView?)?.visibility = View.GONE
                (findViewCached(ViewIds.tv_away_kda) as TextView?)?.visibility = View.GONE
                (findViewCached(ViewIds.tv_header_first) as TextView).text = "R1/R16"
                (findViewCached(ViewIds.tv_header_boss) as TextView).visibility = View.GONE
                (findViewCached(ViewIds.tv_header_last) as TextView).apply {
                    text = "\u5730\u56fe"
                    // The reset above sets this width back to 0, so leaving type "11" undoes the
                    // fixed width.
                    layoutParams.width = DisplayUtil.dp2px(requireContext(), 50f).toInt()
                }
            }
        }
    }

    /** 解析比率字符串，失败返回 0 */
    fun parseRatio(value: String?): Double {
        return try {
            value?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    /** 动态切换赛事 */
    fun setTournament(id: String?, type: String?) {
        // Both fields are stored before the view check, so the next load and its staleness
        // comparison see the new tournament even if the view is not ready yet.
        tournamentId = id
        tournamentType = type
        if (findViewCached(ViewIds.multiple_layout) == null) return // 视图未就绪则仅保存参数
        // Relabel the headers and retype the stat adapter before reloading, so the data that
        // arrives lands in a layout that already matches the type.
        applyTournamentVisibility()
        statAdapter?.setType(type)
        loadBattleData(0)
    }

    /** 加载对战数据，按赛事类型选择接口 */
    fun loadBattleData(page: Int) {
        (findViewCached(ViewIds.multiple_layout) as MultipleLayout).showLoading()
        // Uses the same type strings as applyTournamentVisibility. Null, "8" and any unlisted
        // value all request the lol_battles_analysis path.
        val apiPath = when (tournamentType) {
            "9" -> "kog_battles_analysis"     // 王者
            "10" -> "dota2_battles_analysis"  // DOTA
            "11" -> "csgo_battles_analysis"   // 反恐
            else -> "lol_battles_analysis"    // LOL
        }
        // The id and type are snapshotted at request time. If setTournament runs while this
        // request is in flight, the answer no longer matches the fields and is dropped, so only
        // the newer request fills the views.
        val id = tournamentId
        val type = tournamentType
        // type=2 and limit=10 are fixed in the query. onSuccess casts its data to the same
        // GameAnalyseData class passed here.
        OkClientHelper.get(requireActivity(), "$apiPath?tournament_id=$tournamentId&type=2&limit=10", GameAnalyseData::class.java, object : NetCallback {
            override fun onSuccess(data: Any?) {
                // An answer for a tournament switched away from meanwhile is dropped.
                if (id != tournamentId || type != tournamentType) return
                val bean = data as GameAnalyseData
                // Only code 200 binds data and shows content; any other code shows the error
                // state. bindBattle runs before showContent, so the content appears already
                // filled.
                if (bean.code == 200) {
                    bindBattle(bean.data)
                    (findViewCached(ViewIds.multiple_layout) as MultipleLayout?)?.showContent()
                } else {
                    (findViewCached(ViewIds.multiple_layout) as MultipleLayout?)?.showError()
                }
            }

            // The nullable cast means nothing happens if the view is already gone.
            override fun onError(data: Any?) {
                (findViewCached(ViewIds.multiple_layout) as MultipleLayout?)?.showError()
            }
        })
    }

    /**
     * Suppresses the lint warning for the concatenated KDA detail strings set below.
     */
    @SuppressLint("SetTextI18n")
    fun bindBattle(battleData: GameAnalyseBattleBean) {
        // 防御性检查：Fragment视图是否仍然存在
        if (findViewCached(ViewIds.multiple_layout) == null) return

        // 显示内容
        (findViewCached(ViewIds.nested_scroll_view) as NestedScrollView).visibility = View.VISIBLE

        // 安全处理：确保base不为null
        if (battleData.base == null) {
            // Missing base, home or away blocks are replaced in the passed bean itself, so every
            // later read is non-null. For example, a response with no away block shows an empty
            // name, a KDA of "0.0" and counts of 0 for that side.
            battleData.base = GameAnalyseBattleBaseBean()
        }
        if (battleData.base.home == null) {
            battleData.base.home = GameAnalyseBattleBaseTeamBean()
        }
        if (battleData.base.away == null) {
            battleData.base.away = GameAnalyseBattleBaseTeamBean()
        }

        // The same placeholder serves as the error drawable, so a null or failing logo URL still
        // shows the default team image. Glide.with(this) ties the request to this fragment's
        // lifecycle.
        Glide.with(this).load(battleData.base.home.team_logo)
            .apply(RequestOptions().placeholder(DrawableIds.ic_team_default).error(DrawableIds.ic_team_default))
            .into(findViewCached(ViewIds.iv_home_logo) as ImageView)

        Glide.with(this).load(battleData.base.away.team_logo)
            .apply(RequestOptions().placeholder(DrawableIds.ic_team_default).error(DrawableIds.ic_team_default))
            .into(findViewCached(ViewIds.iv_away_logo) as ImageView)

        (findViewCached(ViewIds.tv_home_name) as TextView).text = battleData.base.home.team_name ?: ""
        (findViewCached(ViewIds.tv_away_name) as TextView).text = battleData.base.away.team_name ?: ""

        // A second pair of image views gets the same two logos.
        Glide.with(this).load(battleData.base.home.team_logo)
            .apply(RequestOptions().placeholder(DrawableIds.ic_team_default).error(DrawableIds.ic_team_default))
            .into(findViewCached(ViewIds.iv_home_team_logo) as ImageView)

        Glide.with(this).load(battleData.base.away.team_logo)
            .apply(RequestOptions().placeholder(DrawableIds.ic_team_default).error(DrawableIds.ic_team_default))
            .into(findViewCached(ViewIds.iv_away_team_logo) as ImageView)

        (findViewCached(ViewIds.tv_home_team_name) as TextView?)?.text = battleData.base.home.team_name ?: ""
        (findViewCached(ViewIds.tv_away_team_name) as TextView?)?.text = battleData.base.away.team_name ?: ""

        // 反恐类赛事不显示 KDA
        if (tournamentType != "11") {
            (findViewCached(ViewIds.tv_home_kda) as TextView?)?.text = battleData.base.home.kda ?: "0.0"
            (findViewCached(ViewIds.tv_home_kda_detail) as TextView?)?.text =
                "${battleData.base.home.kill_count ?: 0}/${battleData.base.home.death_count ?: 0}/${battleData.base.home.assist_count ?: 0}"
            (findViewCached(ViewIds.tv_away_kda) as TextView?)?.text = battleData.base.away.kda ?: "0.0"
            (findViewCached(ViewIds.tv_away_kda_detail) as TextView?)?.text =
                "${battleData.base.away.kill_count ?: 0}/${battleData.base.away.death_count ?: 0}/${battleData.base.away.assist_count ?: 0}"
        }

        // 对比指标列表
        val pkList = mutableListOf<GamePkBean>()

        // Only the first row carries win and loss count labels. For success_count 7 and fail_count
        // 3, the home labels start with "7" and "3", each followed by its fixed suffix.
        val bean0 = GamePkBean()
        bean0.name = "\u6218\u7ee9"
        bean0.homeValue = parseRatio(battleData.base.home.success_ratio)
        bean0.awayValue = parseRatio(battleData.base.away.success_ratio)
        bean0.homeStandbyName = "${battleData.base.home.success_count}\u80dc"
        bean0.homeStandbyNameLose = "${battleData.base.home.fail_count}\u8d1f"
        bean0.awayStandbyName = "${battleData.base.away.success_count}\u80dc"
        bean0.awayStandbyNameLose = "${battleData.base.away.fail_count}\u8d1f"
        pkList.add(bean0)

        // Reads the same success_ratio fields as the first row, but without count labels.
        val bean1 = GamePkBean()
        bean1.name = "\u80dc\u7387"
        bean1.homeValue = parseRatio(battleData.base.home.success_ratio)
        bean1.awayValue = parseRatio(battleData.base.away.success_ratio)
        pkList.add(bean1)

        // Row counts follow from the branches below: type "8" or null gives 2+4+2 = 8 rows, "9"
        // gives 8, "10" gives 2+4+3 = 9, "11" gives 2+5 = 7, and an unlisted type such as "7"
        // gives 6.
        if (tournamentType != "11") {
            val bean2 = GamePkBean()
            bean2.name = "\u4e00\u8840\u7387"
            bean2.homeValue = parseRatio(battleData.base.home.first_blood_ratio)
            bean2.awayValue = parseRatio(battleData.base.away.first_blood_ratio)
            pkList.add(bean2)

            val bean3 = GamePkBean()
            bean3.name = "\u4e00\u5854\u7387"
            bean3.homeValue = parseRatio(battleData.base.home.first_tower_ratio)
            bean3.awayValue = parseRatio(battleData.base.away.first_tower_ratio)
            pkList.add(bean3)

            val bean7 = GamePkBean()
            bean7.name = "\u4e94\u6740\u7387"
            bean7.homeValue = parseRatio(battleData.base.home.five_kills_ratio)
            bean7.awayValue = parseRatio(battleData.base.away.five_kills_ratio)
            pkList.add(bean7)

            val bean8 = GamePkBean()
            bean8.name = "\u5341\u6740\u7387"
            bean8.homeValue = parseRatio(battleData.base.home.ten_kills_ratio)
            bean8.awayValue = parseRatio(battleData.base.away.ten_kills_ratio)
            pkList.add(bean8)
        } else {
            val bean5 = GamePkBean()
            bean5.name = "R1\u624b\u67aa\u80dc"
            bean5.homeValue = parseRatio(battleData.base.home.one_pistol_ratio)
            bean5.awayValue = parseRatio(battleData.base.away.one_pistol_ratio)
            pkList.add(bean5)

            val bean6 = GamePkBean()
            bean6.name = "R16\u624b\u67aa\u80dc"
            bean6.homeValue = parseRatio(battleData.base.home.sixteen_pistol_ratio)
            bean6.awayValue = parseRatio(battleData.base.away.sixteen_pistol_ratio)
            pkList.add(bean6)

            // Reads the same five_kills_ratio and ten_kills_ratio fields as the other branch, but
            // under different labels.
            val bean7 = GamePkBean()
            bean7.name = "\u5148\u80dc\u4e94\u5c40"
            bean7.homeValue = parseRatio(battleData.base.home.five_kills_ratio)
            bean7.awayValue = parseRatio(battleData.base.away.five_kills_ratio)
            pkList.add(bean7)

            val bean8 = GamePkBean()
            bean8.name = "\u5148\u80dc\u5341\u5c40"
            bean8.homeValue = parseRatio(battleData.base.home.ten_kills_ratio)
            bean8.awayValue = parseRatio(battleData.base.away.ten_kills_ratio)
            pkList.add(bean8)

            val bean9 = GamePkBean()
            bean9.name = "\u56de\u5408\u6570>26.5"
            bean9.homeValue = parseRatio(battleData.base.home.is_twentysix_ratio)
            bean9.awayValue = parseRatio(battleData.base.away.is_twentysix_ratio)
            pkList.add(bean9)
        }

        // LOL adds these rows: "8", or no type, which loads LOL too.
        if (tournamentType == "8" || tournamentType == null) {
            val bean4 = GamePkBean()
            bean4.name = "\u9996\u5c0f\u9f99\u7387"
            bean4.homeValue = parseRatio(battleData.base.home.first_small_dragon_ratio)
            bean4.awayValue = parseRatio(battleData.base.away.first_small_dragon_ratio)
            pkList.add(bean4)

            val bean5 = GamePkBean()
            bean5.name = "\u9996\u5927\u9f99\u7387"
            bean5.homeValue = parseRatio(battleData.base.home.first_big_dragon_ratio)
            bean5.awayValue = parseRatio(battleData.base.away.first_big_dragon_ratio)
            pkList.add(bean5)
        } else if (tournamentType == "9") {
            val bean6 = GamePkBean()
            bean6.name = "\u9996\u4e3b\u5bb0\u7387"
            bean6.homeValue = parseRatio(battleData.base.home.first_dominates_ratio)
            bean6.awayValue = parseRatio(battleData.base.away.first_dominates_ratio)
            pkList.add(bean6)

            val bean7 = GamePkBean()
            bean7.name = "\u9996\u66b4\u541b\u7387"
            bean7.homeValue = parseRatio(battleData.base.home.first_tyrants_ratio)
            bean7.awayValue = parseRatio(battleData.base.away.first_tyrants_ratio)
            pkList.add(bean7)
        } else if (tournamentType == "10") {
            val bean8 = GamePkBean()
            bean8.name = "\u5206\u5747\u8865\u5200"
            bean8.homeValue = parseRatio(battleData.base.home.last_hits_average)
            bean8.awayValue = parseRatio(battleData.base.away.last_hits_average)
            pkList.add(bean8)

            val bean9 = GamePkBean()
            bean9.name = "\u5206\u5747\u7ecf\u6d4e"
            bean9.homeValue = parseRatio(battleData.base.home.money_average)
            bean9.awayValue = parseRatio(battleData.base.away.money_average)
            pkList.add(bean9)

            val bean10 = GamePkBean()
            bean10.name = "\u573a\u5747\u65f6\u957f>38'00"
            bean10.homeValue = parseRatio(battleData.base.home.is_thirtyeight_ratio)
            bean10.awayValue = parseRatio(battleData.base.away.is_thirtyeight_ratio)
            pkList.add(bean10)
        }

        // The adapters receive new lists only after every row has been added, so each bind
        // replaces their whole contents.
        teamAdapter?.setList(pkList)
        statAdapter?.setList(battleData.list)
        rankAdapter?.setNewData(battleData.list)
    }

    companion object {
        /**
         * Exposed as a static method for Java callers. It calls bindBattle directly, so it skips
         * the staleness and code 200 checks in loadBattleData and leaves the MultipleLayout state
         * unchanged.
         */
        @JvmStatic
        fun dispatchBattle(fragment: BattleAnalyseFragment, data: GameAnalyseBattleBean) {
            fragment.bindBattle(data)
        }
    }

    /**
     * Nothing runs here; initViews starts the first load itself.
     */
    override fun initData() {}

    override fun initListener() {}

    /** 查找视图并缓存结果 */
    fun findViewCached(id: Int): View? {
        // A cache hit returns without a lookup. On a miss, the view is searched and stored only if
        // found, so when the fragment has no view the result is null and nothing is cached.
        var v = viewCache[id]
        if (v == null) {
            view?.findViewById<View>(id)?.also {
                v = it
                viewCache[id] = it
            }
        }
        return v
    }

    /**
     * Emptying the map makes the next lookups search the new view instead of returning views from
     * a destroyed one.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView, so views cached earlier are no longer returned once this
        // view is gone.
        clearViewCache()
    }
}
