package com.ixnelin.moment.callback

import com.ixnelin.moment.entity.BaseResData
import java.io.IOException

/** Turns what a failed call hands its callback (a response or an exception) into the text shown to the user. */
object ErrorMessageExtractor {
    fun extract(o: Any?): String? = when (o) {
        is BaseResData -> o.msg
        is IOException -> "网络连接失败"
        is Throwable -> o.message
        is String -> o
        else -> null
    }

    fun getMessage(o: Any?): String? = extract(o)
}
