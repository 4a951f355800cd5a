package com.ixnelin.moment.module.chat

import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.widget.TransLayout
import im.sdk.app.ViewIds
import im.sdk.app.net.NetCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TeamChatActivity : BaseAct() {
    class RecallCallback(
        private val bean: MsgBean,
        private val activity: TeamChatActivity
    ) : NetCallback {
        override fun onSuccess(data: Any?) {
            val scope = data as BaseResData<Any?>
            if (scope.code == 200) {
                // Turn the recalled message into a notice entry
                bean.content_type = "notice"
                bean.sub_type = "notice"
                bean.content = "此消息已撤回"
                DbDao.getInstance(activity.applicationContext).updateMsg(bean)
                activity.adapter.notifyDataSetChanged()
            } else {
                activity.showToast(scope.msg)
            }
        }


        override fun onFailure(error: Any?) {
        }
    }
    // Waits for the given time, then runs f on the main thread
    fun CoroutineScope.delayTask(time: Long, f: () -> kotlin.Unit) {
        launch {
            delay(time)
            launch(Dispatchers.Main) {
                f()
            }
        }
    }
    class CheckPermission(
        private val activity: TeamChatActivity,
        private val owner: InitData3,
        private val bean: MsgBean
    ) : (Int) -> kotlin.Unit {
        fun onPermissionResult(param: Int) {
            activity.findViewById<TransLayout>(ViewIds.stateLayout).dismiss()
           InitData3.onPermissionChecked(owner, bean, param)
        }

        override fun invoke(p1: Int) {
            onPermissionResult(param = p1)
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
}
