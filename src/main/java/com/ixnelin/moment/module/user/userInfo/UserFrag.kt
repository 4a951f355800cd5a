/*
 * Shows the signed-in user's profile tab. On startup it paints the user cached under "userCache".
 * It then refetches from the "get_user" request when a tab is selected, on resume after tab 3 was
 * chosen, on a logged-in LoginEvent or on any UpdateInfoEvent. Each successful fetch overwrites
 * the cache, the shared userInfo field and the views, then writes role, country type and upload
 * URLs to UserPrefs. The EventBus registration made in initData is released in onDestroy.
 */
package com.ixnelin.moment.module.user.userInfo

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.common.cache.CacheManager
import com.ixnelin.moment.Placeholders
import com.ixnelin.moment.R
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.base.UserPrefs
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.dialog.LogoutDialog
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.event.LoginEvent
import com.ixnelin.moment.event.UpdateInfoEvent
import com.ixnelin.moment.image.ImageUrl
import com.ixnelin.moment.listener.TabSelectListener
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.util.CacheUtil
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.widget.UserItemView
import com.zalverio.conversation.entity.user.ExtUserBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class UserFrag : BaseFrag(), TabSelectListener {

    /**
     * Last profile loaded from cache or network. While it is null, the avatar, QR code and
     * copy-username clicks return without doing anything.
     */
    private var userInfo: ExtUserBean? = null
    /**
     * Set only by onTabSelected, and true only when index 3 was the last tab selected, so onResume
     * refetches only in that case.
     */
    private var needsRefresh: Boolean = false

    override fun getLayoutId() = R.layout.moment_user

    override fun initData() {
        EventBus.getDefault().register(this)
        // A missing cache entry leaves the views blank until a fetch succeeds.
        val bean = ObjectCache.get(activity, "userCache", ExtUserBean::class.java)
        userInfo = bean
        bean?.let { cached ->
            renderUser(cached)
            // Mirrors the cached user's uid, avatar and nickname into the local database.
            DbDao.getInstance(requireActivity().applicationContext).saveUser(
                cached.uid, cached.avatar, cached.nickname
            )
        }
    }

    override fun initListener() {
        // Handlers are bound by function reference and receive the clicked View, which none of
        // them reads.
        requireView().findViewById<ImageView>(R.id.civ_avatar)
            .setOnClickListener(::onAvatarClick)

        requireView().findViewById<ImageView>(R.id.btn_qr_code)
            .setOnClickListener(::onQrCodeClick)

        requireView().findViewById<UserItemView>(R.id.uv_collection)
            .setOnClickListener(::onCollectionClick)

        requireView().findViewById<TextView>(R.id.tv_username)
            .setOnClickListener(::onCopyUsernameClick)

        requireView().findViewById<RelativeLayout>(R.id.rl_self_info)
            .setOnClickListener(::onUserInfoClick)

        requireView().findViewById<UserItemView>(R.id.uv_emoji)
            .setOnClickListener(::onEmojiClick)

        requireView().findViewById<UserItemView>(R.id.uv_suggest)
            .setOnClickListener(::onFeedbackClick)

        requireView().findViewById<UserItemView>(R.id.uv_about)
            .setOnClickListener(::onAboutClick)

        requireView().findViewById<UserItemView>(R.id.uv_other_set)
            .setOnClickListener(::onOtherSetClick)

        requireView().findViewById<UserItemView>(R.id.uv_logout)
            .setOnClickListener(::onLogoutClick)
    }

    @SuppressLint("")
    private fun renderUser(bean: ExtUserBean) {
        // Loads the avatar as a center-cropped bitmap and shows the placeholder until the image
        // arrives.
        Glide.with(requireContext()).asBitmap()
            .load(ImageUrl.of(bean.avatar))
            .apply(RequestOptions().centerCrop().placeholder(Placeholders.avatar))
            .into(requireView().findViewById<ImageView>(R.id.civ_avatar))
        requireView().findViewById<TextView>(R.id.tv_nick_name).text = bean.nickname
        requireView().findViewById<TextView>(R.id.tv_username).text = "" + bean.username
        requireView().findViewById<TextView>(R.id.tv_signature).text = bean.sign
    }

    override fun onTabSelected(i: Int) {
        needsRefresh = i == 3
        // Any selection fetches while the fragment is resumed, whatever the index. For example,
        // choosing tab 1 fetches once and sets needsRefresh to false, so later resumes skip the
        // fetch.
        if (isResumed) fetchUserInfo(0)
    }

    override fun lazyLoad() {}

    override fun onResume() {
        super.onResume()
        if (needsRefresh) fetchUserInfo(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun fetchUserInfo(i: Int) {
        // Failures and responses whose code is not 200 are ignored, so the view and the cache keep
        // the previous user.
        OkClientHelper.request(activity, "get_user", UserInfoData::class.java,
            object : NetCallback {
                override fun onSuccess(o: Any?) {
                    val data = o as UserInfoData
                    if (data.code != 200) return
                    ObjectCache.put(activity, "userCache", data.data)
                    userInfo = data.data
                    renderUser(data.data)
                    // By this point the cache and the views are already updated, so any exception
                    // from the preference writes is swallowed without undoing them. With the
                    // mapping below, role 2 with is_assistant 1 is stored as 5, while role 3 stays
                    // 3.
                    try {
                        // assistants with role 2 are stored as role 5
                        val role = if (data.data.role == 2 && data.data.is_assistant != 0) 5 else data.data.role
                        UserPrefs.saveRole(role)
                        UserPrefs.saveCountryType(data.data.country_type)
                        // Empty or null URLs leave the previously saved value in place.
                        if (!TextUtils.isEmpty(data.data.qiniu_url_1)) {
                            UserPrefs.saveQiniuUrl1(data.data.qiniu_url_1)
                        }
                        if (!TextUtils.isEmpty(data.data.qiniu_url_2)) {
                            UserPrefs.saveQiniuUrl2(data.data.qiniu_url_2)
                        }
                    } catch (e: Exception) {}
                }
                override fun onFailure(o: Any?) {}
            })
    }

    fun showQrCodeButton() {
        // Uses requireView, so it throws if called before the fragment's view exists.
        requireView().findViewById<ImageView>(R.id.btn_qr_code).visibility = View.VISIBLE
    }

    private fun clearCached() {
        // The CacheManager store is cleared synchronously. Glide's disk cache and CacheUtil are
        // then cleared on the IO dispatcher, because Glide's clearDiskCache must not run on the
        // main thread.
        CacheManager.getInstance().clear(UserPrefs.appContext())
        lifecycleScope.launch(Dispatchers.IO) {
            Glide.get(UserPrefs.appContext()).clearDiskCache()
            CacheUtil().clearAllCache(UserPrefs.appContext())
            // The toast is posted back to Main after both clears finish. It runs inside
            // lifecycleScope, so it is cancelled if the fragment is destroyed first.
            launch(Dispatchers.Main) {
                showToast("")
            }
        }
    }

    /* ── Click handlers ──────────────────────────── */

    fun onAvatarClick(view: View) {
        val user = userInfo ?: return
        // The avatar path is passed under the extra "path", followed by a custom enter animation
        // and no exit animation.
        requireActivity().startActivity<ShowPicActivity>("path" to user.avatar)
        requireActivity().overridePendingTransition(R.anim.moment_enter, 0)
    }

    fun onQrCodeClick(view: View) {
        val user = userInfo ?: return
        // The QR screen receives the user id under the extra "uid".
        requireActivity().startActivity<UserQrCodeActivity>("uid" to user.uid)
    }

    fun onCollectionClick(view: View) {
        requireActivity().startActivity<CollectionActivity>()
    }

    fun onCopyUsernameClick(view: View) {
        val user = userInfo ?: return
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the username to the clipboard as plain text with the label "Label".
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", user.username))
        showToast("")
    }

    fun onUserInfoClick(view: View) {
        requireActivity().startActivity<UserInfoActivity>()
    }

    fun onEmojiClick(view: View) {
        requireActivity().startActivity<UserEmojiActivity>()
    }

    fun onFeedbackClick(view: View) {
        requireActivity().startActivity<FeedbackActivity>()
    }

    fun onAboutClick(view: View) {
        requireActivity().startActivity<AboutUsActivity>()
    }

    fun onOtherSetClick(view: View) {
        requireActivity().startActivity<OtherSetActivity>()
    }

    fun onLogoutClick(view: View) {
        val dialog = LogoutDialog(requireContext())
        // Confirming the dialog runs clearCached.
        dialog.setOnConfirmListener(::onLogoutConfirmClick)
        dialog.show()
    }

    fun onLogoutConfirmClick(view: View) {
        clearCached()
    }

    /* ── EventBus ────────────────────────────────── */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent) {
        // A logged-out event leaves the displayed profile as it is.
        if (event.isLoggedIn()) fetchUserInfo(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateInfo(event: UpdateInfoEvent) {
        // Fetches fresh data from the server rather than reading any contents of the event.
        fetchUserInfo(0)
    }
}
