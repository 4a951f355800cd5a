/*
 * Displays a video message: the thumbnail comes from the remark field, while content holds the
 * video itself. A tap, unless isOnline is true, previews through the hosting ChatMsgListener with
 * kind 2 and falls back to ShowVideoActivity. A long press opens a menu whose actions go to the
 * same listener. The thumbnail is sized between a minimum and a maximum edge derived from screen
 * width, and reloadImage repeats that load.
 */
package com.ixnelin.moment.msgType;

import android.content.Context;
import android.view.View;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.AdminBean;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.ext.MsgExtKt;
import com.ixnelin.moment.listener.ChatMsgListener;
import com.ixnelin.moment.module.chat.ShowVideoActivity;
import com.ixnelin.moment.utils.ScreenUtils;
import com.ixnelin.moment.widget.BaseLayout;
import com.ixnelin.moment.widget.MsgThumbImageView;
import com.ixnelin.moment.widget.chatPop.ChatPopWindow;
import com.ixnelin.moment.widget.chatPop.OnPopItemClickListener;
import com.ixnelin.moment.widget.chatPop.PopItem;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Description: 视频消息子类
 */
public final class MsgVideo extends BaseLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;

    /**
     * A null adminBean means not admin. Context must implement ChatMsgListener for the preview and
     * menu actions to reach the listener.
     */
    public MsgVideo(Context context, MsgBean msgBean, boolean isChecked, AdminBean adminBean, Boolean isOnline) {
        super(context);
        this.msgBean = msgBean;
        ((MsgThumbImageView) findCachedView(R.id.ivMsgVideo)).loadThumbnail(
                MsgExtKt.toImageUrl(msgBean.getRemark()),
                msgBean.getRemark(),
                getImageMinEdge(),
                getImageMaxEdge(),
                R.drawable.bg_image_placeholder,
                false);
        ((MsgThumbImageView) findCachedView(R.id.ivMsgVideo)).setOnClickListener(view -> {
            if (Boolean.TRUE.equals(isOnline)) return;
            // If the listener call throws, for instance because context is not a ChatMsgListener,
            // ShowVideoActivity opens with the content under "video".
            try {
                ((ChatMsgListener) context).onPreview(msgBean, 2);
            } catch (Exception e) {
                AnkoInternals.internalStartActivity(context, ShowVideoActivity.class, new Pair[]{new Pair<>("video", msgBean.getContent())});
            }
        });
        ((MsgThumbImageView) findCachedView(R.id.ivMsgVideo)).setOnLongClickListener(view -> {
            // While online the long press is consumed without showing a menu.
            if (Boolean.TRUE.equals(isOnline)) return true;
            ChatPopWindow pop = new ChatPopWindow(context);
            pop.setItems(MsgExtKt.buildPopItems(context, msgBean, adminBean == null ? false : adminBean.isAdmin()));
            pop.setOnItemClickListener(new OnPopItemClickListener() {
                @Override
                public void onItemClick(PopItem pop) {
                    switch (pop.getType()) {
                        case Delete:
                            ((ChatMsgListener) context).onDelete(msgBean);
                            break;
                        case DeleteAll:
                            ((ChatMsgListener) context).onDeleteAll(msgBean);
                            break;
                        case WithDraw:
                            ((ChatMsgListener) context).onWithDraw(msgBean);
                            break;
                        case Forward:
                            ((ChatMsgListener) context).onForward(msgBean);
                            break;
                        case Collection:
                            ((ChatMsgListener) context).onCollection(msgBean);
                            break;
                        case Quote:
                            ((ChatMsgListener) context).onQuote(msgBean);
                            break;
                        case MultipleSelect:
                            // Marks the bean checked first, so this message is already selected
                            // when multi-select starts.
                            msgBean.setChecked(true);
                            ((ChatMsgListener) context).onMultipleSelect();
                            break;
                    }
                }
            });
            // The constructor's isChecked value goes to the popup along with the orientation.
            pop.show(this, isChecked, msgBean.getOrientation());
            return true;
        });
    }

    /**
     * Repeats the constructor's thumbnail load. Any exception is swallowed, so callers never see a
     * failure.
     */
    public final void reloadImage() {
        try {
            ((MsgThumbImageView) findCachedView(R.id.ivMsgVideo)).loadThumbnail(
                    MsgExtKt.toImageUrl(msgBean.getRemark()),
                    msgBean.getRemark(),
                    getImageMinEdge(),
                    getImageMaxEdge(),
                    R.drawable.bg_image_placeholder,
                    false);
        } catch (Exception e) {

        }
    }

    /**
     * Supplies the layout that must contain ivMsgVideo.
     */
    @Override
    public int getLayoutId() {
        return R.layout.chat_video;
    }

    public final MsgBean getMsgBean() {
        return this.msgBean;
    }

    /**
     * Largest thumbnail edge is 0.515625 of screen width, truncated; a 1080 px screen gives 556.
     */
    private final int getImageMaxEdge() {
        return (int) (ScreenUtils.Companion.getScreenWidth(getContext()) * 0.515625);
    }

    /**
     * Smallest edge is 0.2375 of screen width, truncated; a 1080 px screen gives 256.
     */
    private final int getImageMinEdge() {
        return (int) (ScreenUtils.Companion.getScreenWidth(getContext()) * 0.2375);
    }

    /**
     * Stores each view on its first successful lookup. Ids not found return null and are searched
     * again next time.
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
