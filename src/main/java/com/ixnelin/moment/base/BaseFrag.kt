package com.ixnelin.moment.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's fragments: inflates the layout that getLayoutId() (or layoutId()) names, then calls the
 * hooks in order: initView, initViews, initAdapter, initData, initListener, initEvent, bindListeners;
 * lazyLoad runs on the first resume. The hooks run again for each new view of the fragment (a pager page built
 * again); an EventBus registration that they made for the last view is let go first, as they make it again.
 */
abstract class BaseFrag : Fragment() {
    var mView: View? = null
    private var loaded = false

    open fun getLayoutId(): Int = layoutId()

    open fun layoutId(): Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getLayoutId().takeIf { it != 0 }?.let { inflater.inflate(it, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView = view
        EventBus.getDefault().let { if (it.isRegistered(this)) it.unregister(this) }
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

    override fun onDestroyView() {
        clearViews()
        clearViewCache()
        mView = null
        super.onDestroyView()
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
