/*
 * Every row uses item_match_collection. After the usual bind, each row whose item is a BallEntity
 * gets its league, time, teams, score and state filled here, so a subclass's convert only adds
 * what differs. The item is found through the itemView tag that BaseQuickAdapter sets to the data
 * index while binding.
 */
package com.ixnelin.moment.base.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.score.BallEntity;
import com.ixnelin.moment.module.match.MatchSettingsKt;
import com.ixnelin.moment.util.MatchStateUtils;
import com.ixnelin.moment.utils.TimeUtils;

import java.util.List;

/** A QuickAdapter on the followed-match row (item_match_collection): a match row shows its match, convert adds the rest. */
public abstract class BaseAdapter<T> extends QuickAdapter<T> {
    public BaseAdapter(Context context, List<T> data) {
        super(context, R.layout.item_match_collection, data);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderHelper holder, int position) {
        super.onBindViewHolder(holder, position);
        // Header, empty and footer rows get no Integer tag from the base bind, so they skip the
        // match binding.
        Object tag = holder.itemView.getTag();
        if (tag instanceof Integer && mData.get((Integer) tag) instanceof BallEntity) bindMatch(holder, (BallEntity) mData.get((Integer) tag));
    }

    /** League, time, teams, score and state as the football (type 1) and basketball (type 2) rows show them. */
    private void bindMatch(ViewHolderHelper h, BallEntity b) {
        String lang = MatchSettingsKt.currentLanguage();
        int s = b.getState();
        h.getTextView(R.id.tv_match_league).setText(b.getLeagueName(lang));
        h.getTextView(R.id.tv_match_time).setText(TimeUtils.INSTANCE.formatMatchTime(b.getMatch_time_int()));
        h.getTextView(R.id.tv_match_home).setText(b.getHomeName(lang));
        h.getTextView(R.id.tv_match_away).setText(b.getAwayName(lang));
        // State 0 and states below -1 show "VS"; state -1 and positive states show home:away, e.g.
        // 2:1.
        h.getTextView(R.id.tv_match_score).setText(s == 0 || s < -1 ? "VS" : b.getHome_score() + ":" + b.getAway_score());
        // Type 2 appends surplus time and ' for states 1 to 49. Other types show on_time plus '
        // for states 1 and 3, with "中场" shown as 46'; any other state shows its state text.
        h.getTextView(R.id.tv_match_state).setText(b.getType() == 2
                ? MatchStateUtils.INSTANCE.stateText(s) + (s >= 1 && s <= 49 ? b.getSurplus_time() + "'" : "")
                : s == 1 || s == 3 ? ("中场".equals(b.getOn_time()) ? "46" : b.getOn_time()) + "'" : MatchStateUtils.INSTANCE.getStateText(s));
    }
}
