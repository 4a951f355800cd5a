/*
 * Shows a group notice message as a bubble with an icon, a type label and the content text, styled
 * for own or received notices. A tap opens GroupNoticeDetailsActivity with the whole MsgBean under
 * the key "data". A long press opens a menu whose only handled item is delete. Neither handler
 * checks an online flag, so both always act. Views come through findCachedView, which caches them
 * in viewCache.
 */
package com.ixnelin.moment.msgType;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.ext.MsgExtKt;
import com.ixnelin.moment.listener.ChatMsgListener;
import com.ixnelin.moment.module.chat.group.GroupNoticeDetailsActivity;
import com.ixnelin.moment.widget.chatPop.ChatPopWindow;
import com.ixnelin.moment.widget.chatPop.OnPopItemClickListener;
import com.ixnelin.moment.widget.chatPop.PopItem;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class MsgGroupNotice extends BaseTypeMsgView {
    /**
     * Lazy id-to-view cache filled by findCachedView and never cleared.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;

    /**
     * Delete casts context to ChatMsgListener, so the context must implement it for that action to
     * work.
     */
    public MsgGroupNotice(Context context, MsgBean msgBean) {
        super(context);
        this.msgBean = msgBean;
        // Own notices (orientation 1) get white text and ivNext3. Others get
        // dark grey text and ivNext2.
        if (msgBean.getOrientation() == 1) {
            ((LinearLayout) findCachedView(R.id.lyRoot)).setBackgroundResource(R.drawable.bg_chat_bubble_mine);
            ((ImageView) findCachedView(R.id.ivGroupIcon)).setImageResource(R.mipmap.icon_group_notice_self);
            ((TextView) findCachedView(R.id.tvContent)).setTextColor(Color.WHITE);
            ((TextView) findCachedView(R.id.tvType)).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.icon_group_notice_mine), null, null, null);
            ((TextView) findCachedView(R.id.tvType)).setTextColor(Color.WHITE);
            findCachedView(R.id.ivNext2).setVisibility(View.GONE);
            findCachedView(R.id.ivNext3).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findCachedView(R.id.tvType)).setTextColor(ContextCompat.getColor(context, R.color.notice_type_text));
            ((TextView) findCachedView(R.id.tvType)).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.icon_group_notice), null, null, null);
            ((TextView) findCachedView(R.id.tvContent)).setTextColor(Color.parseColor("#222222"));
            ((ImageView) findCachedView(R.id.ivGroupIcon)).setImageResource(R.mipmap.icon_group_notice_friend);
            ((LinearLayout) findCachedView(R.id.lyRoot)).setBackgroundResource(R.drawable.bg_chat_bubble_other);
            findCachedView(R.id.ivNext2).setVisibility(View.VISIBLE);
            findCachedView(R.id.ivNext3).setVisibility(View.GONE);
        }
        ((TextView) findCachedView(R.id.tvContent)).setText(msgBean.getContent());
        // Anko's internalStartActivity puts each pair into the intent as an extra, so MsgBean must
        // be a type an intent extra can carry.
        setOnClickListener(view1 -> AnkoInternals.internalStartActivity(
                context,
                GroupNoticeDetailsActivity.class,
                new Pair[]{new Pair<>("data", msgBean)}
        ));
        // Always consumes the long press by returning true.
        setOnLongClickListener(view -> {
            ChatPopWindow pop = new ChatPopWindow(context);
            // Admin rights are passed as false, so the menu is built as for a non-admin.
            pop.setItems(MsgExtKt.buildPopItems(context, msgBean, false));
            pop.setOnItemClickListener(new OnPopItemClickListener() {
                @Override
                public void onItemClick(PopItem pop) {
                    // Delete is the only item handled; any other does nothing.
                    switch (pop.getType()) {
                        case Delete:
                            ((ChatMsgListener) context).onDelete(msgBean);
                            break;
                    }
                }
            });
            // Anchors the popup to this view, with false for the checked state, and passes the
            // message orientation.
            pop.show(this, false, msgBean.getOrientation());
            return true;
        });

    }

    /**
     * Supplies the layout holding lyRoot, ivGroupIcon, tvContent, tvType, ivNext2 and ivNext3 that
     * the constructor styles.
     */
    @Override
    public int getLayoutId() {
        return R.layout.chat_left_group_notice;
    }

    public final MsgBean getMsgBean() {
        return this.msgBean;
    }

    /**
     * The first non-null hit from findViewById is stored. A missing id stays uncached and returns
     * null each time.
     */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
