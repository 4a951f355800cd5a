/*
 * Reads and writes the app's settings in one private SharedPreferences file. A null context falls
 * back to the application context; with neither, reads return the default and writes do nothing.
 */
package com.ixnelin.moment.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's settings store (one SharedPreferences file); every form the screens call is here. */
object Prefs {
    private const val FILE = "moment_prefs"

    private fun sp(ctx: Context?): SharedPreferences? = (ctx ?: appContextOrNull())?.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Any exception from AppContext.get() becomes null, so callers get defaults instead of a
     * crash.
     */
    private fun appContextOrNull(): Context? = try { com.ixnelin.moment.base.AppContext.get() } catch (e: Exception) { null }

    fun getString(ctx: Context?, key: String, def: String?): String? = sp(ctx)?.getString(key, def) ?: def

    fun get(ctx: Context?, key: String, def: String?): String? = getString(ctx, key, def)

    fun getBoolean(ctx: Context?, key: String, def: Boolean): Boolean = sp(ctx)?.getBoolean(key, def) ?: def

    fun getInt(ctx: Context?, key: String, def: Int): Int = sp(ctx)?.getInt(key, def) ?: def

    fun getLong(ctx: Context?, key: String, def: Long): Long = sp(ctx)?.getLong(key, def) ?: def

    fun putString(ctx: Context?, key: String, value: String?) = sp(ctx)?.edit()?.putString(key, value)?.apply()

    fun putBoolean(ctx: Context?, key: String, value: Boolean) = sp(ctx)?.edit()?.putBoolean(key, value)?.apply()

    fun putInt(ctx: Context?, key: String, value: Int) = sp(ctx)?.edit()?.putInt(key, value)?.apply()

    fun putLong(ctx: Context?, key: String, value: Long) = sp(ctx)?.edit()?.putLong(key, value)?.apply()

    /**
     * Dispatches on the runtime type. Boolean, Int and Long keep their types, and null removes the
     * key. Anything else is stored as its toString(): 2.5f becomes "2.5", which only getString can
     * read back.
     */
    fun put(ctx: Context?, key: String, value: Any?) {
        when (value) {
            is Boolean -> putBoolean(ctx, key, value)
            is Int -> putInt(ctx, key, value)
            is Long -> putLong(ctx, key, value)
            null -> sp(ctx)?.edit()?.remove(key)?.apply()
            else -> putString(ctx, key, value.toString())
        }
    }

    fun clear(ctx: Context?) = sp(ctx)?.edit()?.clear()?.apply()
}
