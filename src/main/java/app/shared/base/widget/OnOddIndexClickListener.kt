package app.shared.base.widget

/** A tab of the e-sports odds index was tapped. */
interface OnOddIndexClickListener {
    fun onOddIndexClick(position: Int)
}
