package com.ixnelin.moment.module.chat

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.image.ImageUrl

/** A picture full screen ("path": a web address or a local file); a tap closes it. */
class ShowPicActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_show_pic

    override fun initView() {
        val image = findViewById<ImageView>(R.id.iv_pic)
        Glide.with(this).load(ImageUrl.of(intent.getStringExtra("path"))).into(image)
        image.setOnClickListener { finish() }
    }
}
