/*
 * Renders one voice message bubble in a chat list and drives its playback through a shared
 * AudioPlayer. The constructor styles the bubble by msgBean.orientation, where 0 is the other side
 * and any other value is our own side. It syncs the play icon and wave with msgBean.isPlay and
 * wires the click and long-click handlers. A click on an unheard incoming message first marks it
 * heard and saves it, then starts or stops playback depending on whether this message is the
 * player's current one. refreshPlayState lets a caller re-sync the view after msgBean.isPlay
 * changes elsewhere, and a long click routes popup actions to the hosting context.
 */
package com.ixnelin.moment.msgType

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.view.View
import androidx.core.content.ContextCompat
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.ChatMsgOperation
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.AdminBean
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.event.MsgEvent
import com.ixnelin.moment.helper.MsgHelper
import com.ixnelin.moment.manager.UrlChecker
import com.ixnelin.moment.module.chat.resolveAudioPath
import com.ixnelin.moment.utils.AudioPlayer
import com.ixnelin.moment.utils.ScreenUtils as CommonUtil
import com.ixnelin.moment.utils.Prefs as SpUtil
import com.ixnelin.moment.widget.BaseLayout
import com.ixnelin.moment.widget.chatPop.PopType
import com.ixnelin.moment.widget.chatPop.ChatPopWindow
import com.ixnelin.moment.widget.chatPop.OnPopItemClickListener as OnPopClickListener
import com.ixnelin.moment.widget.chatPop.PopItem
import java.io.File
import kotlinx.android.synthetic.main.layout_msg_audio.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * With a null audioHelper a click still marks the message heard and selects the icon, but nothing
 * plays. disabled == true turns off both click and long click, and admin only feeds the popup item
 * list.
 */
@SuppressLint("SetTextI18n")
class MsgAudio(
    context: Context,
    val msgBean: MsgBean,
    audioHelper: AudioPlayer?,
    canForward: Boolean = false,
    admin: AdminBean? = null,
    disabled: Boolean? = null
) : BaseLayout(context) {

    override val layoutId: Int
        get() = R.layout.layout_msg_audio

    /** 最大宽度（px） */
    private val audioMaxEdge: Int
        get() = (CommonUtil.getScreenWidth(context) * 0.6f).toInt()
    /** 最小宽度（px） */
    private val audioMinEdge: Int
        get() = (CommonUtil.getScreenWidth(context) * 0.1875f).toInt()

    init {
        when (msgBean.orientation) {
            // 对方发送
            0 -> {
                iv_small_pic.setImageResource(R.drawable.selector_voice_left)
                o_audio.setBackgroundResource(R.drawable.bg_chat_left)
                wave_rlt.setColor(ContextCompat.getColor(context, R.color.voice_left))
                tvAudioTime.setTextColor(resources.getColor(R.color.voice_left))
                ivTip.visibility = View.VISIBLE
                ivTip2.visibility = View.GONE
                // The unread dot is shown only for incoming messages whose isVoicePlay is still
                // false; outgoing bubbles always hide it.
                ivHasRead.visibility = if (msgBean.isVoicePlay) View.GONE else View.VISIBLE
            }
            // 自己发送
            else -> {
                wave_rlt.setColor(ContextCompat.getColor(context, R.color.voice_wave_right))
                iv_small_pic.setImageResource(R.drawable.selector_voice_right)
                ivHasRead.visibility = View.GONE
                o_audio.setBackgroundResource(R.drawable.bg_chat_right)
                tvAudioTime.setTextColor(resources.getColor(R.color.voice_text_right))
                ivTip.visibility = View.GONE
                ivTip2.visibility = View.VISIBLE
            }
        }

        // 播放状态初始化
        if (msgBean.isPlay) {
            setPlayIconSelected()
            startPlaying()
        } else {
            stopPlaying()
        }

        try {
            // remark is shown followed by a quote mark, e.g. "12" becomes 12 ", and a null remark
            // falls back to 1.
            tvAudioTime.text = "${msgBean.remark ?: "1"} \""
        } catch (e: Exception) {
        }

        o_audio.setOnClickListener { onAudioClick(context, audioHelper, disabled) }
        o_audio.setOnLongClickListener { onAudioLongClick(context, admin, canForward, disabled) }
    }

    /* ===================== 语音播放状态 ===================== */

    fun stopPlaying() {
        iv_small_pic.isSelected = false
        wave_rlt.setPlaying(false)
    }

    fun setPlayIconSelected() {
        iv_small_pic.isSelected = true
    }

    fun startPlaying() {
        iv_small_pic.isSelected = true
        wave_rlt.setPlaying(true)
    }

    /**
     * Meant to be called after msgBean.isPlay changes; when playing it also hides the unread dot,
     * since a played message counts as heard.
     */
    fun refreshPlayState() {
        if (msgBean.isPlay) {
            startPlaying()
            if (ivHasRead.visibility != View.GONE) {
                ivHasRead.visibility = View.GONE
            }
        } else {
            resetPlayback()
        }
    }

    fun resetPlayback() {
        stopPlaying()
    }

    /* ===================== 点击事件 ===================== */

    private fun onAudioClick(context: Context, audioHelper: AudioPlayer?, disabled: Boolean?) {
        // A disabled bubble ignores the click entirely, so it neither marks the message heard nor
        // plays it.
        if (disabled == true) return

        if (msgBean.orientation == 0 && !msgBean.isVoicePlay) {
            ivHasRead.visibility = View.GONE
            // Friend chats are keyed by the sender, e.g. from "42" gives "friend42"; any other
            // type is keyed "group" plus the target id.
            val key = if (msgBean.type == "friend") "friend" + msgBean.from else "group" + msgBean.to
            val dao = DbDao.getInstance(context.applicationContext)
            val recentChat = dao.getRecentChat(key)

            // The recent-chat row is changed only when its latest message is this one, so an older
            // voice message leaves the row's flag alone.
            if (recentChat != null && msgBean.mid == recentChat.bean?.mid) {
                recentChat.bean?.isReadAudio = false
                DbDao.getInstance(context.applicationContext).updateRecentChat(recentChat)
            }

            // Event code 15 carries type plus peer id, which matches the lookup key for "friend"
            // and any type except "group".
            EventBus.getDefault().post(
                MsgEvent(
                    15,
                    "${msgBean.type}${if (msgBean.type == "friend") msgBean.from else msgBean.to}",
                    mid = msgBean.mid,
                    content = msgBean.content
                )
            )
            // The flag is set before the background write, so a second tap skips this block even
            // if the save has not finished; GlobalScope runs the write off the UI thread and
            // outside the view's lifecycle.
            msgBean.isVoicePlay = true
            GlobalScope.launch {
                DbDao.getInstance(context.applicationContext).updateMsg(msgBean)
            }
        }

        // If audioHelper is null, the safe call yields null, which never equals msgBean, so
        // control goes to the else branch.
        if (msgBean == audioHelper?.currentMsg()) {
            // Tapping the current message toggles it: playing stops, otherwise it is replayed from
            // getLocalAudioPath.
            if (msgBean.isPlay) {
                audioHelper!!.stop()
                resetPlayback()
            } else {
                audioHelper!!.setCurrentMsg(msgBean)
                audioHelper.play(getLocalAudioPath(msgBean))
                // The per-user "modelEar" preference picks the earpiece (voice call) stream;
                // otherwise the music stream is used. The stream is set after play() is called.
                if (SpUtil.getBoolean(context, "modelEar" + App.uid, false)) {
                    audioHelper.setStreamType(AudioManager.STREAM_VOICE_CALL)
                } else {
                    audioHelper.setStreamType(AudioManager.STREAM_MUSIC)
                }
                setPlayIconSelected()
            }
        } else {
            audioHelper?.let {
                // Only the previous message's isPlay flag is cleared here; its bubble keeps
                // showing as playing until something calls refreshPlayState on it.
                it.currentMsg()?.isPlay = false
                it.setCurrentMsg(msgBean)
                it.play(getLocalAudioPath(msgBean))
            }
            if (SpUtil.getBoolean(context, "modelEar" + App.uid, false)) {
                audioHelper?.setStreamType(AudioManager.STREAM_VOICE_CALL)
            } else {
                audioHelper?.setStreamType(AudioManager.STREAM_MUSIC)
            }
            setPlayIconSelected()
        }
    }

    /**
     * Prefers a local copy that exists on disk, then a path from resolveAudioPath when content is
     * a URL, and otherwise treats content itself as the path.
     */
    private fun getLocalAudioPath(msg: MsgBean): String {
        val local = msg.localAudioPath
        return if (!local.isNullOrEmpty() && File(local).exists()) {
            local
        } else if (UrlChecker.isUrl(msg.content)) {
            resolveAudioPath(msg.content)
        } else {
            msg.content
        }
    }

    /**
     * Returning true consumes the long press so the click handler does not also fire, including
     * when disabled.
     */
    private fun onAudioLongClick(context: Context, admin: AdminBean?, canForward: Boolean, disabled: Boolean?): Boolean {
        if (disabled == true) return true

        val chatPop = ChatPopWindow(context)
        val pops = MsgHelper.getPopList(context, msgBean, admin?.isAdmin ?: false)
        chatPop.setPopList(pops)
        chatPop.setOnPopClickListener(object : OnPopClickListener {
            override fun onPopClick(pop: PopItem) {
                when (pop.type) {
                    // Each action casts the context to ChatMsgOperation, so hosting this view in a
                    // context that does not implement it throws on the first popup tap.
                    PopType.Delete -> (context as ChatMsgOperation).deleteMsg(msgBean)
                    PopType.WithDraw -> (context as ChatMsgOperation).withdrawMsg(msgBean)
                    PopType.DeleteAll -> (context as ChatMsgOperation).deleteMsgForAll(msgBean)
                    PopType.Forward -> (context as ChatMsgOperation).forwardMsg(msgBean)
                    PopType.Collection -> (context as ChatMsgOperation).collectMsg(msgBean)
                    PopType.Quote -> (context as ChatMsgOperation).quoteMsg(msgBean)
                    PopType.MultipleSelect -> {
                        // The message is checked before multi-select starts, so it shows as
                        // already selected.
                        msgBean.setChecked(true)
                        (context as ChatMsgOperation).startMultiSelect()
                    }
                    else -> {}
                }
            }
        })
        chatPop.show(this, canForward, msgBean.orientation)
        return true
    }
}
