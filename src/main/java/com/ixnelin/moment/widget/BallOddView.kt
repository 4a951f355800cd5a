/*
 * Shows the odds that several companies offer for one match, in a list with three tabs, and keeps
 * summary rows for the eu odds. setData stores an OddsData, recomputes the max, min and average
 * summaries from its eu list with parseOdds, and fills the shared row list for the selected tab.
 * Tab clicks rebuild that list from the stored data through reloadList. onOddsChanged merges
 * pushed rows into the stored lists in place and records a change status that the adapter shows as
 * red, green or grey text, then recomputes the summaries. The adapter and header read the stored
 * tournament type each time they bind.
 */
package com.ixnelin.moment.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.entity.BallOddSData
import com.ixnelin.moment.entity.OddsData
import com.ixnelin.moment.event.OddsChangedEvent
import com.ixnelin.moment.module.live.OddDetailsActivity
import org.jetbrains.anko.startActivity
import java.math.BigDecimal

/**
 * Holds the row list, the selected tab and the three summary objects; the nested adapter reads
 * tournamentType and oddType straight from this view at every bind.
 */
class BallOddView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(
    context,
    attrs,
) {
    /** 数据 */
    private var oddsData: OddsData? = null
    /**
     * The same instance is handed to the adapter, so it is always cleared and refilled, never
     * replaced. addAll copies references, so in-place edits to the stored OddsData rows also show
     * here.
     */
    private val list: ArrayList<BallOddSData> by lazy { ArrayList() }

    /** 赛事id */
    private var tournamentId: String? = null

    /** 赛种 */
    private var tournamentType: String? = null
    /**
     * 1 is asia, 2 is eu, 3 is bs. reloadList treats any value other than 1 or 2 as bs, while
     * setData treats any value other than 2 or 3 as asia.
     */
    private var oddType = 1
    /**
     * These three objects are changed in place on every parse, and made anew only when a parse
     * finds no eu odds. Their previous d, e and f values therefore carry into the next change
     * comparison.
     */
    private var maxOddData: BallOddSData
    private var minOddData: BallOddSData
    private var averageOddData: BallOddSData


    /**
     * Assigned in init before any listener or public method can use it.
     */
    private lateinit var adapter: OddAdapter
    private lateinit var headerView: View

    /**
     * Binds one company row: a, b, c go to tv_v1, tv_v2, tv_v3 and f, d, e to tv_w1, tv_w2, tv_w4,
     * with d, e, f coloured by their change status.
     */
    class OddAdapter(
        context: Context,
        private val view: BallOddView,
        layoutId: Int,
        list: ArrayList<BallOddSData>,
        headerView: View,
    ) : QuickAdapter<BallOddSData>(
        context,
        layoutId,
        list,
        headerView,
    ) {
        override fun convert(helper: ViewHolderHelper, item: BallOddSData) {
            helper.getView<TextView>(R.id.tv_companyName).text = item.company_name
            when (view.tournamentType == "2") {
                true -> {
                    helper.getView<TextView>(R.id.tv_v1).text = item.a
                    helper.getView<TextView>(R.id.tv_v3).text = item.c
                    helper.getView<TextView>(R.id.tv_w1).text = item.f
                    helper.getView<TextView>(R.id.tv_w2).text = item.d
                }

                false -> {
                    helper.getView<TextView>(R.id.tv_v1).text = item.a
                    helper.getView<TextView>(R.id.tv_v3).text = item.c
                    helper.getView<TextView>(R.id.tv_w2).text = item.d
                    helper.getView<TextView>(R.id.tv_w1).text = item.f
                }
            }
            helper.getView<TextView>(R.id.tv_v2).text = item.b
            helper.getView<TextView>(R.id.tv_w4).text = item.e
            helper.getView<TextView>(R.id.tv_w4).setTextColor(
                when {
                    // A positive status (the value rose, as compareOdds reports it) is red, a
                    // negative one green, zero grey. The colour is set on every bind so that a
                    // recycled row never keeps an earlier colour.
                    item.changeStatusE > 0 -> Color.parseColor("#E34D59")
                    item.changeStatusE < 0 -> Color.parseColor("#00A870")
                    else -> Color.parseColor("#666666")
                }
            )
            helper.getView<TextView>(R.id.tv_w1).setTextColor(
                when {
                    item.changeStatusF > 0 -> Color.parseColor("#E34D59")
                    item.changeStatusF < 0 -> Color.parseColor("#00A870")
                    else -> Color.parseColor("#666666")
                }
            )
            helper.getView<TextView>(R.id.tv_w2).setTextColor(
                when {
                    item.changeStatusD > 0 -> Color.parseColor("#E34D59")
                    item.changeStatusD < 0 -> Color.parseColor("#00A870")
                    else -> Color.parseColor("#666666")
                }
            )
            /**
             * 当赛种为 2 且 当前盘口为欧指 时 清空 a、d 数据
             */
            if (view.oddType == 2 && view.tournamentType == "2") {
                helper.getView<TextView>(R.id.tv_v1).text = ""
                helper.getView<TextView>(R.id.tv_w2).text = ""
            } else {
                // This branch puts a and d back, because a recycled holder may have been blanked
                // for another tab.
                helper.getView<TextView>(R.id.tv_v1).text = item.a
                helper.getView<TextView>(R.id.tv_w2).text = item.d
            }
        }

    }

    init {
        // Inflates the tab bar, list and empty view into this layout; tv_asia starts selected to
        // match oddType 1.
        LayoutInflater.from(context).inflate(R.layout.layout_ball_odd, this)
        findViewById<TextView>(R.id.tv_asia).isSelected = true

        // The RecyclerView is passed only for layout params; the adapter attaches the header, not
        // the inflater.
        headerView = LayoutInflater.from(context).inflate(
            R.layout.header_ball_odd,
            findViewById<RecyclerView>(R.id.recyclerView),
            false
        )

        adapter = OddAdapter(
            context,
            this,
            R.layout.item_ball_odd_view,
            list,
            headerView,
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<TextView>(R.id.tv_asia).setOnClickListener {
            // Re-clicking the current tab does nothing, so the list is not rebuilt.
            if (it.isSelected) return@setOnClickListener
            oddType = 1
            reloadList()
            // Must follow reloadList, which clears the selected flag of all three tabs first.
            it.isSelected = true
            // asia shows view_line, bs shows ll_line, and eu hides both.
            findViewById<View>(R.id.ll_line).visibility = View.GONE
            findViewById<View>(R.id.view_line).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_eu).setOnClickListener {
            if (it.isSelected) return@setOnClickListener
            oddType = 2
            reloadList()
            it.isSelected = true
            findViewById<View>(R.id.ll_line).visibility = View.GONE
            findViewById<View>(R.id.view_line).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_bs).setOnClickListener {
            if (it.isSelected) return@setOnClickListener
            oddType = 3
            reloadList()
            it.isSelected = true
            findViewById<View>(R.id.ll_line).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line).visibility = View.GONE
        }
        // Opens the detail screen for the tapped company, passing the tournament and odds type
        // kept on this view.
        adapter.setOnItemClickListener { _, position ->
            context.startActivity<OddDetailsActivity>(
                "tournamentId" to tournamentId,
                "companyId" to list[position].company_id,
                "oddsType" to list[position].type,
                "tournamentType" to tournamentType
            )
        }
        // Kotlin requires these fields to be assigned before the constructor finishes; they start
        // empty until the first parse.
        maxOddData = BallOddSData()
        minOddData = BallOddSData()
        averageOddData = BallOddSData()
    }

    /**
     * 设置赛事数据
     * @param tournamentType
     * @param tournamentId
     */
    fun setTournament(
        tournamentType: String?,
        tournamentId: String?,
    ) {
        // Rows that are already bound keep their old layout until the next refresh.
        this.tournamentType = tournamentType
        this.tournamentId = tournamentId
        // Only type "2" relabels the tabs; other types keep the labels from the layout.
        if (tournamentType == "2") {
            findViewById<TextView>(R.id.tv_asia).text = "让球"
            findViewById<TextView>(R.id.tv_eu).text = "欧指"
            findViewById<TextView>(R.id.tv_bs).text = "大小"
        }

    }

    /** 重新加载数据 */
    @SuppressLint("NotifyDataSetChanged")
    private fun reloadList() {
        findViewById<TextView>(R.id.tv_asia).isSelected = false
        findViewById<TextView>(R.id.tv_eu).isSelected = false
        findViewById<TextView>(R.id.tv_bs).isSelected = false
        // Notifies once while empty, then again after the refill below.
        list.clear()
        adapter.notifyDataSetChanged()
        // The max, min and average summary rows belong only to the eu tab.
        if (oddType == 2) {
            headerView.findViewById<ItemOddHeadView>(R.id.item_max).visibility = View.VISIBLE
            headerView.findViewById<ItemOddHeadView>(R.id.item_min).visibility = View.VISIBLE
            headerView.findViewById<ItemOddHeadView>(R.id.item_average).visibility = View.VISIBLE
        } else {
            headerView.findViewById<ItemOddHeadView>(R.id.item_max).visibility = View.GONE
            headerView.findViewById<ItemOddHeadView>(R.id.item_min).visibility = View.GONE
            headerView.findViewById<ItemOddHeadView>(R.id.item_average).visibility = View.GONE
        }
        when (oddType) {
            // Before setData, oddsData is null, so the list stays empty and the empty view is
            // shown.
            1 -> list.addAll(oddsData?.data?.asia ?: ArrayList())
            2 -> list.addAll(oddsData?.data?.eu ?: ArrayList())
            else -> list.addAll(oddsData?.data?.bs ?: ArrayList())
        }
        if (list.isEmpty()) {
            findViewById<View>(R.id.emptyOddData).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.emptyOddData).visibility = View.GONE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 设置盘口数据
     * @param oddData
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(oddData: OddsData) {
        // Kept so that tab switches and pushed updates can read and change it later.
        oddsData = oddData
        list.clear()
        adapter.notifyDataSetChanged()
        // Must run before the header rows receive maxOddData, minOddData and averageOddData below.
        parseOdds(oddData)
        // The rows of the tab that is selected, as reloadList gives them.
        list.addAll(when (oddType) { 2 -> oddData.data.eu; 3 -> oddData.data.bs; else -> oddData.data.asia } ?: ArrayList())
        adapter.notifyDataSetChanged()
        headerView.findViewById<ItemOddHeadView>(R.id.item_max).setOddData(maxOddData, tournamentType)
        headerView.findViewById<ItemOddHeadView>(R.id.item_min).setOddData(minOddData, tournamentType)
        headerView.findViewById<ItemOddHeadView>(R.id.item_average)
            .setOddData(averageOddData, tournamentType)
        if (list.isEmpty()) {
            findViewById<View>(R.id.emptyOddData).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.emptyOddData).visibility = View.GONE
        }
        // The container and header are shown only once data has arrived.
        findViewById<ConstraintLayout>(R.id.mainContainer).visibility = View.VISIBLE
        headerView.visibility = View.VISIBLE
    }

    /** 解析赔率数据 */
    private fun parseOdds(oddData: OddsData) {
        try {
            //maxOddData
            val eu = oddData.data.eu
            // The summaries come from eu alone, whatever tab is selected.
            if (eu.isNullOrEmpty()) {
                // No eu odds: the summary rows show nothing rather than an earlier parse's values.
                maxOddData = BallOddSData()
                minOddData = BallOddSData()
                averageOddData = BallOddSData()
                return
            }
            // For a, b and c, max and min keep the company's raw string. The average is rounded
            // half-up to two places, and the Double to String step drops trailing zeros: an
            // average of 1.875 becomes "1.88", and 2.50 becomes "2.5".
            computeExtremes(
                list = eu,
                selector = { it.a },
                onMax = {
                    maxOddData.a = it
                },
                onMin = {
                    minOddData.a = it
                },
                onAverage = {
                    averageOddData.a =
                        BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toDouble().toString()
                }
            )
            computeExtremes(
                list = eu,
                selector = { it.b },
                onMax = {
                    maxOddData.b = it
                },
                onMin = {
                    minOddData.b = it
                },
                onAverage = {
                    averageOddData.b =
                        BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toDouble().toString()
                }
            )
            computeExtremes(
                list = eu,
                selector = { it.c },
                onMax = {
                    maxOddData.c = it
                },
                onMin = {
                    minOddData.c = it
                },
                onAverage = {
                    averageOddData.c =
                        BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toDouble().toString()
                }
            )
            computeExtremes(
                list = eu,
                selector = { it.d },
                onMax = {
                    if (maxOddData.d != null) {
                        // Compares the new maximum d with the a just stored on the same object,
                        // not with the old d. The check is skipped while d is still null, which
                        // happens on the first parse after the objects are made anew.
                        maxOddData.changeStatusD = compareOdds(it, maxOddData.a)
                    }
                    maxOddData.d = it
                },
                onMin = {
                    if (minOddData.d != null) {
                        minOddData.changeStatusD = compareOdds(it, minOddData.a)
                    }
                    minOddData.d = it
                },
                onAverage = {
                    if (averageOddData.d != null) {
                        // Passes the unrounded average as its Double string, while
                        // averageOddData.a holds the rounded value.
                        averageOddData.changeStatusD =
                            compareOdds(it.toString(), averageOddData.a)
                    }
                    averageOddData.d =
                        BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toDouble().toString()
                }
            )
            computeExtremes(
                list = eu,
                selector = { it.e },
                onMax = {
                    if (maxOddData.e != null) {
                        // e is compared against b, in the same way that d is compared against a.
                        maxOddData.changeStatusE = compareOdds(it, maxOddData.b)
                    }
                    maxOddData.e = it
                },
                onMin = {
                    if (minOddData.e != null) {
                        minOddData.changeStatusE = compareOdds(it, minOddData.b)
                    }
                    minOddData.e = it
                },
                onAverage = {
                    if (averageOddData.e != null) {
                        averageOddData.changeStatusE =
                            compareOdds(it.toString(), averageOddData.b)
                    }
                    averageOddData.e =
                        BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toDouble().toString()
                }
            )
            computeExtremes(
                list = eu,
                selector = { it.f },
                onMax = {
                    if (maxOddData.f != null) {
                        // f is compared against c on the same object.
                        maxOddData.changeStatusF = compareOdds(it, maxOddData.c)
                    }
                    maxOddData.f = it
                },
                onMin = {
                    if (minOddData.f != null) {
                        minOddData.changeStatusF = compareOdds(it, minOddData.c)
                    }
                    minOddData.f = it
                },
                onAverage = {
                    if (averageOddData.f != null) {
                        averageOddData.changeStatusF =
                            compareOdds(it.toString(), averageOddData.c)
                    }
                    averageOddData.f =
                        BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toDouble().toString()
                }
            )
        } catch (e: Exception) {
        }
    }

    /** 计算最大值、最小值、平均值 */
    private fun computeExtremes(
        list: List<BallOddSData>,
        selector: (BallOddSData) -> String?,
        onMax: (String) -> Unit,
        onMin: (String) -> Unit,
        onAverage: (Double) -> Unit
    ) {
        // One raw string per company, in list order, nulls included.
        val values = list.map(selector)

        // 无法解析时按 0 处理
        fun String?.toDoubleOrZero(): Double = try {
            // Null and unparsable text such as "封" both count as 0.0, so they can pull the average
            // down.
            this?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }

        // 最大值
        values.maxByOrNull { it.toDoubleOrZero() }?.let(onMax)

        // 最小值 (忽略空、封盘)
        values.filter { !TextUtils.isEmpty(it) && it != "封" }
            .minByOrNull { it.toDoubleOrZero() }?.let(onMin)

        // 平均值
        val average = values.map { it.toDoubleOrZero() }.average()
        // Example: values "1.8", "封", null, "2.1" give max "2.1", min "1.8" and average (1.8 + 0 +
        // 0 + 2.1) / 4 = 0.975. The list is never empty here, because parseOdds returns early on
        // empty eu.
        onAverage(average)
    }


    /** 计算数据变化，按数字对比，无法解析时按字符串对比 */
    private fun compareOdds(
        firstVal: String,
        secondVal: String,
    ) = try {
        // Double.compareTo gives -1, 0 or 1. Example: "1.95" against "1.90" gives 1, which shows
        // red.
        firstVal.toDouble().compareTo(secondVal.toDouble())
    } catch (e: Exception) {
        // If either value fails to parse, the strings are compared lexicographically; only the
        // sign is used.
        firstVal.compareTo(secondVal)
    }

    /** 接收赔率推送数据 */
    @SuppressLint("NotifyDataSetChanged")
    fun onOddsChanged(message: OddsChangedEvent) {
        try {
            // A push that has no data is ignored.
            val data = message.data ?: return
            // Nothing is merged until setData has stored data, so pushes that arrive earlier are
            // dropped.
            oddsData?.data?.let { oddData ->
                data.eu?.let { mergeOdds(newPanKou = it, currentPanKou = oddData.eu) }
                // Each list takes at most one pushed row, matched by company.
                data.bs?.let { mergeOdds(newPanKou = it, currentPanKou = oddData.bs) }
                data.asia?.let { mergeOdds(newPanKou = it, currentPanKou = oddData.asia) }
                // The visible rows are the same objects that were merged, so a refresh is enough
                // without refilling the list.
                adapter.notifyDataSetChanged()
                oddsData?.let {
                    //重新解析赔率数据
                    parseOdds(it)
                    // The summaries are recomputed on every push, but the header is told only
                    // while the eu tab shows.
                    if (oddType == 2) {
                        headerView.findViewById<ItemOddHeadView>(R.id.item_max)
                            .setOddData(maxOddData, tournamentType)
                        headerView.findViewById<ItemOddHeadView>(R.id.item_min)
                            .setOddData(minOddData, tournamentType)
                        headerView.findViewById<ItemOddHeadView>(R.id.item_average)
                            .setOddData(averageOddData, tournamentType)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /** 合并盘口数据 */
    private fun mergeOdds(
        newPanKou: BallOddSData,
        currentPanKou: List<BallOddSData>?,
    ) {
        //找出当前赔率表中对应公司的位置
        val currentPankouItem =
            currentPanKou?.firstOrNull { it.company_id == newPanKou.company_id } ?: return
        //更新 D 的赔率
        when (newPanKou.d) {
            //封盘不处理
            "封" -> Unit
            //赔率不一样 更新赔率 添加盘口更改样式
            else -> {
                // A new d equal to a leaves the earlier change status as it was. Example: a "1.90"
                // and a pushed d "1.95" give status 1, which shows red.
                if (newPanKou.d != currentPankouItem.a) {
                    currentPankouItem.changeStatusD =
                        compareOdds(newPanKou.d, currentPankouItem.a)
                }
                // A "封" push skips this step, so the last open d stays visible.
                currentPankouItem.d = newPanKou.d
            }
        }
        //赔率不一样 更新赔率 添加盘口更改样式
        if (!newPanKou.e.isNullOrEmpty() && newPanKou.e != currentPankouItem.e) {
            //原盘口 和新盘口赔率对比
            currentPankouItem.changeStatusE =
                compareOdds(newPanKou.e, currentPankouItem.b)
        }
        //更新当前赔率表盘口数据
        currentPankouItem.e = newPanKou.e
        //赔率不一样 更新赔率 添加盘口更改样式
        if (!newPanKou.f.isNullOrEmpty() && newPanKou.f != currentPankouItem.f) {
            //原盘口 和新盘口赔率对比
            currentPankouItem.changeStatusF = compareOdds(newPanKou.f, currentPankouItem.c)
        }
        //更新当前赔率表盘口数据
        currentPankouItem.f = newPanKou.f


    }

}
