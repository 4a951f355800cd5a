/*
 * Shows the signed-in user's friend list with letter section headers, a letter side bar and count
 * badges, and forwards taps to chat, profile, search, tag, group and scan screens. Friends saved
 * in the local database are shown first. The list is then replaced by a "get_friend_list"
 * response, which is written back to the database on a background thread. All rows live in mData,
 * which the adapter, the letter decoration and the side bar share. Badge counts come from a
 * per-uid preference plus applyCountLive and unreadCountLive, and their sum goes to MainActivity
 * tab 0. EventBus events, registered in initData and unregistered in onDestroy, trigger refetches,
 * count updates and online-state changes.
 */
package com.ixnelin.moment.module.contact

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.moment.common.R
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import app.moment.common.event.ApplyCountEvent
import com.ixnelin.moment.event.FriendEvent
import com.ixnelin.moment.event.LoginEvent
import app.moment.common.event.OperatorEvent
import app.moment.common.event.UserOfflineEvent
import com.ixnelin.moment.image.ImageUrl as AvatarUrls
import com.ixnelin.moment.callback.NetCallback
import app.moment.common.scan.ScanHelper
import app.moment.common.ui.LetterDecoration
import app.moment.common.ui.VisibilityListener
import com.ixnelin.moment.utils.TopSmoothScroller as PositionSmoothScroller
import com.ixnelin.moment.utils.Prefs as SpHelper
import com.ixnelin.moment.utils.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.FriendArraysData
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.TypeFragment
import com.ixnelin.moment.module.applyCountLive
import com.ixnelin.moment.module.layoutVisibleLive
import com.ixnelin.moment.module.unreadCountLive
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.contact.tags.TagActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.LayoutFriendHeadTypeView
import com.ixnelin.moment.widget.SideBar
import com.ixnelin.moment.widget.TransLayout
import com.zalverio.conversation.entity.user.BaseUserBean
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ContactListFrag: BaseFrag(), VisibilityListener {
    /**
     * The backing list for the adapter, the letter headers and the side bar lookup, so row
     * positions match indexes here. It is only changed on the main thread.
     */
    private val mData: ArrayList<BaseUserBean> by lazy { arrayListOf() }

    lateinit var adapter:QuickAdapter<BaseUserBean>
    /**
     * Set while a friend-list request is in flight, so repeated triggers such as login, init and
     * operator events send only one request at a time.
     */
    private val isLoading = AtomicBoolean(false)
    /**
     * Set while a background database save runs; cacheFriends skips saving any list that arrives
     * in that window.
     */
    private val isSaving = AtomicBoolean(false)
    /**
     * Tracks whether onVisibilityChanged last reported the page as visible; onResume uses it to
     * refresh rows only on the visible page.
     */
    private var shown: Boolean = false
    override fun getLayoutId(): Int = R.layout.frag_contact_list

    @SuppressLint("")
    override fun initData() {
        EventBus.getDefault().register(this)
        // 优先加载本地数据
        loadLocalFriends()
        // Reads the pending friend-request count for the current uid, defaulting to 0, and shows
        // it on the "new friend" header.
        setApplyCount(  SpHelper.getInt( activity, "applyFriendCount" + App.uid, 0)   )
        // The adapter is built over mData after loadLocalFriends has run, so friends read from the
        // database appear once the adapter is attached.
        adapter = object : QuickAdapter<BaseUserBean>(activity, R.layout.item_contact_friend, mData) {
            override fun convert(
                helper: ViewHolderHelper,
                item: BaseUserBean
            ) {
                try {
                    Glide.with(requireContext())
                        .asBitmap()
                        .load(AvatarUrls.url(item.avatar))
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.default_avatar)
                                .error(R.drawable.default_avatar)
                        )
                        .into(helper.getImageView(R.id.iv_avatar))
                } catch (e: Exception) {
                    // 忽略图片加载异常
                }

                try {
                    helper.getTextView(R.id.tv_name).text = if (item.remark.isNullOrEmpty()) item.nickname else item.remark
                } catch (e: Exception) {
                    // 忽略视图访问异常
                }

                // An online friend shows no time; otherwise the label is the seconds since logout.
                // Logging out at 1000 with the clock at 1600 passes 600 to timeAgo.
                helper.getTextView(R.id.tv_time).text =   if (item.state == "online")  ""  else   TimeUtils.timeAgo(System.currentTimeMillis()/1000 - item.logout_timestamp)

                // The offline marker and the selected state of the state view both follow the same
                // "online" check, so the two always agree.
                helper.getView(R.id.view_offline).visibility =  if (item.state == "online") View.GONE else  View.VISIBLE
                helper.getView(R.id.view_state).isSelected =    item.state != "online"

                val talk = helper.getView(R.id.iv_talk)
                // The chat screen gets the same display name as the row: the remark, or the
                // nickname when the remark is null or empty.
                talk.setOnClickListener { requireActivity().startActivity<P2PActivity>("uid" to item.uid, "name" to (if (item.remark.isNullOrEmpty()) item.nickname else item.remark)) }
            }
        }

        val friendList = requireView().findViewById<RecyclerView>(R.id.rv_friends)
        friendList.adapter = adapter

        // 增加字母分割线
        val decoration = object : LetterDecoration(requireContext()) {
            // Returns null for a position outside mData, which can happen while the list is being
            // replaced.
            override fun getGroupTag(position: Int): String? = try {
                mData[position].letter
            } catch (e: Exception) {
                null
            }
        }
        decoration.setColor((ContextCompat.getColor(requireContext(),R.color.letter_divider)))

        friendList.addItemDecoration(decoration)

        // Sent after the local rows are shown, so the cached list stays on screen until the
        // response replaces it.
        requestFriends(0)

        val applyFriendCount = SpHelper.getInt( activity, "applyFriendCount" + App.uid, 0)

        if (applyFriendCount > 0) {
            setApplyCount(applyFriendCount)
        }

        // 设置条栏的显示与隐藏
        requireView().findViewById<RelativeLayout>(R.id.rl_viewer).visibility =
            if (layoutVisibleLive.value == true) View.VISIBLE else View.GONE
    }

    override fun initEvent() {

        // Clears the stored count and the stored request data before refreshBadges runs, so the
        // badges read 0 before the notification screen opens.
        requireView().findViewById<LayoutFriendHeadTypeView>(R.id.head_new_friend).setOnClickListener {
            SpHelper.putInt( activity, "applyFriendCount" + App.uid, 0)
            setApplyCount( 0)
            SpHelper.put( context, "apply_friend_arrays" + App.uid, null)
            // 刷新底栏徽标
            refreshBadges()

            requireActivity().  startActivity<NewNotifyActivity>()
        }

        requireView().findViewById<LayoutFriendHeadTypeView>(R.id.head_group).setOnClickListener { requireActivity(). startActivity<GroupManagerActivity>() }

        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            ScanHelper.start(requireContext())
        }

        val sideBar = requireView().findViewById<SideBar>(R.id.side_bar)
        sideBar.setTextView(requireView().findViewById<TextView>(R.id.tv_letter))
        sideBar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener{
            override fun onTouchingLetterChanged(letter: String) {
                try {
                    if (mData.isNotEmpty()) {
                        // Leaves without scrolling when no friend has the touched letter.
                        val search = mData.firstOrNull { it.letter == letter } ?: return
                        val position = mData.indexOf(search)
                        // Jumps without animation while the finger moves; the smooth scroll runs
                        // only on release.
                        requireView().findViewById<RecyclerView>(R.id.rv_friends).layoutManager?.scrollToPosition(position) ?: return
                    }
                }catch (e:Exception){}
            }

            override fun onUpEvent(letter: String) {
                // Waits 100 ms off the main thread, then smooth-scrolls on the main thread to the
                // first friend under the released letter.
                lifecycleScope.launch( Dispatchers.Default) {
                    delay(100)

                    launch(Dispatchers.Main) {
                        try {
                            if (mData.isNotEmpty()) {
                                val match = mData.firstOrNull { it.letter == letter }
                                if (match != null) {
                                    val position = mData.indexOf(match)


                                    val scroller = PositionSmoothScroller(requireContext())
                                    scroller.setTargetPosition(position)


                                    val layoutManager = requireView().findViewById<RecyclerView>(R.id.rv_friends).layoutManager
                                    layoutManager?.startSmoothScroll(scroller)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        })

        // Opens the profile of the friend at the clicked position, looked up in mData by index.
        adapter.setOnItemClickListener { v, position -> requireActivity().startActivity<UserDetailsActivity>("uid" to mData[position].uid) }
        requireView().findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener {   requireActivity().startActivity<SearchFriendActivity>("type" to 0)  }
        requireView().findViewById<LayoutFriendHeadTypeView>(R.id.head_tag).setOnClickListener { requireActivity().startActivity<TagActivity>() }

        // 跳转到 Recent 页
        requireView().findViewById<RelativeLayout>(R.id.rl_recent).setOnClickListener {
            (requireActivity() as MainActivity).selectTab(TypeFragment.Recent)
        }

        // 跳转到 Viewer 页
        requireView().findViewById<RelativeLayout>(R.id.rl_viewer).setOnClickListener {
            (requireActivity() as MainActivity).selectTab(TypeFragment.Viewer)
        }

        // 数量变化时刷新底栏徽标
        applyCountLive.observe(this) { refreshBadges() }

        // 数量变化时刷新对应徽标
        unreadCountLive.observe(this) { count ->
            requireView().findViewById<TextView>(R.id.tv_unread_count).text = if (count > 99) "99+" else "$count"
            // Shows the unread label only when the count is positive, and caps its text at "99+":
            // 150 shows "99+", 0 is hidden.
            requireView().findViewById<TextView>(R.id.tv_unread_count).visibility = if (count > 0) View.VISIBLE else View.GONE
            refreshBadges()
        }

        // 即时显示或隐藏条栏
        layoutVisibleLive.observe(this) { visible ->
            requireView().findViewById<RelativeLayout>(R.id.rl_viewer).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun initView() {
        // Runs before initData in the base-class order, so the list has a layout manager before
        // its adapter is set.
        requireView().findViewById<RecyclerView>(R.id.rv_friends).layoutManager = LinearLayoutManager(activity)

        // 同步底栏徽标
        refreshBadges()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initData, so events stop reaching the fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    private fun loadLocalFriends() {
        try {
            // Returns with mData unchanged when the database yields null.
            val local = DbDao.getDao(requireActivity()).getFriends() ?: return

            // Orders groups so "@" comes first, "#" comes last and all other letters compare as
            // strings. The letters #, B, @, A sort to @, A, B, #. Equal letters keep their stored
            // order.
            val sorted = local.sortedWith(Comparator { o1, o2 ->
                try {
                    when {
                        o1.letter == o2.letter -> 0
                        o1.letter == "@" || o2.letter == "#" -> -1
                        o1.letter == "#" || o2.letter == "@" -> 1
                        else -> o1.letter.compareTo(o2.letter)
                    }
                } catch (e: Exception) {
                    0
                }
            })

            mData.addAll(sorted)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

    }

    private fun requestFriends(page: Int) {
        // Only page 0 is ever fetched; any other page, or a call while a request is in flight,
        // does nothing.
        if (page == 0 && !isLoading.get()) {
            isLoading.set(true)

            OkClientHelper.instance.request(
                activity,
                "get_friend_list",
                FriendArraysData::class.java,
                object : NetCallback {
                    override fun onError(msg: Any?) {
                        isLoading.set(false)
                        // Hides the loading state on failure and keeps any rows already shown from
                        // the database.
                        requireView().findViewById<TransLayout>(R.id.trans_layout).showContent()
                    }

                    @SuppressLint("", "NotifyDataSetChanged")
                    override fun onSuccess(data: Any?) {
                        data as FriendArraysData
                        // 异步保存到本地
                        try {
                            // The list is cleared and the adapter told before new rows are added,
                            // so the view never holds positions that are no longer in mData.
                            mData.clear()
                            adapter.notifyDataSetChanged()
                            mData.addAll(data.data.list)
                            // Saving is started only for a non-null list.
                            data.data.list?.let { cacheFriends(it) }
                        }catch (_:Exception){}
                        adapter.notifyDataSetChanged()
                        // A null list clears both the saved friends and the shown list, so a
                        // response with no list empties the page.
                        handleFriendList(data.data?.list)
                        isLoading.set(false)
                    }
                })
        }
    }

    /**
     * 可见性变化时回调
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onVisibilityChanged(visibility: Int) {
        // A value of 1 means the page became visible; it refreshes rows and badges only after
        // initData has created the adapter.
        if (visibility == 1 && this::adapter.isInitialized) {

            if (mData.isNotEmpty()) adapter.notifyDataSetChanged()
            refreshBadges()
        }
        shown = visibility == 1
        if (shown) {
            try {
                if (!this::adapter.isInitialized || mData.isEmpty()) return
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 更新通讯录各视图的推送项数量
     */
    private fun setApplyCount(count: Int){
        // Sets only the count on the "new friend" header view and does not write the preference.
        requireView().findViewById<LayoutFriendHeadTypeView>(R.id.head_new_friend).setCount(count)
    }

    /**
     * Reads the stored count, the live request count and the live unread count, and reports their
     * sum on MainActivity tab 0. With 3 stored, 2 live and 100 unread, the tab badge gets 105. Any
     * exception, such as a missing view, leaves the badges unchanged.
     */
    private fun refreshBadges() {
        try {
            // 本地存储朋友通知数量
            val applyCount = SpHelper.getInt(activity, "applyFriendCount" + App.uid, 0)
            // 最大显示 99+
            requireView().findViewById<TextView>(R.id.tv_apply_count).text = if (applyCount > 99) "99+" else "$applyCount"
            requireView().findViewById<TextView>(R.id.tv_apply_count).visibility = if (applyCount > 0) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.tv_live_count).visibility = if ((applyCountLive.value ?: 0) > 0) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.tv_live_count).text = if ((applyCountLive.value ?: 0) <= 99) (applyCountLive.value).toString() else "99+"
            // 底栏徽标为三项数量之和
            (requireActivity() as MainActivity).setTabBadge(0, applyCount + (applyCountLive.value ?: 0) + (unreadCountLive.value ?: 0))
        }catch (_:Exception){}
    }

    /**
     * 处理好友通知处理结果
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: FriendEvent) {

        // "init" and "addFriend" refetch the list. "friendApply" re-reads the stored count.
        // "clearApplyCount" sets the header to 0 but leaves the preference as it is, so
        // refreshBadges still uses the stored value. Other types are ignored.
        when (event.type) {
            "friendApply" -> {
                // 新的好友申请到达
                val applyCount = SpHelper.getInt(activity, "applyFriendCount" + App.uid, 0)
                setApplyCount(applyCount)
                refreshBadges()
            }

            "init" -> requestFriends(0)

            "clearApplyCount" -> {
                // 清零
                refreshBadges()
                setApplyCount(0)

            }

            "addFriend" -> requestFriends(0)
            else -> {}
            }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun handleFriendList(list: List<BaseUserBean>?) {
        // Called after every successful response and always hides the loading state, even when the
        // list is non-null and nothing else happens here.
        requireView().findViewById<TransLayout>(R.id.trans_layout).showContent()

        if (list == null) {
            DbDao.getDao(requireActivity()).clearFriends()
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 在子线程保存好友列表
     */

    @Synchronized
    @SuppressLint("NotifyDataSetChanged")
    private fun cacheFriends(list: List<BaseUserBean>) {
        try {
        // The flag is checked and set inside the synchronized method, so two callers cannot both
        // start a save. The thread clears the flag when it is done.
        if (isSaving.get()) return
        isSaving.set(true)
        Thread {
            DbDao.getDao(requireContext()).saveFriends(list)
            isSaving.set(false)
        }.start()
        }catch (e:Exception){}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onLoginEvent(event: LoginEvent) {
        // Logging in refetches the friend list; logging out empties the shown list and leaves the
        // database unchanged.
        if (event.isLoggedIn) requestFriends(0) else {
            mData.clear()
            adapter.notifyDataSetChanged()
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Refreshes rows on return to the screen so relative logout times like "5 minutes ago" are
        // redrawn with the current clock.
        if (shown && mData.isNotEmpty()) adapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorEvent(event: OperatorEvent) {
        // A refetch runs for action 1 when the group field is not "group", and for every action 2;
        // other actions are ignored.
        if (event.action == 1 && event.group != "group") {
            requestFriends(0)
        } else if (event.action == 2) {
            requestFriends(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateApplyCount(event: ApplyCountEvent) {
        try {
            // Re-reads the per-uid count from preferences, so the event itself carries no value.
            setApplyCount(SpHelper.getInt(activity, "applyFriendCount" + App.uid, 0))
        }catch (_:Exception){}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userOffline(event: UserOfflineEvent) {

        // Events for users not in the current list are ignored.
        val find = mData.firstOrNull {user->
            event.uid == user.uid
        } ?: return

        if (event.state == 1) {
            find.state =  "online"
        }else {
            find.state =  "offline"
            // Records the logout moment in seconds, matching the seconds-based difference computed
            // in convert.
            find.logout_timestamp =  (System.currentTimeMillis()/1000).toInt()
        }
        // Redraws only the changed row, using its current index in mData.
        adapter.notifyItemChanged(mData.indexOf(find))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
