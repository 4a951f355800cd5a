package com.ixnelin.moment.utils

import android.content.Context
import android.util.TypedValue
import android.widget.EditText
import android.widget.Toast
import com.ixnelin.moment.extension.formatCount

/** Screen sizes and unit conversions (a class with a companion, so Java calls it as ScreenUtils.Companion). */
class ScreenUtils {
    companion object {
        fun getScreenWidth(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels

        fun getScreenHeight(ctx: Context): Int = ctx.resources.displayMetrics.heightPixels

        fun dpToPx(ctx: Context, dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.resources.displayMetrics)

        fun dp2px(ctx: Context, dp: Float): Float = dpToPx(ctx, dp)

        fun formatCount(s: String): String = s.formatCount()

        fun getStatusBarHeight(ctx: Context): Int = dimen(ctx, "status_bar_height")

        fun getNavigationBarHeight(ctx: Context): Int = dimen(ctx, "navigation_bar_height")

        private fun dimen(ctx: Context, name: String): Int =
            ctx.resources.getIdentifier(name, "dimen", "android").takeIf { it != 0 }
                ?.let { ctx.resources.getDimensionPixelSize(it) } ?: 0

        /** The file name at the end of a path or URL (without a query). */
        fun getFileName(path: String?): String = path.orEmpty().substringBefore('?').substringAfterLast('/')

        /** True when the input holds only blanks; [tip] (a string id, 0 for none) is then shown as a toast. */
        fun checkEmpty(input: EditText, tip: Int): Boolean {
            val empty = input.text.toString().trim().isEmpty()
            if (empty && tip != 0) Toast.makeText(input.context, tip, Toast.LENGTH_SHORT).show()
            return empty
        }
    }
}
