/*
 * Pairs the calls a screen can make with the callbacks that carry their answers. Every View method
 * has an empty default body, so a screen such as the comment list overrides only the callbacks it
 * uses.
 */
package com.ixnelin.moment.mvp.news

import com.ixnelin.moment.entity.CommentBean
import com.ixnelin.moment.entity.LikeBean
import com.ixnelin.moment.entity.NewsBean
import okhttp3.FormBody

/** The news detail screen and the calls it makes (each answer comes back through one View callback). */
interface NewsDetailsContract {
    interface View {
        fun onNewsLoaded(news: NewsBean?) {}
        fun onNewsListLoaded(news: List<NewsBean>?) {}
        fun onCommentsLoaded(result: List<CommentBean>?) {}
        /**
         * The comment id is passed back so the view can tell which comment the replies belong to.
         */
        fun onReplyListLoaded(commentId: String?, result: List<CommentBean>?) {}
        fun onLikeStatusChanged(data: LikeBean?) {}
        fun onLikeUpdated(like: LikeBean?) {}
        fun onCommentPosted(result: CommentBean?) {}
        fun onReplyPosted(result: CommentBean?) {}
        /**
         * Receives the server's msg on a non-200 code, or the extracted text of a failed request.
         */
        fun onShowError(msg: String?) {}
    }

    interface Presenter {
        fun getNewsDetails(listId: String?)
        fun getRelatedNews(listId: String?)
        fun getComments(listId: String?)
        fun getReplies(commentId: String?)
        fun likeNews(listId: String?)
        fun likeComment(commentId: String?)
        fun postComment(form: FormBody)
        fun postReply(form: FormBody)
    }
}
