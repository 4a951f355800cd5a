package com.ixnelin.moment.entity.user

import com.ixnelin.moment.entity.BaseResData
import com.zalverio.conversation.entity.user.ExtUserBean

/** Answer of get_user: the signed-in user. */
class UserInfoData : BaseResData() {
    lateinit var data: ExtUserBean
}
