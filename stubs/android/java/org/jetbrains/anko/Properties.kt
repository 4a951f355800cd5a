// Stand-in for Anko's View.backgroundColor property (anko-sdk is not served).
package org.jetbrains.anko

import android.view.View

var View.backgroundColor: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setBackgroundColor(value)
