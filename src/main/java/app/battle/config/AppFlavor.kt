package app.battle.config

import com.ixnelin.moment.base.AppConfig

/** The live room's tab sets follow the app's switches: simple mode = chat hidden, full mode = data hidden. */
object AppFlavor {
    fun isSimpleMode(): Boolean = AppConfig.isChatHidden()

    fun isFullMode(): Boolean = AppConfig.isDataHidden()
}
