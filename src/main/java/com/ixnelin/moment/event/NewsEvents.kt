package com.ixnelin.moment.event

/** A comment or reply was posted on news [id] (its list id). */
class CommentChangedEvent(val id: String?)

/** A news category page became the selected one. */
class ConsultVisibleEvent(val visible: Boolean)

/** The short-video feed became the selected page. */
class VideoPageEvent(val visible: Boolean)

/** News [id] was liked ([isLike]) or unliked elsewhere. */
class LikeCountEvent(val id: String?, val isLike: Boolean)

/** News video [id] was played once more. */
class PlayCountEvent(val id: String?)
