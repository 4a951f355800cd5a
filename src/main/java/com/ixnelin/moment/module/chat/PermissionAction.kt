package com.ixnelin.moment.module.chat

import android.content.pm.PackageManager
import com.ixnelin.moment.entity.msg.MsgBean

/** What a chat screen does with a message once a permission it asked for is answered: [action] when granted. */
class PermissionAction(private val action: (MsgBean) -> Unit) {
    companion object {
        fun onPermissionChecked(owner: PermissionAction, bean: MsgBean, result: Int) {
            if (result == PackageManager.PERMISSION_GRANTED) owner.action(bean)
        }
    }
}
