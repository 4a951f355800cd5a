/*
 * Feeds an ExpandableListView from date groups, each holding its match rows. Recycled group and
 * row views get all their text reset on each bind. The state label is chosen by tournament_type,
 * and a row click starts MatchActivity with the match's type and id.
 */
package com.ixnelin.moment.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.live.LiveListData.LiveBean
import com.ixnelin.moment.entity.live.LiveListData.LiveMatchEntity
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.util.MatchStateUtils
import com.ixnelin.moment.utils.TimeUtils
import org.jetbrains.anko.startActivity

/** The schedule: one group per date, one row per match; a row opens the match screen. */
class MatchListAdapter(private val context: Context, private val data: ArrayList<LiveMatchEntity>) : BaseExpandableListAdapter() {
    override fun getGroupCount() = data.size
    /**
     * A group whose list is null counts as empty, so it shows a count of 0 and no rows.
     */
    override fun getChildrenCount(groupPosition: Int) = data[groupPosition].list?.size ?: 0
    override fun getGroup(groupPosition: Int): LiveMatchEntity = data[groupPosition]
    override fun getChild(groupPosition: Int, childPosition: Int): LiveBean = data[groupPosition].list[childPosition]
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()
    /**
     * Ids are only positions and change when the data changes, which is why hasStableIds returns
     * false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()
    override fun hasStableIds() = false
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_match_group, parent, false)
        val group = getGroup(groupPosition)
        // A group with 3 matches shows its date followed by "  (3)".
        v.findViewById<TextView>(R.id.tv_group_date).text = "${group.date}  (${getChildrenCount(groupPosition)})"
        return v
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_match_child, parent, false)
        val b = getChild(groupPosition, childPosition)
        v.findViewById<TextView>(R.id.tv_match_league).text = b.league_name
        v.findViewById<TextView>(R.id.tv_match_time).text = TimeUtils.formatTime(b.match_time_int)
        v.findViewById<TextView>(R.id.tv_match_home).text = b.home_name_zh
        v.findViewById<TextView>(R.id.tv_match_away).text = b.away_name_zh
        // State 0 shows "VS" instead of a score; any other state shows home:away, e.g. 2:1.
        v.findViewById<TextView>(R.id.tv_match_score).text = if (b.state == 0) "VS" else "${b.home_score}:${b.away_score}"
        // Types "1" and "2" use two different MatchStateUtils lookups for the same state code.
        v.findViewById<TextView>(R.id.tv_match_state).text = when (b.tournament_type) {
            "1" -> MatchStateUtils.getStateText(b.state)
            "2" -> MatchStateUtils.stateText(b.state)
            // E-sports have no halves or quarters: only the words every sport shares (not started, finished).
            else -> if (b.state == 0 || b.state == -1) MatchStateUtils.getStateText(b.state) else ""
        }
        // The listener is set again on every bind, replacing the one from the recycled view, so a
        // click opens the match now bound to the row.
        v.setOnClickListener { context.startActivity<MatchActivity>("type" to b.tournament_type, "id" to b.tournament_id) }
        return v
    }
}
