package com.ixnelin.moment.entity

/** Author of a news item or a comment. */
class MemberUser {
    var username: String? = null
    var member_id: String? = null
    var face: String? = null
}

/** The viewer's like of a news item or comment: likes "1" = liked; for a comment also its pid and comment_id. */
class LikeBean {
    var likes: String? = null
    var pid: String? = null
    var comment_id: String? = null
}

/** A news item; is_like is the like count, likes.likes whether the viewer liked it, paly the play count. */
class NewsBean : BaseTitleData() {
    var id: String? = null
    var title: String? = null
    var img: String? = null
    var video_url: String? = null
    var content: String? = null
    var comments: String? = null
    var created_at: Int = 0
    var member_id: String? = null
    var memberid: MemberUser? = null
    var likes: LikeBean? = null
    var is_like: String? = null
    var paly: String? = null
}

/** A comment (pid "0") or a reply; comments is its reply count, is_like its like count. */
class CommentBean : BaseTitleData() {
    var id: String? = null
    var pid: String? = null
    var member_id: String? = null
    var memberid: MemberUser? = null
    var likes: LikeBean? = null
    var comments: Int = 0
    var content: String? = null
    var created_at: String? = null
    var is_like: String? = null
    var childList: List<CommentBean>? = null
    var expand: Boolean = false
    var loading: Int = 0
}

class BannerBean {
    var id: String? = null
    var img: String? = null
    var title: String? = null
}

class BannerData {
    var code: Int = 0
    var msg: String? = null
    var data: List<BannerBean>? = null
}

/** One page of a news category. */
class NewsEntity {
    var code: Int = 0
    var msg: String? = null
    var data: Page? = null

    class Page {
        var data: List<NewsBean>? = null
        var current_page: Int = 0
        var last_page: Int = 0
    }
}

class LikeData {
    var code: Int = 0
    var msg: String? = null
    var data: LikeBean? = null
}
