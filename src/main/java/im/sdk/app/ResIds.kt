package im.sdk.app

import com.ixnelin.moment.R

/** The chat screens' layouts, strings and placeholder picture under the names they use. */
object LayoutIds {
    const val activitySearchChatByMember = R.layout.activity_search_chat_by_member
    const val itemSearchChat = R.layout.item_search_chat
    const val loadMoreFooter = R.layout.item_load_more
}

object StringIds {
    const val file = R.string.str_file
    const val voice = R.string.communication_record_audio
    const val searchByMemberTitle = R.string.search_by_member_title
}

object DrawableIds {
    const val avatarPlaceholder = R.drawable.default_avatar
}
