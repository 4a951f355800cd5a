/*
 * Shows a paged history of messages sent to tags, and lets the user preview, resend or list the
 * recipients of each one. The list is fetched with a cursor, lastId. loadMessageHistory sends it
 * as last_id, and each successful response moves it to the id of the last item received. A cursor
 * of "0" means the first page, so that response replaces the list instead of extending it. A
 * RefreshTagEvent resets the cursor and reloads. The adapter must be created in initView before
 * the first load, because the network callbacks use it.
 */
package com.ixnelin.moment.module.contact.tags

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.entity.TagHistoryData
import com.ixnelin.moment.module.chat.FileBrowserActivity
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.chat.ShowVideoActivity
import com.ixnelin.moment.module.other.QuoteVoiceActivity
import com.ixnelin.moment.module.other.ShowQuoteTxtAct
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout

import app.frame.base.R
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import app.frame.base.dialog.UserNamesDialog
import app.frame.base.event.RefreshTagEvent
import com.ixnelin.moment.callback.ErrorMessageExtractor
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.utils.TimeUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class TagSendHistoryActivity:BaseAct() {
    override fun getLayoutId(): Int {
        return R.layout.activity_tagrecord
    }

    /**
     * Assigned in initView; loadMessageHistory's callbacks dereference it, so no load may start
     * before initView.
     */
    lateinit var adapter:QuickAdapter<TagHistoryData.TagHistoryBean>
    /**
     * The same list instance is handed to the adapter, so changes to it show only after
     * notifyDataSetChanged.
     */
    val list:MutableList<TagHistoryData.TagHistoryBean> by lazy { mutableListOf<TagHistoryData.TagHistoryBean>() }
    /**
     * A paging cursor sent as last_id, where "0" requests the first page and makes the next
     * successful response clear the list.
     */
    var lastId:String = "0"

    override fun initView() {
        // Registered here and unregistered in onDestroy, so refresh events reach only a live
        // screen.
        EventBus.getDefault().register(this)
        adapter = object: QuickAdapter<TagHistoryData.TagHistoryBean>(this,R.layout.item_historylist,list) {

            @SuppressLint("")
            override fun convert(
                helper: ViewHolderHelper,
                item: TagHistoryData.TagHistoryBean
            ) {

                helper.getView<TextView>(R.id.tv_num).text = "共"+(item.user_count?:"0") + ""
                helper.getView<TextView>(R.id.tv_names).text = item.usernames


                // Voice and file rows show a bracketed label from resources, and any other
                // unlisted type shows the raw content text.
                helper.getView<TextView>(R.id.tv_content).text = when(item.content_type){
                    "img"->""
                    "video"->""
                    "voice"->"["+getString(R.string.communication_record_audio)+"]"
                    "file"->"["+getString(R.string.str_file)+"]"
                    else -> item.content
                }

                // created_at is in seconds and TimeUtils takes milliseconds, so 1000 becomes
                // 1,000,000.
                helper.getView<TextView>(R.id.tv_time).text = TimeUtils.formatTime(item.created_at*1000L)

                // Opens the send screen again for this row's tag_id.
                helper.findView(R.id.btn_send).setOnClickListener {
                    AnkoInternals.internalStartActivity(this@TagSendHistoryActivity, TagSendActivity::class.java, arrayOf("" to item.tag_id))
                }
                helper.findView(R.id.btn_num).setOnClickListener {
                    val dlg  = UserNamesDialog(this@TagSendHistoryActivity)
                    dlg.setUserNames(item.usernames)
                    dlg.show()
                }
                // Opens a viewer chosen by content_type, with content passed as the path or text;
                // voice also passes remark as the length. Any exception thrown while starting the
                // viewer is swallowed, so a bad row simply does nothing.
                helper.itemView.setOnClickListener {
                    try {
                        when(item.content_type){
                            "img"-> {
                                AnkoInternals.internalStartActivity(
                                    this@TagSendHistoryActivity,
                                    ShowPicActivity::class.java,
                                    arrayOf("path" to item.content)
                                )
                                overridePendingTransition(R.anim.zoom_enter, 0)
                            }
                            "file"->{
                                AnkoInternals.internalStartActivity(this@TagSendHistoryActivity,FileBrowserActivity::class.java,
                                    arrayOf("path" to item.content)
                                )
                            }
                            "video"-> {
                                AnkoInternals.internalStartActivity(this@TagSendHistoryActivity,ShowVideoActivity::class.java,
                                    arrayOf("video" to item.content)
                                )
                                overridePendingTransition(R.anim.zoom_enter, 0)
                            }
                            "voice"-> AnkoInternals.internalStartActivity(
                                this@TagSendHistoryActivity,
                                QuoteVoiceActivity::class.java,
                                arrayOf("path" to item.content,"length" to item.remark)
                            )
                        else ->{
                            AnkoInternals.internalStartActivity(
                                this@TagSendHistoryActivity,
                                ShowQuoteTxtAct::class.java,
                                arrayOf("content" to item.content)
                            )
                        }
                        }
                    }catch (e:Exception){
                        // failures to open the preview are ignored
                    }

                }



            }

        }



        findViewById<RecyclerView>(R.id.rcv).adapter = adapter
        adapter.setupLoadMore(findViewById<RecyclerView>(R.id.rcv),   findViewById<RecyclerView>(R.id.rcv).layoutManager,    LayoutInflater.from(this).inflate(R.layout.item_load_more,  findViewById<RecyclerView>(R.id.rcv),false))
        // Stays EMPTY until the first response decides whether another page exists.
        adapter.setLoadState( BaseQuickAdapter.ELoadState.EMPTY)
        // Continues from the current lastId cursor rather than from a page number.
        adapter.setOnLoadMoreListener {
            loadMessageHistory(0)
        }
        loadMessageHistory(0)
    }

    override fun initListener() {

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
    }

    override fun initStatusBar() {
        setStatusBarLight(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTagEvent(tagEvent: RefreshTagEvent){
        // Resetting the cursor first makes the reload replace the list instead of appending to it.
        lastId = "0"
        loadMessageHistory(0)
    }


    fun loadMessageHistory(page:Int){
        OkClientHelper.instance.get(this,"tag/get_message_history_list?last_id="+lastId,
            TagHistoryData::class.java,object: NetCallback {
                override fun onSuccess(t: Any) {
                    val data = t as TagHistoryData

                    if (data.code == 200){
                        //clear
                        if(lastId=="0"){
                            list.clear()
                            adapter.notifyDataSetChanged()
                        }
                        //add new items
                        data.data.list?.let {
                            list.addAll(it)
                            adapter.notifyDataSetChanged()
                            try {
                                // Moves the cursor to the last received id. An empty page throws
                                // here and is caught, which leaves lastId unchanged.
                                lastId = it[it.size -1].id
                            }catch (e:Exception){

                            }
                        }


                        // Ten or more items count as a full page and enable load more, while fewer
                        // end paging: 10 items give READY and 7 give EMPTY.
                        if(data.data.list.size > 9)
                            adapter.setLoadState( BaseQuickAdapter.ELoadState.READY)
                        else adapter.setLoadState( BaseQuickAdapter.ELoadState.EMPTY)
                    }
                    // Runs whatever the response code is, so the loading indicator always stops.
                    findViewById<MultipleLayout>(R.id.cusc).finishLoading()
                }

                override fun onError(t: Any) {
                    // Set to READY so the user can scroll again to retry the failed page with the
                    // unchanged cursor.
                    adapter.setLoadState( BaseQuickAdapter.ELoadState.READY)
                    showToast(ErrorMessageExtractor.extract(t))
                    findViewById<MultipleLayout>(R.id.cusc).finishLoading()
                }
            })
    }



}
