package com.ixnelin.moment.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments: inflates the layout that getLayoutId() (or layoutId()) names, then calls the
 * hooks in order: initView, initViews, initAdapter, initData, initListener, initEvent, bindListeners;
 * lazyLoad runs on the first resume. The view is kept for the fragment's life: a pager that builds the page again
 * gets the same view, with its state, and the hooks do not run again.
 */
abstract class BaseFrag : Fragment() {
    var mView: View? = null
    private var loaded = false

    open fun getLayoutId(): Int = layoutId()

    open fun layoutId(): Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        mView?.also { (it.parent as? ViewGroup)?.removeView(it) }
            ?: getLayoutId().takeIf { it != 0 }?.let { inflater.inflate(it, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view === mView) return
        mView = view
        setupLayoutManager()
        initView()
        initViews()
        initAdapter()
        initData()
        initListener()
        initEvent()
        bindListeners()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyLoad()
        }
    }

    override fun onDestroy() {
        clearViews()
        clearViewCache()
        mView = null
        super.onDestroy()
    }

    fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    open fun initView() {}
    open fun initViews() {}
    open fun initAdapter() {}
    open fun initData() {}
    open fun initListener() {}
    open fun initEvent() {}
    open fun bindListeners() {}
    open fun lazyLoad() {}
    open fun setupLayoutManager() {}
    open fun clearViews() {}
    open fun clearViewCache() {}

    open fun onKeyboardStateChanged(show: Boolean, height: Int) {}

    open fun onKeyboardChanged(show: Boolean, height: Int) = onKeyboardStateChanged(show, height)
}
