/*
 * Renders a voice-call record as a chat bubble styled for the side that sent it. The constructor
 * styles tvMsg and builds its text with a call icon at the end or the start. It then wires two
 * handlers: a tap starts a voice call for friend records, and a long press opens a menu whose only
 * handled action is delete. Both handlers do nothing while isOnline is true. Views are looked up
 * through findCachedView, which keeps them in viewCache.
 */
package com.ixnelin.moment.msgType;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.ext.MsgExtKt;
import com.ixnelin.moment.listener.ChatMsgListener;
import com.ixnelin.moment.module.chat.VoiceCallActivity;
import com.ixnelin.moment.ui.span.IconSpan;
import com.ixnelin.moment.widget.EmojiTextView;
import com.ixnelin.moment.widget.chatPop.ChatPopWindow;
import com.ixnelin.moment.widget.chatPop.OnPopItemClickListener;
import com.ixnelin.moment.widget.chatPop.PopItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 语音通话记录消息类
 */
@SuppressLint("ViewConstructor")
public final class MsgCall extends BaseTypeMsgView {

    /**
     * Maps view ids to views already found. It starts empty and findCachedView fills it lazily.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;
    public final String uid;

    /**
     * The tap casts context to Activity and delete casts it to ChatMsgListener, so those paths run
     * only when context is both.
     */
    public MsgCall(Context context, MsgBean msgBean, String uid, Boolean isOnline) {
        super(context);
        this.msgBean = msgBean;
        this.uid = uid;
        ((EmojiTextView) findCachedView(R.id.tvMsg)).setTextIsSelectable(false);
        // Orientation 1 marks the user's own message: mine bubble and ivCall1. Any other value
        // gets the other side's style and ivCall.
        if (msgBean.getOrientation() == 1) {
            ((EmojiTextView) findCachedView(R.id.tvMsg)).setBackgroundResource(R.drawable.bg_chat_bubble_mine);
            ((EmojiTextView) findCachedView(R.id.tvMsg)).setTextColor(ContextCompat.getColor(context, R.color.msg_text_mine));
            findCachedView(R.id.ivCall1).setVisibility(View.VISIBLE);
            findCachedView(R.id.ivCall).setVisibility(View.GONE);
        } else {
            ((EmojiTextView) findCachedView(R.id.tvMsg)).setBackgroundResource(R.drawable.bg_chat_bubble_other);
            ((EmojiTextView) findCachedView(R.id.tvMsg)).setTextColor(ContextCompat.getColor(context, R.color.msg_text_other));
            findCachedView(R.id.ivCall).setVisibility(View.VISIBLE);
            findCachedView(R.id.ivCall1).setVisibility(View.GONE);
        }
        // The icon is chosen by the same orientation test that picks the bubble style above.
        IconSpan span = new IconSpan(context, msgBean.getOrientation() == 1 ? R.mipmap.icon_call_mine : R.mipmap.icon_call_other);
        // Two spaces pad each side so the icon span can cover one of them. For content "Call 0:32"
        // the text is 13 chars long: an own message puts the span on 12..13, and any other puts it
        // on 0..1.
        SpannableStringBuilder builder =
                new SpannableStringBuilder("  " + msgBean.getContent() + "  ");
        if (msgBean.getOrientation() == 1)
            builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((EmojiTextView) findCachedView(R.id.tvMsg)).setText(builder);
        setOnClickListener(view -> {
            // A null isOnline counts as not online, so only an explicit true blocks the
            // tap. Only "friend" records start a call; other types ignore the tap.
            if (Boolean.TRUE.equals(isOnline)) return;
            if ("friend".equals(msgBean.getType())) {
                // Afterwards context is cast to Activity to change the enter animation, so this
                // path needs an Activity context.
                context.startActivity(
                        new Intent(context, VoiceCallActivity.class)
                                .putExtra("id", uid)
                                .putExtra("type", "friend")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                );
                ((Activity) context).overridePendingTransition(R.anim.activity_enter, 0);
            }
        });
        // Returns true in every case, so the long press is always consumed; while online it is
        // swallowed without a menu.
        setOnLongClickListener(view -> {
            if (Boolean.TRUE.equals(isOnline)) return true;
            ChatPopWindow pop = new ChatPopWindow(context);
            // Passes false here, where the photo and video views pass the admin flag from
            // adminBean.
            pop.setItems(MsgExtKt.buildPopItems(context, msgBean, false));
            pop.setOnItemClickListener(new OnPopItemClickListener() {
                @Override
                public void onItemClick(PopItem pop) {
                    // Only Delete is acted on; any other item the menu offers is ignored.
                    switch (pop.getType()) {
                        case Delete:
                            ((ChatMsgListener) context).onDelete(msgBean);
                            break;
                    }
                }
            });
            // False takes the place of the checked state that the photo and video views pass
            // through as isChecked.
            pop.show(this, false, msgBean.getOrientation());
            return true;
        });
    }

    /**
     * Names the layout that must hold the tvMsg, ivCall and ivCall1 views the constructor looks
     * up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.chat_left_text;
    }

    public final MsgBean getMsgBean() {
        return this.msgBean;
    }

    public final String getUid() {
        return this.uid;
    }

    /**
     * Fetches the view with findViewById on first use and stores it. Only non-null results are
     * cached, so an id absent from the layout is searched again on every call and still yields
     * null.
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
