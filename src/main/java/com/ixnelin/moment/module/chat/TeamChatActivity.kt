/*
 * Runs one group chat screen: messages stored under the conversation key are loaded from the local
 * database into mData, and the adapter draws each one with the view for its content type. Texts,
 * and files picked through the system chooser, become own messages that go to SocketThread, and
 * the list waits for MsgEvent and UploadEvent to add, replace or re-status rows by mid. Long-press
 * menu actions go through the ChatMsgOperation methods. The quote bar's text is kept in a view and
 * read back when the next text is sent, and the unread counter is cleared when the chat opens and
 * on each new message.
 */
package com.ixnelin.moment.module.chat

import android.content.Intent
import android.provider.OpenableColumns
import android.text.format.Formatter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.ChatMsgOperation
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.AdminBean
import com.ixnelin.moment.event.MsgEvent
import com.ixnelin.moment.base.AppContext
import com.ixnelin.moment.ext.buildPopItems
import com.ixnelin.moment.ext.msgSummary
import com.ixnelin.moment.ext.toImageUrl
import com.ixnelin.moment.module.contact.SearchFriendActivity
import com.ixnelin.moment.module.unreadCountLive
import com.ixnelin.moment.msgType.MsgAudio
import com.ixnelin.moment.msgType.MsgCall
import com.ixnelin.moment.msgType.MsgFile
import com.ixnelin.moment.msgType.MsgGroupNotice
import com.ixnelin.moment.msgType.MsgNotify
import com.ixnelin.moment.msgType.MsgPhoto
import com.ixnelin.moment.msgType.MsgVideo
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.utils.AudioPlayer
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.utils.Prefs
import com.ixnelin.moment.widget.chatPop.ChatPopWindow
import com.ixnelin.moment.widget.chatPop.OnPopItemClickListener
import com.ixnelin.moment.widget.chatPop.PopItem
import com.ixnelin.moment.widget.chatPop.PopType
import com.zalverio.conversation.entity.user.ExtUserBean
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.widget.TransLayout
import im.sdk.app.ViewIds
import com.ixnelin.moment.callback.NetCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.common.app.upload.UploadEvent
import java.io.File
import java.util.UUID

/** A new message of one's own to [to] (a friend, or a group with [type] "group"). */
fun ownMsg(type: String, to: String?, kind: String?, text: String?) = MsgBean().apply {
    // A fresh random mid per message is the key that onMsgEvent, onUploadEvent, onDelete and
    // recall use to find it again.
    mid = UUID.randomUUID().toString()
    this.type = type
    from = App.uid
    // One's own name, as the sign-in keeps the user.
    nickname = ObjectCache.get(AppContext.get(), "userCache", ExtUserBean::class.java)?.nickname
    this.to = to
    content_type = kind
    content = text
    // 1 marks a message as one's own, and the adapter draws it on the right for that reason.
    orientation = 1
    // The time is kept in whole seconds, so 12_345 ms becomes 12.
    timestamp = (System.currentTimeMillis() / 1000).toInt()
}

open class TeamChatActivity : BaseAct(), ChatMsgOperation {
    /**
     * Handles the answer to a recall request for one message, holding both the message and the
     * screen so that it can rewrite the message and redraw the list.
     */
    class RecallCallback(
        private val bean: MsgBean,
        private val activity: TeamChatActivity
    ) : NetCallback {
        override fun onSuccess(data: Any?) {
            // The result is assumed to be a BaseResData, which is the class onWithDraw asks the
            // request to parse into.
            val res = data as BaseResData
            if (res.code == 200) {
                // Turn the recalled message into a notice entry
                bean.content_type = "notice"
                bean.sub_type = "notice"
                bean.content = "此消息已撤回"
                DbDao.getInstance(activity.applicationContext).updateMsg(bean)
                activity.adapter.notifyDataSetChanged()
            } else {
                activity.showToast(res.msg)
            }
        }


        override fun onFailure(error: Any?) {
        }
    }
    // Waits for the given time, then runs f on the main thread
    fun CoroutineScope.delayTask(time: Long, f: () -> Unit) {
        launch {
            delay(time)
            launch(Dispatchers.Main) {
                f()
            }
        }
    }
    /**
     * Passed where an (Int) -> Unit is expected: invoke goes through onPermissionResult, which
     * hides the state layout first and then hands the result, owner and message to
     * PermissionAction.onPermissionChecked.
     */
    class CheckPermission(
        private val activity: TeamChatActivity,
        private val owner: PermissionAction,
        private val bean: MsgBean
    ) : (Int) -> Unit {
        fun onPermissionResult(result: Int) {
            activity.findViewById<TransLayout>(ViewIds.stateLayout).dismiss()
           PermissionAction.onPermissionChecked(owner, bean, result)
        }

        override fun invoke(result: Int) {
            onPermissionResult(result)
        }
    }
    object Event14MidSelector : (MsgBean) -> CharSequence {
        override fun invoke(it: MsgBean): CharSequence = it.mid
    }
    object Event15MidSelector : (MsgBean) -> CharSequence {
        override fun invoke(msg: MsgBean): CharSequence = msg.mid
    }
    object MessageListFactory : () -> ArrayList<MsgBean> {
        override fun invoke() = arrayListOf<MsgBean>()
    }

    companion object {
        /**
         * The request codes tell onActivityResult which chooser came back, and whether to build an
         * "img" or a "file" message.
         */
        private const val PICK_PICTURE = 1
        private const val PICK_FILE = 2
    }

    /** A conversation: "group" + the "gid" extra here, "friend" + "uid" in P2PActivity; its title is the "name" extra. */
    open val chatType = "group"
    /**
     * The getter reads the extra on each access rather than caching it, and a subclass overrides
     * it together with chatType.
     */
    open val chatId: String? get() = intent.getStringExtra("gid")
    /**
     * For example, gid "g7" gives "groupg7". The same key loads stored messages and filters
     * incoming events.
     */
    val chatKey get() = chatType + chatId
    /**
     * This one list is shared by the adapter, the event handlers, and delete and multi-select, so
     * each change to it is followed by an adapter notify.
     */
    val mData by lazy(MessageListFactory)
    var admin: AdminBean? = null
    var quote: MsgBean? = null
    /**
     * When playback changes, every row is redrawn, so voice bubbles can show their playing state.
     */
    val audioPlayer = AudioPlayer { adapter.notifyDataSetChanged() }

    /** Each message drawn by the view of its kind, one's own on the right. */
    val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = mData.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(24, 12, 24, 12)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val msg = mData[position]
            val row = holder.itemView as FrameLayout
            // Recycled rows still hold the views of their last message, so they are cleared before
            // new ones are added.
            row.removeAllViews()
            // Notices are centred whatever their orientation; otherwise orientation 1 goes to the
            // right and anything else to the left.
            val gravity = if (msg.content_type == "notice") Gravity.CENTER_HORIZONTAL else if (msg.orientation == 1) Gravity.END else Gravity.START
            // In a group, another member's message shows its sender's name above it.
            val sender = if (chatType == "group" && msg.orientation == 0 && msg.content_type != "notice") TextView(row.context).apply {
                text = msg.nickname ?: msg.from
                textSize = 12f
                setTextColor(getColor(R.color.text_light))
            } else null
            // Measuring the name gives its height before layout, and that height becomes the top
            // margin that pushes the bubble below the name.
            sender?.let { it.measure(0, 0); row.addView(it) }
            row.addView(msgView(msg), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity)
                .apply { topMargin = sender?.measuredHeight ?: 0 })
            // One's own message while its file uploads, and when sending it failed.
            val state = if (msg.status == 2) R.string.msg_send_failed else if (SocketThread.instance.hasUploadTask(msg.mid)) R.string.msg_sending else 0
            if (msg.orientation == 1 && state != 0) row.addView(TextView(row.context).apply { setText(state) },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        }
    }

    /** The third argument of MsgPhoto and MsgVideo, as the last of MsgFile and MsgAudio, offers 转发 in the menu. */
    private fun msgView(msg: MsgBean): View {
        val ctx = this
        // The content type picks the view. Any type not listed here, "txt" included, falls back to
        // a plain text bubble.
        return when (msg.content_type) {
            "notice" -> MsgNotify(ctx, msg)
            "group_notice" -> MsgGroupNotice(ctx, msg)
            "call" -> MsgCall(ctx, msg, chatId, false)
            "img" -> MsgPhoto(ctx, msg, true, chatType == "group", false, admin)
            "video" -> MsgVideo(ctx, msg, true, admin, false)
            "file" -> MsgFile(ctx, msg, true, null, admin)
            "voice" -> MsgAudio(ctx, msg, audioPlayer, true, admin, null)
            else -> TextView(ctx).apply {
                text = msg.content
                setPadding(24, 16, 24, 16)
                setBackgroundResource(if (msg.orientation == 1) R.drawable.bg_chat_bubble_mine else R.drawable.bg_chat_bubble_other)
                setTextColor(getColor(if (msg.orientation == 1) R.color.msg_text_mine else R.color.msg_text_other))
                // Only this fallback bubble needs its own long-press listener here.
                setOnLongClickListener { showMenu(it, msg) }
            }
        }
    }

    /** A text's long-press menu, as the other message views show it. */
    private fun showMenu(anchor: View, msg: MsgBean): Boolean {
        ChatPopWindow(this).apply {
            // The admin flag, false when admin is null, decides which items buildPopItems offers.
            setItems(buildPopItems(msg, admin?.isAdmin ?: false))
            setOnItemClickListener(object : OnPopItemClickListener {
                override fun onItemClick(pop: PopItem) {
                    when (pop.type) {
                        PopType.Delete -> onDelete(msg)
                        PopType.DeleteAll -> onDeleteAll(msg)
                        PopType.WithDraw -> onWithDraw(msg)
                        PopType.Forward -> onForward(msg)
                        PopType.Collection -> onCollection(msg)
                        PopType.Quote -> onQuote(msg)
                        // The pressed message is checked first, so it is already selected when the
                        // delete-selected button appears.
                        PopType.MultipleSelect -> { msg.isChecked = true; onMultipleSelect() }
                        else -> {}
                    }
                }
            })
        }.show(anchor, true, msg.orientation)
        // Returning true consumes the long click.
        return true
    }

    override fun getLayoutId() = R.layout.activity_chat

    override fun initView() {
        findViewById<TextView>(ViewIds.tvTitle).text = intent.getStringExtra("name")
        findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@TeamChatActivity)
            adapter = this@TeamChatActivity.adapter
        }
        findViewById<View>(R.id.tv_send_pic).setOnClickListener { pick("image/*", PICK_PICTURE) }
        findViewById<View>(R.id.tv_send_file).setOnClickListener { pick("*/*", PICK_FILE) }
        findViewById<View>(R.id.tv_send).setOnClickListener { sendText() }
        findViewById<View>(R.id.tv_quote).setOnClickListener { cancelQuote() }
        findViewById<View>(R.id.tv_delete_selected).setOnClickListener {
            // filter makes a copy first, so onDelete can remove items from mData while this loop
            // walks the checked ones.
            mData.filter { it.isChecked }.forEach { onDelete(it) }
            it.visibility = View.GONE
        }
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        // Stored messages of this conversation are loaded once; later ones come only through
        // onMsgEvent.
        mData.addAll(DbDao.getInstance(this).getMsgs(chatKey))
        adapter.notifyDataSetChanged()
        scrollToEnd()
        markRead()
    }

    /** The chat on screen holds no unread: read on opening it, and each message as it arrives in it. */
    private fun markRead() {
        DbDao.getInstance(this).queryRecentChat(chatKey)?.let {
            // The chat's own count is subtracted from the total unread, with zero as the floor.
            // For example, a total of 3 and a chat count of 5 give 0, not -2.
            unreadCountLive.value = ((unreadCountLive.value ?: 0) - it.bean.unread_count).coerceAtLeast(0)
            it.bean.unread_count = 0
            DbDao.getInstance(this).updateRecentChat(it)
        }
    }

    private fun pick(type: String, request: Int) =
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE), request)

    /** A picked picture or file: copied into the app's files, kept as one's own message, then sent through the upload queue. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Cancelled picks, empty results and other request codes end here without sending
        // anything.
        if (resultCode != RESULT_OK || uri == null || (requestCode != PICK_PICTURE && requestCode != PICK_FILE)) return
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
        // The copy takes the picked name, so a later pick with the same name overwrites the
        // earlier copy.
        val file = File(getExternalFilesDir("downFile"), name)
        // If the stream cannot be opened, nothing is sent.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
        val msg = ownMsg(chatType, chatId, if (requestCode == PICK_PICTURE) "img" else "file", file.path).apply {
            // A file message carries its name, its formatted size and its icon kind as JSON in
            // remark, while content holds the local path.
            if (requestCode == PICK_FILE) remark = JSON.toJSONString(mapOf("fileName" to name,
                "fileSize" to Formatter.formatShortFileSize(this@TeamChatActivity, file.length()), "fileType" to fileType(name)))
        }
        SocketThread.instance.sendOwn(msg)
    }

    /** The typed text, kept as one's own message and sent over the IM channel; an empty text sends nothing. */
    private fun sendText() {
        val input = findViewById<EditText>(R.id.et_msg)
        // Input holding only spaces counts as blank and is not sent.
        if (input.text.isBlank()) return
        // A quote goes out in the text, above it, as its bar shows it.
        val msg = ownMsg(chatType, chatId, "txt", quote?.let { "「${findViewById<TextView>(R.id.tv_quote).text}」\n" }.orEmpty() + input.text)
        // The quote is dropped before sending, so it is used for this one message only.
        cancelQuote()
        SocketThread.instance.sendOwn(msg)
        input.text.clear()
    }


    /** The file kinds that MsgFile draws by their own icon. */
    private fun fileType(name: String) = when (val ext = name.substringAfterLast('.', "").lowercase()) {
        "doc", "docx" -> "word"
        "xls", "xlsx" -> "excel"
        "pptx" -> "ppt"
        "rar", "7z" -> "zip"
        else -> ext
    }

    private fun scrollToEnd() {
        if (mData.isNotEmpty()) findViewById<RecyclerView>(ViewIds.recyclerView).scrollToPosition(mData.size - 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops events reaching a closed screen, and stopping the player ends any
        // voice still playing.
        EventBus.getDefault().unregister(this)
        audioPlayer.stop()
    }

    /** A message of this conversation arrived (1) or changed (2). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: MsgEvent) {
        // Events of any other conversation are ignored, using the key worked out from the current
        // user's side.
        if (event.msg.conversationKey(App.uid) != chatKey) return
        val index = mData.indexOfFirst { it.mid == event.msg.mid }
        when {
            // An arrival whose mid is already listed, such as a message the list already holds, is
            // not added twice.
            event.type == 1 && index < 0 -> {
                mData.add(event.msg)
                adapter.notifyItemInserted(mData.size - 1)
                scrollToEnd()
                markRead()
            }
            // A change to a message that is not listed is ignored.
            event.type == 2 && index >= 0 -> {
                mData[index] = event.msg
                adapter.notifyItemChanged(index)
            }
        }
    }

    /** A file's upload ended: its row shows the message sent (1) or failed (2). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadEvent(event: UploadEvent) {
        // The upload's id is the message's mid.
        val index = mData.indexOfFirst { it.mid == event.id }
        if (index < 0) return
        // Status 2 makes the adapter show the failed label; otherwise the sending label stays only
        // while SocketThread still holds an upload task for the mid.
        mData[index].status = event.status
        adapter.notifyItemChanged(index)
    }

    override fun onDelete(msg: MsgBean) {
        // The database row is removed by mid, and the list entry by the object itself.
        DbDao.getInstance(this).deleteMsg(msg.mid)
        mData.remove(msg)
        adapter.notifyDataSetChanged()
    }

    override fun onDeleteAll(msg: MsgBean) = onWithDraw(msg)

    override fun onWithDraw(msg: MsgBean) {
        // The server is asked to revoke the message by its mid, and RecallCallback applies the
        // result.
        OkClientHelper.post(this, "msg/revoke", FormBody.Builder().add("mid", msg.mid).build(), BaseResData::class.java, RecallCallback(msg, this))
    }

    /**
     * The forward screen receives type 1 and the whole message.
     */
    override fun onForward(msg: MsgBean) = startActivity<SearchFriendActivity>("type" to 1, "data" to msg)

    /** Kept in the settings ("collection" + uid). */
    override fun onCollection(msg: MsgBean) {
        val key = "collection" + App.uid
        // Favourites are kept as one JSON array string. Each call reads it, appends the message,
        // and writes the whole array back; a missing entry starts a new array.
        val list = Prefs.getString(this, key, null)?.let { JSON.parseArray(it) } ?: JSONArray()
        list.add(msg)
        Prefs.putString(this, key, list.toJSONString())
        Toast.makeText(this, R.string.collected, Toast.LENGTH_SHORT).show()
    }

    override fun onQuote(msg: MsgBean) {
        quote = msg
        findViewById<TextView>(R.id.tv_quote).apply {
            // The sender's name, or the uid when there is no name, comes before a short summary of
            // the content. sendText later reads this same text back.
            text = "${msg.nickname ?: msg.from}: ${msgSummary(msg.content_type, msg.content)}"
            visibility = View.VISIBLE
        }
    }

    /** Sending, or tapping the quote bar, drops the quote. */
    private fun cancelQuote() {
        quote = null
        findViewById<View>(R.id.tv_quote).visibility = View.GONE
    }

    override fun onMultipleSelect() {
        findViewById<View>(R.id.tv_delete_selected).visibility = View.VISIBLE
    }

    override fun onPreview(msg: MsgBean, kind: Int) {
        // Kind 1 opens the picture viewer; any other kind opens the video viewer. Both get the
        // content resolved into a URL.
        if (kind == 1) startActivity<ShowPicActivity>("path" to msg.content.toImageUrl())
        else startActivity<ShowVideoActivity>("video" to msg.content.toImageUrl())
    }
}
