package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ixnelin.moment.R

/**
 * A container that shows either its content (the children from the layout) or one of the states loading,
 * empty and error, each a view of its own drawn over the same area.
 */
open class MultipleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val stateViews = SparseArray<View>()
    var state = CONTENT
        private set

    /** The view of [state], or, given a view id such as R.id.retry, that view within the state views. */
    fun getStateView(state: Int): View? {
        if (state == CONTENT) return null
        if (state !in LOADING..ERROR) return (LOADING..ERROR).firstNotNullOfOrNull { getStateView(it)?.findViewById(state) }
        return stateViews[state] ?: createStateView(state).also {
            it.visibility = if (state == this.state) View.VISIBLE else View.GONE
            stateViews.put(state, it)
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    private fun createStateView(state: Int): View = if (state == LOADING) {
        FrameLayout(context).apply { addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }
    } else {
        TextView(context).apply {
            gravity = Gravity.CENTER
            setText(if (state == EMPTY) R.string.state_empty else R.string.state_error)
            // A failed or empty load leaves the empty state: its view is the one to tap to retry.
            if (state == EMPTY) id = R.id.retry
        }
    }

    private fun show(newState: Int) {
        state = newState
        val shown = getStateView(newState)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val isState = stateViews.indexOfValue(child) >= 0
            child.visibility = if (if (isState) child === shown else newState == CONTENT) View.VISIBLE else View.GONE
        }
    }

    fun showContent() = show(CONTENT)
    fun showLoading() = show(LOADING)
    fun showEmpty() = show(EMPTY)
    fun showError() = show(ERROR)
    fun hideLoading() = showContent()
    fun finishLoading() = showContent()
    fun dismiss() = showContent()

    companion object {
        const val CONTENT = 0
        const val LOADING = 1
        const val EMPTY = 2
        const val ERROR = 3
    }
}
