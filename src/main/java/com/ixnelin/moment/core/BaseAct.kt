/*
 * Runs a fixed sequence of empty hooks in onCreate, so each screen overrides only the steps it
 * needs. It also offers helpers for toasts, the status bar icon color and runtime permission
 * checks. The layout is set right after initBefore, so that hook runs with no content view and
 * every later hook can find views.
 */
package com.ixnelin.moment.core

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Base of the app's screens: sets the layout that getLayoutId() names (none for 0) and calls the hooks in order:
 * initBefore, (layout) setupRecyclerView, initView, initViews, initData, initListener, initListeners, bindListeners, initEvent, initStatusBar.
 */
abstract class BaseAct : AppCompatActivity() {
    open fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBefore()
        // A layout id of 0 skips setContentView, leaving the screen to build its content in a
        // hook.
        getLayoutId().takeIf { it != 0 }?.let { setContentView(it) }
        setupRecyclerView()
        initView()
        initViews()
        initData()
        initListener()
        initListeners()
        bindListeners()
        initEvent()
        initStatusBar()
    }

    fun showToast(msg: String?) {
        // Null or empty messages show nothing.
        if (!msg.isNullOrEmpty()) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun setStatusBarLight(light: Boolean) {
        val flags = window.decorView.systemUiVisibility
        // Sets or clears only the light-status-bar bit and keeps the other system UI flags; true
        // asks for dark icons on a light bar.
        window.decorView.systemUiVisibility =
            if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    fun setStatusBarLightMode(light: Boolean) = setStatusBarLight(light)

    /** Runtime permissions are asked from Android 6 on. */
    fun needCheckPermission(): Boolean = android.os.Build.VERSION.SDK_INT >= 23

    /**
     * True for any result other than PERMISSION_GRANTED.
     */
    fun isPermissionDenied(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED

    open fun initBefore() {}
    open fun initView() {}
    open fun initViews() {}
    open fun initData() {}
    open fun initListener() {}
    open fun initListeners() {}
    open fun bindListeners() {}
    open fun initEvent() {}
    open fun initStatusBar() {}
    open fun setupRecyclerView() {}
}
