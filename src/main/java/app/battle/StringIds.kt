/*
 * Re-exports the string resource ids of the live room's tab titles as constants, so code in this
 * package can name them without importing R.
 */
package app.battle

import com.ixnelin.moment.R

/** The live room's tab titles. */
object StringIds {
    const val string_chat_room = R.string.string_chat_room
    const val string_live_date = R.string.string_live_date
    const val string_anchor = R.string.string_anchor
    const val string_living = R.string.string_living
    const val string_privacy_chat = R.string.string_privacy_chat
    const val string_odd = R.string.string_odd
    const val string_analyst = R.string.string_analyst
    const val string_line_up = R.string.string_line_up
}
