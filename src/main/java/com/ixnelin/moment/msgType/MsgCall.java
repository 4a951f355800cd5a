package com.ixnelin.moment.msgType;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;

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

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Description: 语音通话记录消息类
 */
@SuppressLint("ViewConstructor")
public final class MsgCall extends BaseTypeMsgView {

    /**
     * Java fills this field only after the super constructor returns, so it is usable from the
     * constructor body onward.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;
    public final String uid;

    public MsgCall(Context context, MsgBean msgBean, String uid, Boolean isOnline, int mask, DefaultConstructorMarker marker) {
        this(context, msgBean, (mask & 4) != 0 ? null : uid, (mask & 8) != 0 ? null : isOnline);
    }

    /**
     * uid is the id passed to VoiceCallActivity. If isOnline is true, both tap and long press are
     * disabled.
     */
    public MsgCall(Context context, MsgBean msgBean, String uid, Boolean isOnline) {
        super(context, null, 0, 6, null);
        this.msgBean = msgBean;
        this.uid = uid;
        ((EmojiTextView) findCachedView(R.id.tvMsg)).setTextIsSelectable(false);
        // Orientation 1 marks the user's own message: mine bubble and ivCall1. Any other value
        // gets the other side's style and ivCall. Visibility 0 is VISIBLE and 8 is GONE.
        if (msgBean.getOrientation() == 1) {
            ((EmojiTextView) findCachedView(R.id.tvMsg)).setBackgroundResource(R.drawable.bg_chat_bubble_mine);
            ((EmojiTextView) findCachedView(R.id.tvMsg)).setTextColor(ContextCompat.getColor(context, R.color.msg_text_mine));
            ((ImageView) findCachedView(R.id.ivCall1)).setVisibility(0);
            ((ImageView) findCachedView(R.id.ivCall)).setVisibility(8);
        } else {
            ((EmojiTextView) findCachedView(R.id.tvMsg)).setBackgroundResource(R.drawable.bg_chat_bubble_other);
            ((EmojiTextView) findCachedView(R.id.tvMsg)).setTextColor(ContextCompat.getColor(context, R.color.msg_text_other));
            ((ImageView) findCachedView(R.id.ivCall)).setVisibility(0);
            ((ImageView) findCachedView(R.id.ivCall1)).setVisibility(8);
        }
        // The content is padded with two spaces on each side so the icon span can cover one
        // padding char. For example, "5:02" becomes "  5:02  " (length 8). Own messages put the
        // icon at 7..8, others at 0..1.
        IconSpan span = new IconSpan(context, msgBean.getOrientation() == 1 ? R.mipmap.icon_call_mine : R.mipmap.icon_call_other);
        SpannableStringBuilder builder =
                new SpannableStringBuilder("  " + msgBean.getContent() + "  ");
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        if (msgBean.getOrientation() == 1)
            builder.setSpan(span, builder.length() - 1, builder.length(), 33);
        else builder.setSpan(span, 0, 1, 33);
        ((EmojiTextView) findCachedView(R.id.tvMsg)).setText(builder);
        setOnClickListener(view -> {
            // areEqual treats a null isOnline as not online, so only an explicit true blocks the
            // tap. Only "friend" records start a call; other types ignore the tap.
            if (Intrinsics.areEqual(isOnline, true)) return;
            if (Intrinsics.areEqual(msgBean.getType(), "friend")) {
                // context must be an Activity, because it is cast for the enter transition.
                context.startActivity(
                        new Intent(context, VoiceCallActivity.class)
                                .putExtra("id", uid)
                                .putExtra("type", "friend")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                );
                ((Activity) context).overridePendingTransition(R.anim.activity_enter, 0);
            }
        });
        // Returns true even when online, so a long press never falls through to the click.
        setOnLongClickListener(view -> {
            if (Intrinsics.areEqual(isOnline, true)) return true;
            ChatPopWindow pop = new ChatPopWindow(context);
            pop.setItems(MsgExtKt.buildPopItems(context, msgBean, false));
            pop.setOnItemClickListener(new OnPopItemClickListener() {
                @Override
                public void onItemClick(PopItem pop) {
                    // Only Delete acts. context must implement ChatMsgListener, or the cast throws
                    // ClassCastException.
                    switch (pop.getType()) {
                        case Delete:
                            ((ChatMsgListener) context).onDelete(msgBean);
                            break;
                    }
                }
            });
            pop.show(this, false, msgBean.getOrientation());
            return true;
        });
    }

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
     * Looks up a child once and memoises it. A missing id returns null and is not cached, so later
     * calls search again.
     */
    public View findCachedView(int id) {
        Map<Integer, View> viewCache = this.viewCache;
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
