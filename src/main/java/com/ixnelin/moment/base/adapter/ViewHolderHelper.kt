/*
 * Caches each child view found by id in a SparseArray, so rebinding a recycled row skips
 * findViewById. The typed and aliased getters all go through the same cache and cast the result to
 * the requested type.
 */
package com.ixnelin.moment.base.adapter

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Row holder of the app's adapters; looks a row's views up once and keeps them. */
class ViewHolderHelper(v: View) : RecyclerView.ViewHolder(v) {
    private val views = SparseArray<View>()

    fun getView(id: Int): View = views[id] ?: itemView.findViewById<View>(id).also { views.put(id, it) }

    @JvmName("getViewT")
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T = getView(id) as T

    fun getViewById(id: Int): View = getView(id)

    fun findView(id: Int): View = getView(id)

    fun getTextView(id: Int): TextView = getView(id) as TextView

    fun getImageView(id: Int): ImageView = getView(id) as ImageView
}
