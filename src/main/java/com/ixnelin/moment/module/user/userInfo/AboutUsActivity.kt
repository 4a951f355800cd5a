/*
 * Shows the app version and, when the check-version label is tapped, asks the server for version
 * data, offering an update dialog only if the server's version is numerically higher than the
 * installed one. Tapping update in that dialog validates the download URL, then either installs an
 * APK already at the target path or hands the download to ApkDownloader. Download progress comes
 * back as EventBus events handled on the main thread, which drive the shared updateDialog field.
 * Installation goes ahead only when the file's MD5 matches the server's signature.
 */
package com.ixnelin.moment.module.user.userInfo

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.UpdateData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.TransLayout
import com.moment.app.R
import com.moment.app.dialog.UpdateDialog
import com.moment.app.event.DownloadEvent
import com.moment.app.net.ApkDownloader
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.manager.UrlChecker
import com.moment.app.util.AppInfo
import com.ixnelin.moment.tools.FileUtils
import com.moment.app.util.TimeUtils
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AboutUsActivity : BaseAct() {
    /**
     * Holds the dialog from the most recent check that found a newer version; each such check
     * replaces it, and the event handler and downloadApk act on it only while it is showing.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Receives download events posted through EventBus. State 1 carries progress: a progress of
     * 1.0 or more finishes the dialog before that value is applied. State 3 dismisses the dialog
     * unless the dialog's own state is 1, and other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun downApkEvent(downloadEvent: DownloadEvent) {
        if (downloadEvent.state == 1) {
            if (updateDialog != null && updateDialog!!.isShowing) {
                if (downloadEvent.progress >= 1.0) {
                    updateDialog!!.finishProgress()
                }
                updateDialog!!.updateProgress(downloadEvent.progress)
            }
        } else if (downloadEvent.state == 3) {
            if (updateDialog != null && updateDialog!!.isShowing && updateDialog!!.state != 1) {
                updateDialog!!.dismiss()
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    @SuppressLint("")
    override fun initView() {
        // Pairs with the unregister in onDestroy; without this registration, download events would
        // never reach downApkEvent.
        EventBus.getDefault().register(this)
        // The resource text and the installed version name are joined with nothing between them,
        // so any separator must come from the resource string.
        findViewById<TextView>(R.id.version_tv).text = resources.getString(R.string.version) + "" + AppInfo.getVersionName(this)
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.back_ll)
            .setOnClickListener { v: View? -> finish() }
        findViewById<TextView>(R.id.check_version_tv)
            .setOnClickListener { v: View? -> checkVersion(0) }
    }

    override fun initData() {
        setStatusBarLight(true)
        val content = SpannableString(getString(R.string.about_us_content))
        // Underlines the whole string, from 0 to its length, before it is placed on the
        // check-version label.
        content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.check_version_tv).text = content
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Rejects URLs that fail UrlChecker and closes any open dialog. The file name turns the dots
     * of the version into underscores and appends the formatted current time, so version 2.3.1
     * becomes 2_3_1_ plus the time plus .apk in the app's external apk directory. An existing file
     * there goes straight to installApk; otherwise ApkDownloader gets the URL, version and MD5,
     * and progress arrives later through downApkEvent.
     */
    private fun downloadApk(url: String, version: String, md5: String) {
        //未通过校验
        if (!UrlChecker.isValidUrl(url)) {
            if (updateDialog != null && updateDialog!!.isShowing) {
                updateDialog!!.dismiss()
            }
            return
        }
        val file = File(
            getExternalFilesDir("apk"),
            "" + version.replace(
                ".",
                "_"
            ) + "_" + TimeUtils.format(System.currentTimeMillis()) + ".apk"
        )
        if (file.exists() && file.isFile()) {
            if (updateDialog != null && updateDialog!!.isShowing) {
                updateDialog!!.finishProgress()
            }
            installApk(file, md5)
        } else {
            showToast("")
            ApkDownloader.download(
                applicationContext,
                url, version, md5
            )
        }
    }

    /**
     * Shows the loading overlay, requests version data, and hides the overlay on both failure and
     * success. On success, only a positive compareVersion result builds a new dialog with the
     * state, content, version and force version, stores it in updateDialog and shows it. A null
     * data block and an equal or lower version both lead to the same toast.
     */
    fun checkVersion(location: Int) {
        val trans = findViewById<TransLayout>(R.id.trans_view)
        trans.showLoading()
        OkClientHelper.request(
            this,
            "get_version" + (if ("zalverio".isEmpty()) "" else "?channel=zalverio"),
            UpdateData::class.java,
            object : NetCallback {
                override fun onFail(o: Any?) {
                    trans.hideLoading()
                }

                override fun onSuccess(o: Any?) {
                    val result = o as UpdateData
                    if (result.data != null) {
                        if (compareVersion(result.data.ver, AppInfo.getVersionName(this@AboutUsActivity)) > 0) {
                            val dialog = UpdateDialog(this@AboutUsActivity)
                            dialog.setUpdateInfo(
                                result.data.state,
                                result.data.content,
                                result.data.ver,
                                result.data.force_ver
                            )
                            updateDialog = dialog
                            // The listener captures this response, so the URL, version and MD5
                            // passed to downloadApk come from the check that created this dialog;
                            // an empty URL only shows a toast.
                            updateDialog?.setOnUpdateClickListener(View.OnClickListener { v: View? ->
                                if (!TextUtils.isEmpty(result.data.url)) {
                                    downloadApk(result.data.url, result.data.ver, result.data.md5_sign)
                                } else {
                                    showToast("")
                                }
                            })
                            updateDialog?.show()
                        } else {
                            showToast("\u5df2\u662f\u6700\u65b0\u7248\u672c")
                        }
                    } else {
                        showToast("\u5df2\u662f\u6700\u65b0\u7248\u672c")
                    }
                    trans.hideLoading()
                }
            })
    }


    //校验md5后安装
    private fun installApk(file: File, md5: String) {
        try {
            // An empty expected MD5 counts as a mismatch, so the file is deleted rather than
            // installed.
            if (!TextUtils.isEmpty(md5) && md5 == FileUtils.md5(file)) {

                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // From Android N the installer gets a FileProvider content URI with read
                // permission instead of a raw file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    var contentUri: Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //版本大于O的时候需要请求安装权限
                        val hasInstallPermission =
                            packageManager.canRequestPackageInstalls();
                        // Without permission to install unknown apps, this package's settings page
                        // opens and no install starts; nothing here retries the install after
                        // permission is granted.
                        if (!hasInstallPermission) {
                            val selfPackageUri = Uri.parse("package:$packageName")
                            startActivity(
                                Intent(
                                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    selfPackageUri
                                )
                            )
                        } else {
                            contentUri = FileProvider.getUriForFile(
                                this,
                                "com.zalverio.conversation.fileprovider",
                                file
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                            startActivity(intent)
                        }
                    } else {
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        contentUri = FileProvider.getUriForFile(
                            this,
                            "com.zalverio.conversation.fileprovider",
                            file
                        )
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                        startActivity(intent)
                    }
                } else {
                    // Below Android N the file path is passed directly as a file URI.
                    intent.setDataAndType(
                        Uri.fromFile(file),
                        "application/vnd.android.package-archive"
                    )
                    startActivity(intent)
                }
            } else {
                showToast("")
                file.delete()
            }
        } catch (ex: Exception) {
        }
    }

    /** Compares dotted versions part by part as numbers: "1.10" is above "1.9", "1.0" equals "1.0.0". */
    private fun compareVersion(a: String, b: String): Int {
        val x = a.split(".")
        val y = b.split(".")
        for (i in 0 until maxOf(x.size, y.size)) {
            // Missing or non-numeric parts count as 0. For 1.2 against 1.10, part 0 ties at 1,
            // then part 1 compares 2 with 10, so the result is negative.
            val c = (x.getOrNull(i)?.toIntOrNull() ?: 0).compareTo(y.getOrNull(i)?.toIntOrNull() ?: 0)
            if (c != 0) return c
        }
        return 0
    }

}
