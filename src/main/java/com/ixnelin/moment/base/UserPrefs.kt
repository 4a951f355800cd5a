package com.ixnelin.moment.base

import android.content.Context
import com.ixnelin.moment.utils.Prefs

/** What the app keeps of the signed-in user's account (role, country, upload hosts). */
object UserPrefs {
    fun appContext(): Context = AppContext.get()

    fun saveRole(role: Int) = Prefs.putInt(appContext(), "role", role)

    fun saveCountryType(type: Int) = Prefs.putInt(appContext(), "country_type", type)

    fun saveQiniuUrl1(url: String) = Prefs.putString(appContext(), "qiniu_url_1", url)

    fun saveQiniuUrl2(url: String) = Prefs.putString(appContext(), "qiniu_url_2", url)
}
