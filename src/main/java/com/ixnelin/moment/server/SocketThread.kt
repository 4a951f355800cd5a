package com.ixnelin.moment.server

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import app.moment.common.event.ApplyCountEvent
import app.moment.common.event.OperatorEvent
import app.moment.common.event.UserOfflineEvent
import com.ixnelin.moment.base.AppContext
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.OssToken
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.event.FriendEvent
import com.ixnelin.moment.event.MsgEvent
import com.ixnelin.moment.event.RevokeEvent
import com.ixnelin.moment.module.unreadCountLive
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.tools.FileUtils
import com.ixnelin.moment.utils.Prefs
import com.zalverio.conversation.entity.msg.RecentChatBean
import lib.common.app.upload.UploadTask
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap

/**
 * The IM channel ("im" on SocketClient): messages are kept in the local database and announced as MsgEvent;
 * im.msg a message (history on subscribing, then new ones), im.revoke a withdrawn one, friend.apply / friend.add /
 * friend.remove / friend.state the contacts' changes. Chat files are uploaded before their message is sent.
 */
class SocketThread private constructor() {
    private val uploads = ConcurrentHashMap<String, UploadTask>()
    private val dao get() = DbDao.getInstance(context)

    private val listener = SocketClient.Listener { _, ev, data ->
        val o = data as? JSONObject ?: return@Listener
        when (ev) {
            "im.msg" -> received(o.toJavaObject(MsgBean::class.java))
            "im.revoke" -> dao.getMsg(o.getString("mid"))?.let { msg ->
                msg.content_type = "notice"
                msg.sub_type = "notice"
                msg.content = "此消息已撤回"
                dao.updateMsg(msg)
                EventBus.getDefault().post(MsgEvent(2, msg.conversationKey(App.uid), msg.mid, msg.content, msg))
                EventBus.getDefault().post(RevokeEvent("revoke", RevokeEvent.Data(msg.from)))
            }
            "friend.apply" -> {
                val key = "applyFriendCount" + App.uid
                Prefs.putInt(context, key, Prefs.getInt(context, key, 0) + 1)
                EventBus.getDefault().post(FriendEvent("friendApply"))
                EventBus.getDefault().post(ApplyCountEvent())
            }
            "friend.add" -> EventBus.getDefault().post(FriendEvent("addFriend"))
            "friend.remove" -> EventBus.getDefault().post(OperatorEvent(2, o.getString("group")))
            "friend.state" -> EventBus.getDefault().post(UserOfflineEvent(o.getString("uid"), o.getIntValue("state")))
        }
    }

    /** Stores a message once, counts it unread in its recent chat when it came from someone else, and announces it. */
    private fun received(msg: MsgBean) {
        if (dao.getMsg(msg.mid) != null) return
        msg.orientation = if (msg.from == App.uid) 1 else 0
        keep(msg)
        EventBus.getDefault().post(MsgEvent(1, msg.conversationKey(App.uid), msg.mid, msg.content, msg))
    }

    /** Stores a message as its recent chat's last one (named after the group, or the friend who wrote). */
    fun keep(msg: MsgBean) {
        dao.updateMsg(msg)
        val key = msg.conversationKey(App.uid)
        val chat = dao.queryRecentChat(key) ?: DbDao.RecentChat(key, RecentChatBean().apply { type = msg.type; setUid(key.removePrefix(msg.type)) })
        if (msg.type == "group") msg.groupname?.let { chat.bean.setGroupname(it) }
        else if (msg.orientation == 0) msg.nickname?.let { chat.bean.name = it }
        chat.bean.setLast_message_content(msg.content)
        chat.bean.setLast_message_type(msg.content_type)
        chat.bean.setLast_message_time(msg.timestamp)
        chat.bean.setLast_mid(msg.mid)
        if (msg.orientation == 0) {
            chat.bean.unread_count++
            unreadCountLive.value = (unreadCountLive.value ?: 0) + 1
        }
        dao.updateRecentChat(chat)
    }

    /** Joins the channel (on starting signed in and on signing in); the unread count starts from the stored recent chats'. */
    fun connect() {
        unreadCountLive.value = dao.getRecentChats().sumOf { it.bean.unread_count }
        SocketClient.subscribe(CHANNEL, listener)
    }

    fun disconnect() = SocketClient.unsubscribe(CHANNEL, listener)

    fun send(msg: MsgBean) = SocketClient.send(CHANNEL, "im.send", JSON.toJSON(msg))

    /** One's own new message: kept, sent (a file of this device's through the upload queue first) and announced. */
    fun sendOwn(msg: MsgBean) {
        keep(msg)
        if (msg.content_type != "txt" && FileUtils.isLocalFile(msg.content)) addUploadTask(UploadTask(msg.mid, msg.content_type, msg.content))
        else send(msg)
        EventBus.getDefault().post(MsgEvent(1, msg.conversationKey(App.uid), msg.mid, msg.content, msg))
    }

    /** Sends a chat file's message once the file is in the store (the message, mid = the task's id, is already kept). */
    fun addUploadTask(task: UploadTask) {
        uploads[task.id] = task
        OkClientHelper.get(null, "upload/token", JSONObject::class.java, object : NetCallback {
            override fun onSuccess(result: Any?) {
                val o = result as JSONObject
                UploadFileCallback(task, this@SocketThread)(if (o.getIntValue("code") == 200) o.getObject("data", OssToken::class.java) else null)
            }

            override fun onError(error: Any?) = UploadFileCallback(task, this@SocketThread)(null)
        })
    }

    /** A kept message's sending state (0 sending, 1 sent, 2 failed), shown by the open chat. */
    fun updateMessageStatus(id: String, status: Int) {
        val msg = dao.getMsg(id) ?: return
        msg.status = status
        dao.updateMsg(msg)
        EventBus.getDefault().post(MsgEvent(2, msg.conversationKey(App.uid), msg.mid, msg.content, msg))
    }

    fun removeUploadTask(id: String) {
        uploads.remove(id)
    }

    fun hasUploadTask(id: String) = uploads.containsKey(id)

    companion object {
        private const val CHANNEL = "im"

        @JvmStatic
        val instance = SocketThread()

        @JvmStatic
        val context: Context get() = AppContext.get()
    }
}
