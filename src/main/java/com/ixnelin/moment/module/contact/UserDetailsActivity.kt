/*
 * Looks up one friend by the "uid" extra in the local database and fills in the avatar, nickname,
 * remark and uid. The chat button starts P2PActivity with that uid and the friend's shown name. If
 * the uid is not found among friends, friend is null: the nickname is empty, the remark line
 * formats an empty string and the chat name passed is null.
 */
package com.ixnelin.moment.module.contact

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.image.ImageUrl
import com.ixnelin.moment.module.chat.P2PActivity
import org.jetbrains.anko.startActivity

/** A friend's details ("uid" extra) from the friends the contacts list keeps, and a button that opens the chat with them. */
class UserDetailsActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_user_details

    override fun initView() {
        // A missing extra becomes the empty string, which is looked up and shown as it is.
        val uid = intent.getStringExtra("uid").orEmpty()
        val friend = DbDao.getDao(this).getFriend(uid)
        Glide.with(this).asBitmap().load(ImageUrl.url(friend?.avatar))
            .apply(RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar))
            .into(findViewById<ImageView>(R.id.iv_avatar))
        findViewById<TextView>(R.id.tv_nickname).text = friend?.nickname
        // The remark is always formatted into the string, as an empty string when unset.
        findViewById<TextView>(R.id.tv_remark).text = getString(R.string.user_remark, friend?.remark.orEmpty())
        findViewById<TextView>(R.id.tv_uid).text = getString(R.string.user_uid, uid)
        findViewById<View>(R.id.btn_chat).setOnClickListener {
            // The uid comes from the extra, not from the looked-up friend, so the chat opens even
            // when no friend was found.
            startActivity<P2PActivity>("uid" to uid, "name" to friend?.shownName())
        }
    }
}
