package com.ixnelin.moment.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixnelin.moment.R
import com.youth.banner.adapter.BannerAdapter

/** Banner pages in one layout (item_banner: an image item_video_icon and a title item_video_title). */
abstract class BannerHolderAdapter<T>(list: List<T>) : BannerAdapter<T, ViewHolderHelper>(list) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHolderHelper =
        ViewHolderHelper(LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false))
}
