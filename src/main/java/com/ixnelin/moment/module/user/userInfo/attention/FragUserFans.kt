/*
 * Lists fans in rv_people by reusing the item_user_attention row layout from the attention list.
 * convert hides the attention mark, attention-state and description views and shows tv_fans_state,
 * so the shared layout reads as a fan entry. Each row's tv_attention button opens a ConfirmDialog
 * with the unfollow prompt. initData fills dataList and creates the adapter, and
 * setupLayoutManager sets a vertical LinearLayoutManager.
 */
package com.ixnelin.moment.module.user.userInfo.attention

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.moment.main.R
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.frag_user_list.*

class FragUserFans : BaseFrag() {

    /**
     * 数据
     */
    private val dataList: ArrayList<String> by lazy {
        ArrayList<String>()
    }
    /**
     * adapter
     */
    private lateinit var adapter:QuickAdapter<String>

    override fun getLayoutId() = R.layout.frag_user_list

    override fun initListener() {
    }

    override fun initData() {
        // Four empty strings give four rows; the item text is never read when binding.
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")

        adapter = object : QuickAdapter<String>(activity, R.layout.item_user_attention,dataList){
            override fun convert(helper: ViewHolderHelper, item: String){
                // 设置数据
                helper.getView(R.id.iv_attention_mark).visibility = View.GONE
                helper.getView(R.id.tv_attention_state).visibility = View.GONE
                helper.getView(R.id.tv_fans_state).visibility = View.VISIBLE
                helper.getView(R.id.tv_attention_desc).visibility = View.GONE

                helper.getView(R.id.tv_attention).setOnClickListener {
                    // activity!! throws if the fragment has been detached by the time the row is
                    // tapped.
                    val confirmDialog = ConfirmDialog(activity!!)
                    confirmDialog.setContent("确定取消对该主播的关注？", getString(
                        R.string.string_confirm))
                    confirmDialog.setOnConfirmListener {

                    }
                    confirmDialog.show()
                }
            }
        }
        rv_people.adapter = adapter
    }

    override fun setupLayoutManager() {
        rv_people.layoutManager = LinearLayoutManager(activity)
    }


}
