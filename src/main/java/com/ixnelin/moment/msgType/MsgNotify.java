/*
 * Displays a header notice in the chat by putting the message content into tvTextMsgContent of the
 * chat_notify layout. It has no click handling.
 */
package com.ixnelin.moment.msgType;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.widget.BaseLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 消息抬头提示子类
 */
public final class MsgNotify extends BaseLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;

    public MsgNotify(Context context,MsgBean msgBean) {
        super(context);
        this.msgBean = msgBean;
        ((TextView) findCachedView(R.id.tvTextMsgContent)).setText(msgBean.getContent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_notify;
    }

    public final MsgBean getMsgBean() {
        return this.msgBean;
    }

    /**
     * Caches each found view by id. An id not in the layout returns null and is not stored.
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
