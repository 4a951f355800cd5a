package app.moment.common.ui

/** A tab told when it is shown (1) or hidden (0). */
interface VisibilityListener {
    fun onVisibilityChanged(visibility: Int)
}
