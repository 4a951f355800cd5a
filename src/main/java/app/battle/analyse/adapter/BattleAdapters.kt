/*
 * Three adapters share one three-column row layout (item_battle_row) and fill its left, middle and
 * right text from one record per row. BattleTeamAdapter sets a home value, a statistic name and an
 * away value side by side. BattleStatAdapter and BattleRankAdapter both show GameBattleRecord
 * lists: one as date, scoreline and league (or map count), the other as league, winner and a fixed
 * label. Each setter empties the adapter's backing list, refills it and redraws all rows, so the
 * list handed to the constructor is the one that changes.
 */
package app.battle.analyse.adapter

import android.content.Context
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.entity.GameBattleRecord
import com.ixnelin.moment.entity.GamePkBean
import com.ixnelin.moment.utils.TimeUtils

/* The three lists of the battle analysis tab. */

/** Home-versus-away comparison rows; [showPercent] prints the values as percentages. */
class BattleTeamAdapter(context: Context, list: MutableList<GamePkBean>?, private val showPercent: Boolean) :
    QuickAdapter<GamePkBean>(context, R.layout.item_battle_row, list ?: mutableListOf()) {

    fun setList(list: List<GamePkBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A non-null standby name replaces the number and is joined with the lose text; otherwise,
     * with showPercent, 0.456 becomes round(45.6) = "46%", and without it the Double prints as is,
     * e.g. "0.456".
     */
    private fun value(v: Double, standby: String?, lose: String?) =
        standby?.let { "$it$lose" } ?: if (showPercent) "${Math.round(v * 100)}%" else v.toString()

    override fun convert(holder: ViewHolderHelper, item: GamePkBean) {
        holder.getView<TextView>(R.id.tv_row_left).text = value(item.homeValue, item.homeStandbyName, item.homeStandbyNameLose)
        holder.getView<TextView>(R.id.tv_row_middle).text = item.name
        holder.getView<TextView>(R.id.tv_row_right).text = value(item.awayValue, item.awayStandbyName, item.awayStandbyNameLose)
    }
}

/** Recent battles by date; the layout of a game's rows follows its type (8 LoL, 9 KOG, 10 Dota 2, 11 CS:GO). */
class BattleStatAdapter(private var type: Int, context: Context, list: MutableList<GameBattleRecord>?) :
    QuickAdapter<GameBattleRecord>(context, R.layout.item_battle_row, list ?: mutableListOf()) {

    /**
     * A null or non-numeric type falls back to 8, and convert only checks for 11, which switches
     * the right column to the map count.
     */
    fun setType(type: String?) {
        this.type = type?.toIntOrNull() ?: 8
    }

    fun setList(list: List<GameBattleRecord>?) {
        data.clear()
        data.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    override fun convert(holder: ViewHolderHelper, item: GameBattleRecord) {
        // Keeps the first ten characters of the formatted time, so TimeUtils.format must return at
        // least ten characters or substring throws.
        holder.getView<TextView>(R.id.tv_row_left).text = TimeUtils.format(item.match_time_int).substring(0, 10)
        holder.getView<TextView>(R.id.tv_row_middle).text = "${item.home_name} ${item.home_score}:${item.away_score} ${item.away_name}"
        // For type 11 the right column is the sum of both scores followed by 图, e.g. 2:1 shows
        // "3图"; every other type shows the league name.
        holder.getView<TextView>(R.id.tv_row_right).text = if (type == 11) "${item.home_score + item.away_score}图" else item.league_name
    }
}

/** The same battles as results: the winner of each. */
class BattleRankAdapter(context: Context, list: MutableList<GameBattleRecord>?) :
    QuickAdapter<GameBattleRecord>(context, R.layout.item_battle_row, list ?: mutableListOf()) {

    fun setNewData(list: List<GameBattleRecord>?) {
        data.clear()
        data.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    override fun convert(holder: ViewHolderHelper, item: GameBattleRecord) {
        holder.getView<TextView>(R.id.tv_row_left).text = item.league_name
        // Equal scores take the first branch, so a draw names the home side.
        holder.getView<TextView>(R.id.tv_row_middle).text = if (item.home_score >= item.away_score) item.home_name else item.away_name
        holder.getView<TextView>(R.id.tv_row_right).text = "胜"
    }
}
