/*
 * Shows a user's QR code card. The account and nickname labels come from the ExtUserBean cached
 * under "userCache", while the code image is fetched from get_qrcode for the "uid" passed in the
 * intent. initData fills the labels and starts the request. A reply with code 200 stores qr_url in
 * qrCodeUrl and loads it into iv_qr with Glide. Saving reads that same field, so the save button
 * does nothing until a load has succeeded; where needCheckPermission holds, saving may first ask
 * for write-storage permission under request code 0.
 */
package com.ixnelin.moment.module.user.userInfo

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import app.moment.main.R
import com.ixnelin.moment.callback.ErrorMessageExtractor
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.utils.ObjectCache
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.SingleData
import com.ixnelin.moment.extension.downloadImage
import com.ixnelin.moment.net.OkClientHelper
import com.zalverio.conversation.entity.user.ExtUserBean
import kotlinx.android.synthetic.main.activity_user_qr_code.*
import okhttp3.FormBody

class UserQrCodeActivity : BaseAct() {

    override fun getLayoutId() = R.layout.activity_user_qr_code

    private var userId:String? = null
    private var qrCodeUrl:String? = null

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Read before loadQrCode is called, which sends this value as the gid form field alongside
        // type 1.
        userId = intent.getStringExtra("uid")

        // A failure reading the cache or casting it to ExtUserBean is caught and leaves both
        // labels as the layout set them, and the QR request still runs.
        try {
            val extUserBean = ObjectCache.getObject(
                this,
                "userCache",
                ExtUserBean::class.java
            ) as ExtUserBean
            tv_account.text = "178号：" + extUserBean.username
            tv_nickname.text = extUserBean.nickname

        } catch (e:Exception){
        }

        loadQrCode(0)
    }

    override fun bindListeners() {
        iv_back.setOnClickListener { onBackClick(it) }
        ll_save.setOnClickListener { onSaveClick(it) }
    }

    override fun initView() {

    }

    fun loadQrCode(index:Int){
        // The loading view is switched back to content in both onFail and onSuccess, whatever code
        // the reply carries.
        multipleLayout.showLoading()
        OkClientHelper.post(this, "get_qrcode",
            FormBody.Builder()
                .add("type", "1")
                .add("gid", userId.toString())
                .build(),SingleData::class.java, object : NetCallback {
                override fun onFail(o: Any?) {
                    multipleLayout.showContent()
                    showToast(ErrorMessageExtractor.getMessage(o))
                }

                override fun onSuccess(o: Any?) {

                    val data = o as SingleData
                    multipleLayout.showContent()
                    // Only code 200 sets qrCodeUrl; any other code shows data.msg and keeps
                    // whatever URL was stored before.
                    if(data.code == 200) {
                        qrCodeUrl = data.data.qr_url
                        Glide.with(this@UserQrCodeActivity).load(data.data.qr_url).apply(RequestOptions()).into(iv_qr)
                    } else {
                        showToast(data.msg)
                    }
                }
            })
    }

    fun onBackClick(view:View){
        finish()
    }

    fun onSaveClick(view:View){
        // Request code 0 must match the check in onRequestPermissionsResult, which retries the
        // save once the permission is granted.
        if(needCheckPermission()) {
            if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0
                )
            } else {
                saveQrCode()
            }
        } else {
            saveQrCode()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == 0) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and nothing is saved.
            if (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrCode()
            }
        }
    }

    fun saveQrCode(){
        // A null URL means no successful load yet, so the tap is ignored; downloadImage reports
        // its outcome through the callback as a toast.
        qrCodeUrl?.let {
            downloadImage(this,
                it) { message -> showToast(message) }
        }
    }
}
