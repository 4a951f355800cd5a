/*
 * Each Presenter method builds a URL or form and goes through get or post, which share one
 * callback. On code 200, that callback unwraps "data" as a single object or a list and passes it
 * to the matching View method; otherwise it passes "msg" to onShowError. The member id comes from
 * App.memberId, and is empty when that is null.
 */
package com.ixnelin.moment.mvp.news

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.callback.ErrorMessageExtractor
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.CommentBean
import com.ixnelin.moment.entity.LikeBean
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.net.OkClientHelper
import okhttp3.FormBody

/** Every server call of the news detail; a non-200 answer or a failure goes to onShowError. */
class NewsDetailsPresenter(
    private val activity: Activity,
    private val view: NewsDetailsContract.View
) : NewsDetailsContract.Presenter {

    /**
     * The id and member id are placed into the query as they are.
     */
    override fun getNewsDetails(listId: String?) =
        get("consult_details?id=$listId&member_id=${App.memberId ?: ""}") { view.onNewsLoaded(it.item(NewsBean::class.java)) }

    override fun getRelatedNews(listId: String?) =
        get("consult_related?id=$listId") { view.onNewsListLoaded(it.list(NewsBean::class.java)) }

    override fun getComments(listId: String?) =
        get("consult_comment_list?id=$listId&member_id=${App.memberId ?: ""}") { view.onCommentsLoaded(it.list(CommentBean::class.java)) }

    override fun getReplies(commentId: String?) =
        get("consult_reply_list?id=$commentId&member_id=${App.memberId ?: ""}") {
            view.onReplyListLoaded(commentId, it.list(CommentBean::class.java))
        }

    override fun likeNews(listId: String?) =
        post("consult_likes", like("list_id", listId)) { view.onLikeStatusChanged(it.item(LikeBean::class.java)) }

    override fun likeComment(commentId: String?) =
        post("consult_comment_likes", like("comment_id", commentId)) { view.onLikeUpdated(it.item(LikeBean::class.java)) }

    override fun postComment(form: FormBody) =
        post("consult_comment", form) { view.onCommentPosted(it.item(CommentBean::class.java)) }

    override fun postReply(form: FormBody) =
        post("consult_reply", form) { view.onReplyPosted(it.item(CommentBean::class.java)) }

    /**
     * For example, like("comment_id", "42") posts comment_id=42 together with member_id.
     */
    private fun like(key: String, id: String?) =
        FormBody.Builder().add(key, id.toString()).add("member_id", App.memberId ?: "").build()

    /**
     * Converts "data" to cls.
     */
    private fun <T> JSONObject.item(cls: Class<T>): T? = getObject("data", cls)

    /**
     * A missing "data" array gives null instead of throwing.
     */
    private fun <T> JSONObject.list(cls: Class<T>): List<T>? = getJSONArray("data")?.toJavaList(cls)

    private fun get(url: String, ok: (JSONObject) -> Unit) =
        OkClientHelper.get(activity, url, JSONObject::class.java, callback(ok))

    private fun post(url: String, form: FormBody, ok: (JSONObject) -> Unit) =
        OkClientHelper.post(activity, url, form, JSONObject::class.java, callback(ok))

    /**
     * The cast relies on get and post both asking for a JSONObject response.
     */
    private fun callback(ok: (JSONObject) -> Unit) = object : NetCallback {
        override fun onSuccess(result: Any?) {
            val json = result as JSONObject
            // getIntValue returns 0 when "code" is absent, which takes the error path.
            if (json.getIntValue("code") == 200) ok(json) else view.onShowError(json.getString("msg"))
        }

        // A failed request reaches the view as extracted error text.
        override fun onError(error: Any?) = view.onShowError(ErrorMessageExtractor.extract(error))
    }
}
