/*
 * Builds the tab title arrays for the chat screen and the line-up screen, and posts a text chat
 * message to the server. Chat tabs depend on the app mode and on the room type, while line-up tabs
 * depend only on the mode. Titles are read from string resources through the receiving Context on
 * each call. The message sender reports every outcome through one callback that takes a code and
 * two strings.
 */
package app.battle.analyse

import android.app.Activity
import android.content.Context

import com.ixnelin.moment.entity.live.SendMsgData
import com.ixnelin.moment.net.OkClientHelper

import app.battle.StringIds
import app.battle.config.AppFlavor
import com.ixnelin.moment.callback.NetCallback

import okhttp3.FormBody

/**
 * 根据应用模式和房间类型返回聊天页签
 */
fun Context.getChatTabTitles(roomType: String?): Array<String> {
    // Simple mode never consults getMatchTypes(); only room types "1" and "2" add the live-date
    // tab, so roomType "1" gives four tabs while "3" or null gives three.
    return if (AppFlavor.isSimpleMode()) {
        if (roomType == "1" || roomType == "2") {
            arrayOf(
                getString(StringIds.string_chat_room),
                getString(StringIds.string_live_date),
                getString(StringIds.string_anchor),
                getString(StringIds.string_living)
            )
        } else {
            arrayOf(
                getString(StringIds.string_chat_room),
                getString(StringIds.string_anchor),
                getString(StringIds.string_living)
            )
        }
    } else {
        // Outside simple mode, a room type missing from getMatchTypes() gets this final four-tab
        // set, which is the same as the full-mode set for types other than "1" and "2".
        if (getMatchTypes().contains(roomType)) {
            // Full mode adds only the privacy-chat tab to the simple-mode sets.
            if (AppFlavor.isFullMode()) {
                if (roomType == "1" || roomType == "2") {
                    arrayOf(
                        getString(StringIds.string_chat_room),
                        getString(StringIds.string_live_date),
                        getString(StringIds.string_anchor),
                        getString(StringIds.string_living),
                        getString(StringIds.string_privacy_chat)
                    )
                } else {
                    arrayOf(
                        getString(StringIds.string_chat_room),
                        getString(StringIds.string_anchor),
                        getString(StringIds.string_living),
                        getString(StringIds.string_privacy_chat)
                    )
                }
            } else {
                // Any mode that is neither simple nor full also gets the odd and analyst tabs:
                // seven tabs for types "1" and "2", six for any other type.
                if (roomType == "1" || roomType == "2") {
                    arrayOf(
                        getString(StringIds.string_chat_room),
                        getString(StringIds.string_live_date),
                        getString(StringIds.string_anchor),
                        getString(StringIds.string_odd),
                        getString(StringIds.string_analyst),
                        getString(StringIds.string_living),
                        getString(StringIds.string_privacy_chat)
                    )
                } else {
                    arrayOf(
                        getString(StringIds.string_chat_room),
                        getString(StringIds.string_anchor),
                        getString(StringIds.string_odd),
                        getString(StringIds.string_analyst),
                        getString(StringIds.string_living),
                        getString(StringIds.string_privacy_chat)
                    )
                }
            }
        } else {
            arrayOf(
                getString(StringIds.string_chat_room),
                getString(StringIds.string_anchor),
                getString(StringIds.string_living),
                getString(StringIds.string_privacy_chat)
            )
        }
    }
}

/**
 * 根据应用模式返回阵容页签
 */
fun Context.getLineUpTabTitles(): Array<String> {
    // The line-up sets have 3, 4 and 6 tabs for simple, full and other modes, so any code that
    // indexes tabs by position must match these orders.
    return if (AppFlavor.isSimpleMode()) {
        arrayOf(
            getString(StringIds.string_line_up),
            getString(StringIds.string_live_date),
            getString(StringIds.string_anchor)
        )
    } else if (AppFlavor.isFullMode()) {
        arrayOf(
            getString(StringIds.string_line_up),
            getString(StringIds.string_live_date),
            getString(StringIds.string_anchor),
            getString(StringIds.string_privacy_chat)
        )
    } else {
        arrayOf(
            getString(StringIds.string_line_up),
            getString(StringIds.string_live_date),
            getString(StringIds.string_anchor),
            getString(StringIds.string_odd),
            getString(StringIds.string_analyst),
            getString(StringIds.string_privacy_chat)
        )
    }
}

/**
 * 发送直播间消息
 */
fun Activity.sendChatMessage(
    roomId: String?,
    msg: String,
    yxRoomId: String?,
    function: (code: Int, mid: String, msg: String) -> Unit
) {
    // A null roomId or yxRoomId goes through a string template, so it is sent as the text "null"
    // rather than being left out.
    val builder = FormBody.Builder()
        .add("room_id", "$roomId")
        .add("content", msg)
        .add("yx_room_id", "$yxRoomId")
        .add("content_type", "txt")

    // The request is tied to this Activity, and the response body is parsed into SendMsgData.
    OkClientHelper.post(
        this,
        "room/message/send",
        builder.build(),
        SendMsgData::class.java,
        object : NetCallback {
            override fun onError(error: Any?) {
                // A failed request is reported as code 201 with empty strings, so the callback
                // cannot tell it apart from a server reply that itself carries code 201.
                function(201, "", "")
            }

            override fun onSuccess(response: Any?) {
                val data = response as SendMsgData
                // Only on code 200 does the second argument hold the message id. For any other
                // code, the server message fills both string arguments, so callers must check the
                // code before treating the second argument as an id.
                if (data.code == 200) {
                    function(data.code, data.data.mid, data.msg)
                } else {
                    function(data.code, data.msg, data.msg)
                }
            }
        }
    )
}
