package com.ixnelin.moment.module.user.userInfo

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** A page of the Me tab's menu that shows its title. */
abstract class UserPageActivity(private val title: Int) : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).setText(title)
    }
}

/** The profile. */
class UserInfoActivity : UserPageActivity(R.string.user_info)

/** The emoji the user saved. */
class UserEmojiActivity : UserPageActivity(R.string.user_emoji)

/** Feedback to the makers. */
class FeedbackActivity : UserPageActivity(R.string.user_feedback)

/** Other settings. */
class OtherSetActivity : UserPageActivity(R.string.user_other_set)
