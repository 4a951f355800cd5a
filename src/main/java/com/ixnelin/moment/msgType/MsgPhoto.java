/*
 * Displays an image message and handles its taps. The constructor either loads a thumbnail into
 * ivMsgImg or, when a load path is already set, only warms Glide's cache with the full non-GIF
 * image. A tap previews through the hosting ChatMsgListener and falls back to ShowPicActivity. A
 * long press, unless isOnline is true, opens a menu whose actions go to that listener, except
 * add-as-emoji, which is handled here. viewCache holds the views found by findCachedView.
 */
package com.ixnelin.moment.msgType;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnelin.moment.R;
import com.ixnelin.moment.app.AppHolder;
import com.ixnelin.moment.entity.AdminBean;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.ext.MsgExtKt;
import com.ixnelin.moment.listener.ChatMsgListener;
import com.ixnelin.moment.module.chat.GroupExtKt;
import com.ixnelin.moment.module.chat.ShowPicActivity;
import com.ixnelin.moment.tools.FileUtils;
import com.ixnelin.moment.utils.ScreenUtils;
import com.ixnelin.moment.widget.BaseLayout;
import com.ixnelin.moment.widget.MsgThumbImageView;
import com.ixnelin.moment.widget.chatPop.ChatPopWindow;
import com.ixnelin.moment.widget.chatPop.OnPopItemClickListener;
import com.ixnelin.moment.widget.chatPop.PopItem;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 图片消息子类
 */
public final class MsgPhoto extends BaseLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;

    /**
     * Context must implement ChatMsgListener for the menu actions and be an Activity for the
     * fallback preview. A null adminBean is treated as not admin.
     */
    public MsgPhoto(Context context, MsgBean msgBean, boolean isChecked, boolean isGroup, Boolean isOnline, AdminBean adminBean) {
        super(context);
        this.msgBean = msgBean;

        // With no load path on ivMsgImg, the thumbnail is loaded from content with 0 for both edge
        // sizes and the isGroup flag. Otherwise the image is only preloaded.
        if (((MsgThumbImageView) findCachedView(R.id.ivMsgImg)).getLoadPath() == null) {
            ((MsgThumbImageView) findCachedView(R.id.ivMsgImg)).loadThumbnail(MsgExtKt.toImageUrl(msgBean.getContent()), msgBean.getContent(), 0, 0, R.drawable.bg_image_placeholder, isGroup);
        } else {
            // The check is a case-sensitive substring match, so a name ending ".GIF" still gets
            // the bitmap preload.
            if (!msgBean.getContent().contains(".gif")) {
                Glide.with(context).asBitmap().load(MsgExtKt.toImageUrl(msgBean.getContent()))
                        .apply(new RequestOptions().centerCrop())
                        .preload();
            }
        }
        ((MsgThumbImageView) findCachedView(R.id.ivMsgImg)).setOnClickListener(view -> {
            // Any exception from the listener call, including a failed cast because context is not
            // a ChatMsgListener, falls back to ShowPicActivity with the raw content as "path".
            // This tap is not blocked when online.
            try {
                ((ChatMsgListener) context).onPreview(msgBean, 1);
            } catch (Exception e) {
                context.startActivity(
                        new Intent(context, ShowPicActivity.class)
                                .putExtra("path", msgBean.getContent())
                );
                ((Activity) context).overridePendingTransition(R.anim.activity_enter, 0);
            }
        });

        ((MsgThumbImageView) findCachedView(R.id.ivMsgImg)).setOnLongClickListener(view -> {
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
                            // The bean is marked checked before the listener enters multi-select,
                            // so this message starts out selected.
                            msgBean.setChecked(true);
                            ((ChatMsgListener) context).onMultipleSelect();
                            break;
                        case AddEmoji:
                            // Width and height default to 154 and 86 and are each parsed on their
                            // own from remark's imgParams. A remark of {"imgParams":{"width":300}}
                            // gives 300 by 86, while a null or unparsable remark keeps both
                            // defaults.
                            int width = 154;
                            try {
                                width = new JSONObject(msgBean.getRemark()).getJSONObject("imgParams").getInt("width");
                            } catch (Exception e) {
                            }
                            int height = 86;
                            try {
                                height = new JSONObject(msgBean.getRemark()).getJSONObject("imgParams").getInt("height");
                            } catch (Exception e) {
                            }
                            // When neither content nor localAudioPath is a local file, the emoji
                            // is added from the content URL and the case ends here.
                            if (!FileUtils.Companion.isLocalFile(msgBean.getContent())
                                    && !FileUtils.Companion.isLocalFile(msgBean.getLocalAudioPath())) {
                                if (!FileUtils.Companion.isLocalFile(msgBean.getContent())) {
                                    GroupExtKt.addEmojiFromUrl(
                                            AppHolder.getAppContext(),
                                            msgBean.getContent(),
                                            width,
                                            height
                                    );
                                }
                                break;
                            }
                            // Reached only when at least one of them is local. Content is used if
                            // it is local, otherwise localAudioPath.
                            GroupExtKt.addEmojiFromLocal(
                                    AppHolder.getAppContext(),
                                    FileUtils.Companion.isLocalFile(msgBean.getContent())
                                            ? msgBean.getContent() : msgBean.getLocalAudioPath(),
                                    width,
                                    height
                            );
                            break;
                    }
                }
            });
            // The isChecked value given to the constructor is passed to the popup along with the
            // orientation.
            pop.show(this, isChecked, msgBean.getOrientation());
            return true;
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_image;
    }

    public final MsgBean getMsgBean() {
        return this.msgBean;
    }

    private final int getImageMaxEdge() {
        return (int) (ScreenUtils.Companion.getScreenWidth(getContext()) * 0.40625);
    }

    private final int getImageMinEdge() {
        return (int) (ScreenUtils.Companion.getScreenWidth(getContext()) * 0.2375);
    }

    /**
     * Looks up the view once and stores it if found. Missing ids are not cached and return null on
     * every call.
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
