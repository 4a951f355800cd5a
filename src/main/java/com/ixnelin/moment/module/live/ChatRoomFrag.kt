/*
 * Runs the chat panel of a live room: a reversed RecyclerView of RoomBean messages, a send box, a
 * scrolling notice bar, a join banner and a match header with teams, cards and scores. bindRoom
 * stores the room ids and header data and calls loadMessages(0). initAdapter loads too when a room
 * was bound before the view existed. The shared messages list keeps the newest message at index 0,
 * which the reversed layout draws at the bottom. History loads, incoming room events and delete or
 * ban actions all edit that list and then notify adapter, while banned and deleted, taken from
 * history responses, decide whether tapping a row opens the moderation menu.
 */
package com.ixnelin.moment.module.live

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixnelin.moment.R
import com.ixnelin.moment.base.AppConfig
import com.ixnelin.moment.base.BaseFrag as BaseFragment
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.callback.ErrorMessageExtractor
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.core.App
import com.ixnelin.moment.dialog.ChatMenuDialog
import com.ixnelin.moment.dialog.ConfirmDialog
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.RoomBean
import com.ixnelin.moment.entity.RoomDeleteMsgEvent
import com.ixnelin.moment.entity.live.ChatRoomData
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.event.ForbiddenEvent
import com.ixnelin.moment.event.LoginEvent
import com.ixnelin.moment.event.RoomInitEvent
import com.ixnelin.moment.event.RoomMsgEvent
import com.ixnelin.moment.event.UserMsgDeleteEvent
import com.ixnelin.moment.listener.LiveTabListener
import com.ixnelin.moment.listener.SimpleTextWatcher
import app.battle.analyse.sendChatMessage
import com.ixnelin.moment.module.user.login.checkLogin
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.text.SpanUtils
import com.ixnelin.moment.utils.ScreenUtils as CommonUtils
import com.ixnelin.moment.utils.Prefs as SpUtils
import com.ixnelin.moment.widget.CircleImageView
import com.ixnelin.moment.widget.EmojiSplitTextView
import com.ixnelin.moment.widget.EnterSendEditText
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Fragment that also implements LiveTabListener, although its onPageSelected does nothing; every
 * view is looked up through mView each time it is used, so most UI paths check or force mView
 * first.
 */
class ChatRoomFrag : BaseFragment(), LiveTabListener {

    /**
     * Room that history requests, deletes, bans and sends target; onRoomEvent and onRoomInit
     * ignore events for any other room id, and bindRoom returns early when asked for the room
     * already bound.
     */
    var roomId: String? = null

    /**
     * Backing list for adapter, ordered newest first: live messages are inserted at index 0 and
     * older history pages are appended at the end, matching the reversed layout set in initView.
     */
    private val messages: ArrayList<RoomBean> by lazy { arrayListOf() }

    lateinit var adapter: QuickAdapter<RoomBean>

    /**
     * Loaded per user from preferences; when true, onRoomEvent drops every system message, and the
     * toggle's toast reports entry notifications as turned off.
     */
    private var joinHintEnabled = false

    /**
     * Copied from is_ban and is_del of history responses; when either is 1, tapping a non-system
     * row from a user whose perm is not 1, 2 or 3 opens ChatMenuDialog.
     */
    private var banned = 0
    private var deleted = 0


    /**
     * Second room id, sent with bans and with sendChatMessage; it changes only in bindRoom.
     */
    private var yxRoomId: String? = null

    /**
     * Handle to the most recent startNoticeScroll coroutine, so setNotice and onDestroy can stop a
     * pending scroll attempt.
     */
    private var startJob: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_room
    }

    /**
     * Builds the adapter over messages and attaches it to rvChat; a first history load happens
     * here only when bindRoom has already set roomId.
     */
    override fun initAdapter() {
        EventBus.getDefault().register(this)
        adapter =
            object : QuickAdapter<RoomBean>(activity, R.layout.item_chat_room, messages) {
                @SuppressLint("SetTextI18n")
                override fun convert(
                    helper: ViewHolderHelper,
                    item: RoomBean
                ) {
                    // System rows show only their content in a fixed orange, with the role tag
                    // hidden.
                    if (item.content_type == "system") {
                        helper.getView(R.id.tvRole).visibility = View.GONE
                        helper.getTextView(R.id.tvContent).text = item.content
                        helper.getTextView(R.id.tvContent).setTextColor(Color.parseColor("#FFA800"))
                    } else {
                        // Rows are recycled, so the colour, text and visibility changed by a
                        // system row are reset before a user row is drawn.
                        helper.getTextView(R.id.tvContent).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_chat_content))
                        helper.getTextView(R.id.tvContent).text = ""
                        helper.getView(R.id.tvRole).visibility = View.VISIBLE
                        helper.getView(R.id.tvContent).visibility = View.VISIBLE
                        // Role tag text by perm: 1 admin, 2 customer service, 3 anchor, 5
                        // recommender, 6 veteran fan, 7 assistant, anything else normal.
                        helper.getTextView(R.id.tvRole).text = when (item.perm) {
                            "1" -> "管理员"
                            "2" -> "客服"
                            "3" -> "主播"
                            "5" -> "推荐师"
                            "6" -> "老球迷"
                            "7" -> "助理"
                            else -> "普通"
                        }
                        // Order matters: perm 3, 1, 2 and 7 win over the self check, so a user
                        // with perm 5, 6 or none gets the self background only when ext contains
                        // "uid":"<App.uid>", e.g. App.uid 42 matches ext {"uid":"42",...}.
                        helper.getTextView(R.id.tvRole).setBackgroundResource(
                            when {
                                item.perm == "3" -> R.drawable.bg_role_anchor
                                item.perm == "1" -> R.drawable.bg_role_admin
                                item.perm == "2" -> R.drawable.bg_role_service
                                item.perm == "7" -> R.drawable.bg_role_assistant
                                item.ext?.contains("\"uid\":\"${App.uid}\"") == true -> R.drawable.bg_role_self
                                else -> R.drawable.bg_role_normal
                            }
                        )
                        (helper.getTextView(R.id.tvContent) as EmojiSplitTextView).setSplitText(
                            CommonUtils.getScreenWidth(requireContext()) - CommonUtils.dp2px(requireContext(), 59f).toInt(),
                            "${item.nickname?.replace("\n", "")}：${item.content}",
                            item.nickname?.replace("\n", "") ?: "",
                            when {
                                item.perm == "3" -> Color.parseColor("#9F6EF6")
                                item.perm == "1" -> Color.parseColor("#F06577")
                                item.perm == "2" -> Color.parseColor("#23A4FF")
                                item.perm == "7" -> Color.parseColor("#cfb6fa")
                                item.ext?.contains("\"uid\":\"${App.uid}\"") == true -> Color.parseColor("#1FCDC9")
                                else -> Color.parseColor("#FFA800")
                            }
                        )
                        // The listener is set on every bind, but banned and deleted are read when
                        // the tap happens, so flags refreshed later by loadMessages(2) apply to
                        // rows already on screen.
                        helper.itemView.setOnClickListener {
                            if (item.content_type != "system" && (banned == 1 || deleted == 1) &&
                                item.perm != "1" &&
                                item.perm != "2" && item.perm != "3"
                            ) {
                                val itemMenu = ChatMenuDialog(requireContext())
                                itemMenu.setData(
                                    item.nickname,
                                    banned,
                                    deleted
                                )
                                // Delete acts at once; ban first asks for confirmation with the
                                // user's nickname.
                                itemMenu.setOnMenuClickListener {
                                    if (it.id == R.id.tvDelete) {
                                        requestDeleteMessage(item)
                                    } else if (it.id == R.id.tvBan) {
                                        val confirmDialog = ConfirmDialog(requireContext())
                                        confirmDialog.setContent(
                                            "是否禁言：${item.nickname}",
                                            getString(R.string.string_confirm)
                                        )
                                        confirmDialog.setOnConfirmListener {
                                            banUser(item)
                                        }
                                        confirmDialog.show()
                                    }
                                }
                                itemMenu.show()

                            }
                        }
                    }

                }

            }
        val rv = mView!!.findViewById<RecyclerView>(R.id.rvChat)
        rv.adapter = adapter
        if (!roomId.isNullOrEmpty()) {
            loadMessages(0)
        }
    }

    /**
     * Posts the room id, the message mid and the author's uid; on code 200 only that one item is
     * removed locally, otherwise the server msg is shown.
     */
    private fun requestDeleteMessage(item: RoomBean) {
        OkClientHelper.post(
            requireActivity(),
            "room/message/del",
            FormBody.Builder()
                .add("room_id", roomId.toString())
                .add("mid", item.mid)
                .add("from_uid", item.uid)
                .build(), BaseResData::class.java, object : NetCallback {
                override fun onFailure(error: Any?) {
                    showToast(ErrorMessageExtractor.extract(error))
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(result: Any?) {
                    result as BaseResData
                    if (result.code == 200) {
                        // Removes the first element equal to item, so the list is edited in place
                        // without a refetch.
                        messages.remove(item)
                        adapter.notifyDataSetChanged()
                    } else {
                        showToast(result.msg)
                    }
                }
            })
    }

    /**
     * The ban needs the account uid and platform read from the item's ext JSON; rows with null or
     * empty ext return without any request.
     */
    private fun banUser(item: RoomBean) {
        if (item.ext.isNullOrEmpty()) return
        // JSONObject.getString throws when a key is missing, and nothing here catches it, so the
        // post below is never reached in that case.
        val json = JSONObject(item.ext)
        OkClientHelper.post(
            requireActivity(),
            "room/ban_user",
            FormBody.Builder()
                .add("ban_uid", item.uid)
                .add("acc_uid", json.getString("uid"))
                .add("acc_platform", json.getString("platform"))
                .add("yx_room_id", yxRoomId.toString())
                .add("room_id", roomId.toString())
                .build(), BaseResData::class.java, object : NetCallback {
                override fun onFailure(error: Any?) {
                    showToast(ErrorMessageExtractor.extract(error))
                }

                override fun onSuccess(result: Any?) {
                    result as BaseResData
                    // On success every message with the banned uid is dropped; the server msg is
                    // shown whether or not the ban succeeded.
                    if (result.code == 200) {
                        removeMessagesByUid(item.uid)
                    }
                    showToast(result.msg)
                }
            })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun removeMessagesByUid(uid: String) {
        try {
            if (messages.isNotEmpty()) {
                messages.removeAll(messages.filter {
                    it.uid == uid
                })
                adapter.notifyDataSetChanged()
            }
        } catch (ex: Throwable) {
        }

    }

    /**
     * Scans from index 0, the newest end, so it returns the mid of the newest txt message, or an
     * empty string when there is none.
     */
    private fun getLastTextMid(): String {
        return if (messages.isNotEmpty()) messages.firstOrNull {
            it.content_type == "txt"
        }?.mid ?: "" else ""
    }

    /**
     * Cursor for pull-to-refresh paging: set from the first item of a history response, which
     * after reversal is the entry drawn at the top; bindRoom resets it to empty, and
     * loadMessages(3) does nothing while it is empty.
     */
    private var lastMid: String? = ""
    /**
     * IO scope owned by this fragment for the notice scroll; it is cancelled only in onDestroy.
     */
    private val scope =
        CoroutineScope(Dispatchers.IO)

    /**
     * Uses the input box's window token, so this needs mView to be present.
     */
    private fun hideKeyboard() {
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            mView!!.findViewById<EnterSendEditText>(R.id.etContent).windowToken,
            0
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeMessagesWithUid(uid: String) {
        if (messages.isNotEmpty()) {
            val remove = messages.filter {
                it.ext.contains(":\"$uid\",")
            }
            messages.removeAll(remove)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Type selects the request: 0 replaces the list, 1 prepends newer messages, 2 refreshes only
     * the moderation flags, 3 appends older messages for pull-to-refresh; types 0 to 2 return
     * early while AppConfig.isChatClosed() is true.
     */
    private fun loadMessages(type: Int) {
        when (type) {
            0 -> {
                if (AppConfig.isChatClosed()) return
                OkClientHelper.get(
                    activity,
                    "room/message/history?room_id=$roomId",
                    ChatRoomData::class.java,
                    object : NetCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(result: Any?) {
                            result as ChatRoomData
                            if (result.code == 200) {
                                banned = result.data.is_ban
                                deleted = result.data.is_del
                                result.data?.let {
                                    // Full replace: the server list is reversed so its last entry
                                    // lands at index 0, the bottom of the screen.
                                    messages.clear()
                                    messages.addAll(it.data.reversed())
                                    adapter.notifyDataSetChanged()
                                    // Scrolling waits 200 ms, giving the RecyclerView time to lay
                                    // out the new data before it jumps to the newest row.
                                    mView!!.findViewById<RecyclerView>(R.id.rvChat).postDelayed(
                                        {
                                            mView!!.findViewById<RecyclerView>(R.id.rvChat)
                                                .scrollToPosition(0)
                                        }, 200
                                    )

                                    if (it.data.isNotEmpty()) {
                                        // data[0] is the entry that ends up last in messages, so
                                        // the next pull-to-refresh pages from the top row.
                                        lastMid = it.data[0].mid
                                    }

                                }
                            }
                        }

                        override fun onFailure(error: Any?) {

                        }
                    })
            }
            1 -> {
                if (AppConfig.isChatClosed()) return
                // Asks for messages relative to the newest text mid, or sends an empty mid when
                // the list is empty; the reversed result is inserted at index 0, so it joins the
                // bottom of the screen.
                OkClientHelper.get(
                    activity,
                    "room/message/history?room_id=$roomId&mid=${
                        if (messages.size == 0) {
                            ""
                        } else {
                            getLastTextMid()
                        }
                    }",
                    ChatRoomData::class.java,
                    object : NetCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(result: Any?) {
                            result as ChatRoomData
                            if (result.code == 200) {
                                result.data?.let {
                                    messages.addAll(0, it.data.reversed())
                                    adapter.notifyDataSetChanged()
                                    mView!!.findViewById<RecyclerView>(R.id.rvChat)
                                        .scrollToPosition(0)
                                }
                            }
                        }

                        override fun onFailure(error: Any?) {

                        }
                    })
            }
            // Runs after login: the same history request, but only banned and deleted are taken,
            // so rows are not reloaded.
            2 -> {
                // 登录
                if (AppConfig.isChatClosed()) return
                OkClientHelper.get(
                    activity,
                    "room/message/history?room_id=$roomId",
                    ChatRoomData::class.java,
                    object : NetCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(result: Any?) {
                            result as ChatRoomData
                            if (result.code == 200) {
                                banned = result.data.is_ban
                                deleted = result.data.is_del
                            }
                        }

                        override fun onFailure(error: Any?) {

                        }
                    })
            }
            3 -> {
                // With chat closed or no cursor yet, the spinner is stopped at once and nothing is
                // requested.
                if (AppConfig.isChatClosed() || lastMid.isNullOrEmpty()) {
                    mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                        false
                } else {
                    OkClientHelper.get(
                        activity,
                        "room/message/history?room_id=$roomId&mid=$lastMid&compare=desc",
                        ChatRoomData::class.java,
                        object : NetCallback {
                            @SuppressLint("NotifyDataSetChanged")
                            override fun onSuccess(result: Any?) {
                                result as ChatRoomData
                                if (result.code == 200) {
                                    banned = result.data.is_ban
                                    deleted = result.data.is_del
                                    result.data?.let {
                                        try {
                                            // The cursor moves to the first item of the new page,
                                            // the oldest one; if the page is empty it stays as
                                            // it was.
                                            lastMid = it.data?.firstOrNull()?.mid
                                                ?: lastMid
                                        } catch (ex: Exception) {
                                        }
                                        // Appended at the end because this page goes above the
                                        // rows already on screen.
                                        messages.addAll(it.data.reversed())
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                                // The spinner is stopped on every path, including non-200 codes
                                // and failures.
                                mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                                    false
                            }

                            override fun onFailure(error: Any?) {
                                mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                                    false
                            }
                        })
                }
            }
        }
    }

    override fun initView() {
        // With reverseLayout and stackFromEnd, adapter position 0 sits at the bottom and rows
        // stack upward, which is why "scroll to newest" is scrollToPosition(0) everywhere here.
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        mView!!.findViewById<RecyclerView>(R.id.rvChat)
            .layoutManager = layoutManager
        // Both preferences are stored per user by appending App.uid to the key.
        joinHintEnabled = SpUtils.getBoolean(
            activity,
            "roomChatJoinHint${App.uid}", false
        )
        mView!!.findViewById<ImageView>(R.id.ivJoinHint).isSelected = joinHintEnabled
        if (SpUtils.getBoolean(
                activity, "enterSendMsg${App.uid}", false
            )
        ) {
            // When the user enabled enter-to-send, the keyboard shows a send action and input
            // becomes single-line text, which is what the editor action listener in bindListeners
            // reacts to.
            mView!!.findViewById<EnterSendEditText>(R.id.etContent).imeOptions =
                EditorInfo.IME_ACTION_SEND
            mView!!.findViewById<EnterSendEditText>(R.id.etContent).inputType =
                InputType.TYPE_CLASS_TEXT
        }
        // The notice gets focus and LinkMovementMethod so links in the parsed notice can be
        // tapped.
        mView?.findViewById<TextView>(R.id.tvNotice)?.requestFocus()
        mView?.findViewById<TextView>(R.id.tvNotice)?.movementMethod =
            LinkMovementMethod.getInstance()
    }

    override fun bindListeners() {
        // Toggles the join-hint switch and saves it; selected means system join messages are
        // suppressed in onRoomEvent.
        mView!!.findViewById<ImageView>(R.id.ivJoinHint).setOnClickListener {
            mView!!.findViewById<ImageView>(R.id.ivJoinHint).let {
                it.isSelected = !it.isSelected
                joinHintEnabled = it.isSelected
                SpUtils.putBoolean(
                    activity,
                    "roomChatJoinHint${App.uid}",
                    it.isSelected
                )
                showToast(if (it.isSelected) "入场通知已关闭" else "入场通知已开启")
            }
        }
        // The send button checks, in order, that chat is open, that the user is logged in, and
        // that the input is not empty before sending.
        mView!!.findViewById<TextView>(R.id.tvSend).setOnClickListener {
            if (AppConfig.isChatClosed()) {
                showToast("聊天室暂未开放")
                return@setOnClickListener
            }
            if (checkLogin(requireContext(), true)) {
                if (!CommonUtils.checkEmpty(mView!!.findViewById<EnterSendEditText>(R.id.etContent), 0)) {
                    sendMessage()
                }
            }
        }
        mView!!.findViewById<RecyclerView>(R.id.rvChat)
            .addOnItemTouchListener(object :
                RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ): Boolean {
                    // Hides the keyboard on each touch-down over the list but returns false, so
                    // scrolling and row taps still reach the RecyclerView.
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        hideKeyboard()
                    }
                    return false
                }

                override fun onTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ) {
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }
            })
        // Returning true consumes the send action; false is returned for other actions or empty
        // trimmed text, leaving the default editor behaviour.
        mView!!.findViewById<EnterSendEditText>(R.id.etContent)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (AppConfig.isChatClosed()) {
                        showToast("聊天室暂未开放")
                        return@setOnEditorActionListener true
                    }
                    if (!checkLogin(requireContext(), true)) {
                        return@setOnEditorActionListener true
                    }
                    if (!TextUtils.isEmpty(
                            mView!!.findViewById<EnterSendEditText>(R.id.etContent).text.toString()
                                .trim()
                        )
                    ) {
                        sendMessage()
                        return@setOnEditorActionListener true
                    }
                }
                false
            }
        mView!!.findViewById<TextView>(R.id.tvNewMsg).setOnClickListener {
            mView!!.findViewById<TextView>(R.id.tvNewMsg).visibility = View.GONE
            mView!!.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
        }
        mView!!.findViewById<RecyclerView>(R.id.rvChat).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                // Once scrolling stops with position 0 or 1 fully visible, the user is back at the
                // newest rows, so the new-message tip is hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager =
                        mView!!.findViewById<RecyclerView>(R.id.rvChat).layoutManager as LinearLayoutManager
                    val firstCompletelyVisibleItemPosition =
                        layoutManager.findFirstCompletelyVisibleItemPosition()
                    if (firstCompletelyVisibleItemPosition <= 1) {
                        mView!!.findViewById<TextView>(R.id.tvNewMsg).visibility =
                            View.GONE
                    }
                }
            }
        })

        mView!!.findViewById<EnterSendEditText>(R.id.etContent)
            .addTextChangedListener(object : SimpleTextWatcher() {
                // The send button is shown only while the box holds text.
                override fun afterTextChanged(s: Editable?) {
                    try {
                        mView!!.findViewById<TextView>(R.id.tvSend).visibility =
                            if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE
                    } catch (ex: Exception) {
                    }
                }
            })
        // Pull-to-refresh loads older history through the lastMid cursor.
        mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadMessages(3)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onForbiddenEvent(event: ForbiddenEvent) {
        // Type 1 removes the user's messages only when the event names this room; type 2 removes
        // them whatever the room.
        try {
            if (messages.isNotEmpty()) {
                if (
                    event.type == 1 && event.roomId == roomId ||
                    event.type == 2
                ) {
                    messages.removeAll(messages.filter {
                        it.uid == event.uid
                    })
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Each attempt waits 20 ms on the IO scope, asks tvNotice to lay out again, then compares
     * hsvNotice.scrollX with the notice width minus the screen width. With scrollX 0, a 1500px
     * notice on a 1080px screen gives 0 < 420, so the animator starts if the notice has text and
     * is shown; otherwise the method calls itself again. The loop ends when an animator starts,
     * startJob is cancelled (setNotice's layout listener does so for a notice narrower than the
     * screen), or scope is cancelled.
     */
    private fun startNoticeScroll() {
        try {
            startJob = scope.launch {
                delay(20)
                launch(Dispatchers.Main) {
                    mView?.findViewById<TextView>(R.id.tvNotice)?.requestLayout()
                }
                try {
                    if ((mView?.findViewById<HorizontalScrollView>(R.id.hsvNotice)?.scrollX ?: 0) <
                        (mView?.findViewById<TextView>(R.id.tvNotice)?.width ?: 0) -
                        resources.displayMetrics.widthPixels
                    ) {
                        if (mView?.findViewById<TextView>(R.id.tvNotice)?.text?.isNotEmpty() == true) {
                            launch(Dispatchers.IO) {
                                withContext(Dispatchers.Main) {
                                    val noticeView = mView?.findViewById<TextView>(R.id.tvNotice)
                                    val scrollView =
                                        mView?.findViewById<HorizontalScrollView>(R.id.hsvNotice)
                                    if (noticeView != null && scrollView != null && noticeView.isShown) {
                                        // Scrolls scrollX from 0 to the notice width minus the
                                        // scroll view width over 6 seconds at constant speed, and
                                        // repeats it without end.
                                        ObjectAnimator.ofInt(
                                            scrollView,
                                            "scrollX",
                                            0,
                                            noticeView.width - scrollView.width
                                        ).apply {
                                            repeatCount = ValueAnimator.INFINITE
                                            duration = 6000
                                            interpolator = LinearInterpolator()
                                            start()
                                        }
                                    } else {
                                        startNoticeScroll()
                                    }
                                }
                            }
                        } else {
                            startNoticeScroll()
                        }
                    } else {
                        startNoticeScroll()
                    }
                } catch (ex: Exception) {

                }
            }
        } catch (ex: Exception) {
        }

    }

    /**
     * The box is cleared before the request, and the message is not added to messages here; only a
     * non-200 code reaches the user, as a toast.
     */
    private fun sendMessage() {
        val value = mView!!.findViewById<EnterSendEditText>(R.id.etContent).text.toString()
        mView!!.findViewById<EnterSendEditText>(R.id.etContent).setText("")
        requireActivity().sendChatMessage(
            roomId,
            value,
            yxRoomId
        ) { code, _, msg ->
            if (code != 200) {
                showToast(msg)
            }
        }
    }

    override fun onKeyboardStateChanged(show: Boolean, height: Int) {
        try {
            if (mView != null) {
                // After 50 ms the list jumps to the newest row, and the new-message tip is hidden
                // only when the keyboard opened while the fragment is resumed.
                mView!!.findViewById<RecyclerView>(R.id.rvChat).postDelayed({
                    mView!!.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                    if (show && isResumed) {
                        mView!!.findViewById<TextView>(R.id.tvNewMsg).visibility = View.GONE
                    }
                }, 50)

                // The join-hint toggle is hidden while the keyboard is open.
                mView!!.findViewById<ImageView>(R.id.ivJoinHint).visibility =
                    if (show) View.GONE else View.VISIBLE
            }
        } catch (ex: Exception) {

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomEvent(event: RoomMsgEvent) {
        // Events are ignored while chat is closed or when they belong to another room.
        if (AppConfig.isChatClosed()) return
        if (event.msg.room_id == roomId) {
            if (joinHintEnabled && event.msg.content_type == "system") {
                return
            }

            // System text ending in the join phrase loses that suffix, and its first welcome word
            // becomes a space: welcome+Tom+joined becomes " Tom" before it is formatted into
            // string_room_notice as HTML.
            if (event.msg.content_type == "system") {
                val substring =
                    if (event.msg.content.endsWith("加入聊天室")) {
                        event.msg.content.substring(
                            0, event.msg.content.indexOf("加入聊天室")
                        )
                    } else {
                        event.msg.content
                    }
                mView?.findViewById<TextView>(R.id.tvJoinNotice)?.text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.string_room_notice),
                            substring.replaceFirst("欢迎", " ")
                        )
                    )
                // The slide-in animation is set only when the banner was hidden, so a burst of
                // joins updates the text without restarting it.
                if (mView?.findViewById<TextView>(R.id.tvJoinNotice)?.isVisible != true) {
                    mView?.findViewById<TextView>(R.id.tvJoinNotice)?.visibility = View.VISIBLE
                    mView?.findViewById<TextView>(R.id.tvJoinNotice)?.animation =
                        AnimationUtils.makeInChildBottomAnimation(
                            requireContext()
                        )
                }
                // Cancelling the previous timer means the banner hides 3 seconds after the latest
                // join message, not the first.
                noticeJob?.cancel()
                noticeJob = lifecycleScope.launch(Dispatchers.IO) {
                    delay(3000)
                    launch(Dispatchers.Main) {
                        mView?.findViewById<TextView>(R.id.tvJoinNotice)?.visibility = View.GONE
                    }
                }
            } else {
                // New chat messages go to index 0, the bottom of the screen.
                messages.add(0, event.msg)
                val layoutManager =
                    mView!!.findViewById<RecyclerView>(R.id.rvChat).layoutManager as LinearLayoutManager
                val firstVisibleItemPosition =
                    layoutManager.findFirstVisibleItemPosition()
                // When the user has scrolled away from the bottom and there are at least 3
                // messages, the row is inserted without moving the view and the new-message tip
                // appears; otherwise the list refreshes and jumps to the newest row.
                if (firstVisibleItemPosition != 0 && messages.size >= 3) {
                    adapter.notifyItemInserted(0)
                    mView!!.findViewById<TextView>(R.id.tvNewMsg).visibility = View.VISIBLE
                } else {
                    adapter.notifyDataSetChanged()
                    mView!!.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Timer that hides the join banner; onRoomEvent replaces it on each system message.
     */
    private var noticeJob: Job? = null

    /**
     * Shows the parsed notice, or a default rule text when parsing yields null, then restarts the
     * scroll loop.
     */
    fun setNotice(notice: String?) {
        mView?.findViewById<TextView>(R.id.tvNotice)
            ?.setText(
                SpanUtils.parseNotice(requireContext(), notice)
                    ?: "传播任何广告诈骗、敏感词汇等信息的，封号处理。"
            )
        startJob?.cancel()
        startNoticeScroll()
        // One-shot layout listener: it removes itself on the first layout, and if the notice is
        // narrower than the screen it cancels the scroll job.
        mView?.findViewById<TextView>(R.id.tvNotice)?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mView?.findViewById<TextView>(R.id.tvNotice)?.viewTreeObserver?.removeOnGlobalLayoutListener(
                    this
                )
                if ((mView?.findViewById<TextView>(R.id.tvNotice)?.width
                        ?: 0) < resources.displayMetrics.widthPixels
                ) {
                    startJob?.cancel()
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent) {
        // Only a login triggers the flag refresh; logout events change nothing here.
        if (event.isLogin) {
            loadMessages(2)
        }
    }

    /**
     * The scroll job and its scope are cancelled before super.onDestroy runs.
     */
    override fun onDestroy() {
        startJob?.cancel()
        scope.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        noticeJob?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomInit(event: RoomInitEvent) {
        // Fetches messages newer than the newest text message for this room and adds them at the
        // bottom.
        if (event.roomId == roomId) {
            loadMessages(1)
        }

    }


    @SuppressLint("SetTextI18n")
    fun bindRoom(
        roomId: String?, uid: String,
        sourceName: String?,
        yxRoomId: String?, bean: LiveDetailsData.LiveDetailsBean?
    ) {
        try {
            // The same room with another match refreshes the header only: its messages stay.
            val sameRoom = this.roomId == roomId
            this.roomId = roomId
            this.yxRoomId = yxRoomId
            if (!sameRoom) {
                lastMid = ""
                messages.clear()
            }
            if (mView == null) return
            adapter.notifyDataSetChanged()
            mView?.findViewById<TextView>(R.id.tvNewMsg)?.visibility = View.GONE
            setNotice(bean?.room_notice_new)
            mView?.findViewById<TextView>(R.id.tvHomeName)
                ?.setText(bean?.home_name_zh ?: bean?.home_team_zh)
            mView?.findViewById<TextView>(R.id.tvAwayName)
                ?.setText(bean?.away_name_zh ?: bean?.away_team_zh)
            mView?.findViewById<TextView>(R.id.tvAnchorName)?.setText(bean?.nickname)
            // Card counts and scores shown for an earlier match are hidden first; cards show only
            // when above 0 and the match type is "1".
            for (id in intArrayOf(R.id.tvHomeRed, R.id.tvHomeYellow, R.id.tvAwayYellow, R.id.tvAwayRed, R.id.tvHomeScore, R.id.tvAwayScore))
                mView?.findViewById<TextView>(id)?.visibility = View.GONE
            if ((bean?.away_red ?: 0) > 0 && bean?.type == "1") {
                mView?.findViewById<TextView>(R.id.tvAwayRed)?.visibility = View.VISIBLE
            }
            mView?.findViewById<TextView>(R.id.tvAwayRed)?.text = "${bean?.away_red ?: 0}"
            if ((bean?.home_yellow ?: 0) > 0 && bean?.type == "1") {
                mView?.findViewById<TextView>(R.id.tvHomeYellow)?.visibility = View.VISIBLE
            }
            mView?.findViewById<TextView>(R.id.tvHomeYellow)?.text = "${bean?.home_yellow ?: 0}"
            if ((bean?.away_yellow ?: 0) > 0 && bean?.type == "1") {
                mView?.findViewById<TextView>(R.id.tvAwayYellow)?.visibility = View.VISIBLE
            }
            mView?.findViewById<TextView>(R.id.tvAwayYellow)?.text = "${bean?.away_yellow ?: 0}"
            if ((bean?.home_red ?: 0) > 0 && bean?.type == "1") {
                mView?.findViewById<TextView>(R.id.tvHomeRed)?.visibility = View.VISIBLE
            }
            mView?.findViewById<TextView>(R.id.tvHomeRed)?.text = "${bean?.home_red ?: 0}"
            // The match header is hidden only when is_live is 0 and url is null; a null bean never
            // hides it.
            if (bean?.is_live == 0 && bean.url == null) {
                mView?.findViewById<ConstraintLayout>(R.id.clMatch)?.visibility = View.GONE
            }
            Glide.with(requireContext()).load(bean?.face)
                .transform(CircleCrop())
                .placeholder(R.mipmap.ic_default_avatar)
                .into(mView!!.findViewById<ImageView>(R.id.ivFace))
            Glide.with(requireContext()).load(bean?.home_logo).apply(
                RequestOptions().placeholder(
                    when (bean?.type) {
                        "1" -> R.mipmap.ic_football_logo
                        "2" -> R.mipmap.ic_basketball_logo
                        else -> R.mipmap.ic_default_logo
                    }
                )
            ).into(mView!!.findViewById<CircleImageView>(R.id.ivHomeLogo))
            Glide.with(requireContext()).load(bean?.away_logo).apply(
                RequestOptions().placeholder(
                    when (bean?.type) {
                        "1" -> R.mipmap.ic_football_logo
                        "2" -> R.mipmap.ic_basketball_logo
                        else -> R.mipmap.ic_default_logo
                    }
                )
            ).into(mView!!.findViewById<CircleImageView>(R.id.ivAwayLogo))

            // isSelected marks the types whose scores may be shown; setScores relies on this flag
            // later.
            if (bean?.type in listOf(
                    "1",
                    "2",
                    "8",
                    "9",
                    "10",
                    "11"
                )
            ) {
                mView?.findViewById<TextView>(R.id.tvHomeScore)?.isSelected = true
                mView?.findViewById<TextView>(R.id.tvAwayScore)?.isSelected = true
            } else {
                mView?.findViewById<TextView>(R.id.tvHomeScore)?.isSelected = false
                mView?.findViewById<TextView>(R.id.tvAwayScore)?.isSelected = false
            }
            // Scores are shown unless state is exactly 0, so a null bean or null state also shows
            // them when the type allows.
            if (!(bean?.state == 0)) {
                if (mView?.findViewById<TextView>(R.id.tvHomeScore)?.isSelected == true) {
                    mView?.findViewById<TextView>(R.id.tvHomeScore)?.visibility = View.VISIBLE
                    mView?.findViewById<TextView>(R.id.tvAwayScore)?.visibility = View.VISIBLE
                }
            }
            mView?.findViewById<TextView>(R.id.tvHomeScore)?.text = "${bean?.home_score ?: 0}"
            mView?.findViewById<TextView>(R.id.tvAwayScore)?.text = "${bean?.away_score ?: 0}"


            mView?.findViewById<TextView>(R.id.tvViewer)
                ?.setText(
                    CommonUtils.formatCount(bean?.viewer ?: "")
                )

            // History for a new room loads last, after the header is filled.
            if (!sameRoom) loadMessages(0)
        } catch (ex: Throwable) {
        }

    }

    /**
     * These four setters always make their count visible, whatever the match type, and then write
     * the new number.
     */
    fun setHomeYellow(homeYellow: Int) {
        if (mView?.findViewById<TextView>(R.id.tvHomeYellow)?.isVisible != true) {
            mView?.findViewById<TextView>(R.id.tvHomeYellow)?.visibility = View.VISIBLE
        }
        mView?.findViewById<TextView>(R.id.tvHomeYellow)?.text = "${homeYellow}"
    }

    fun setHomeRed(homeRed: Int) {
        if (mView?.findViewById<TextView>(R.id.tvHomeRed)?.isVisible != true) {
            mView?.findViewById<TextView>(R.id.tvHomeRed)?.visibility = View.VISIBLE
        }
        mView?.findViewById<TextView>(R.id.tvHomeRed)?.text = "${homeRed}"
    }

    fun setAwayYellow(awayYellow: Int) {
        if (mView?.findViewById<TextView>(R.id.tvAwayYellow)?.isVisible != true) {
            mView?.findViewById<TextView>(R.id.tvAwayYellow)?.visibility = View.VISIBLE
        }
        mView?.findViewById<TextView>(R.id.tvAwayYellow)?.text = "${awayYellow}"
    }

    fun setAwayRed(awayRed: Int) {
        if (mView?.findViewById<TextView>(R.id.tvAwayRed)?.isVisible != true) {
            mView?.findViewById<TextView>(R.id.tvAwayRed)?.visibility = View.VISIBLE
        }
        mView?.findViewById<TextView>(R.id.tvAwayRed)?.text = "${awayRed}"
    }

    /**
     * Score views become visible only when bindRoom marked them selected; a null score leaves its
     * text unchanged, and runCatching turns any failure into a Result instead of throwing.
     */
    fun setScores(homeScore: Int?, awayScore: Int?) = runCatching {
        if (mView?.findViewById<TextView>(R.id.tvHomeScore)?.isSelected == true) {
            mView?.findViewById<TextView>(R.id.tvHomeScore)?.visibility = View.VISIBLE
            mView?.findViewById<TextView>(R.id.tvAwayScore)?.visibility = View.VISIBLE
        }
        if (homeScore != null)
            mView?.findViewById<TextView>(R.id.tvHomeScore)?.text = "$homeScore"
        awayScore?.let {
            mView?.findViewById<TextView>(R.id.tvAwayScore)?.text = "$it"
        }
    }

    override fun onPageSelected(index: Int) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun deleteMsgEvent(event: UserMsgDeleteEvent) {
        try {
            // A null uid skips removal; other failures are swallowed.
            val uid = event.bean.uid
            if (uid != null) {
                removeMessagesWithUid(uid)
            }
        } catch (ex: Exception) {

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteRoomEvent(event: RoomDeleteMsgEvent) {
        // Removes every message whose mid is one of the event's mids (comma-separated), then redraws
        // the whole list.
        if (messages.isNotEmpty()) {
            val filter = messages.filter {
                event.bean.mid.split(",").contains(it.mid)
            }
            messages.removeAll(filter)
            adapter.notifyDataSetChanged()
        }
    }


}
