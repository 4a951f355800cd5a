/*
 * Lists followed entries in rv_people using the item_user_attention row layout. Each row's
 * tv_attention button opens a ConfirmDialog asking whether to unfollow this host, with the confirm
 * button labelled from string_confirm. initData fills dataList and builds the QuickAdapter over
 * it, while setupLayoutManager gives the list a vertical LinearLayoutManager.
 */
package com.ixnelin.moment.module.user.userInfo.attention

import androidx.recyclerview.widget.LinearLayoutManager
import app.moment.main.R
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.frag_user_list.*

class FragUserAttention : BaseFrag() {

    /**
     * 数据
     */
    private val dataList:ArrayList<String> by lazy {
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
        // Four empty strings give four rows; convert never reads item, so every row binds the same
        // way.
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")

        adapter = object : QuickAdapter<String>(activity, R.layout.item_user_attention,dataList){
            override fun convert(helper: ViewHolderHelper, item: String){
                // 设置数据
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

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
