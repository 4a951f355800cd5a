/*
 * Stores the app's friends, recent chats, messages and users in one SQLite file, with one DbDao
 * per application context obtained through getInstance. Most tables keep a whole bean as fastjson
 * text. The rows helper reads that text back from the first result column. Only the columns used
 * in WHERE or ORDER BY sit beside the JSON. Writes that replace a set of rows run through the
 * transaction helper, so a failure leaves the old rows in place.
 */
package com.ixnelin.moment.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.alibaba.fastjson.JSON
import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.msg.MsgBean
import com.zalverio.conversation.entity.msg.RecentChatBean
import com.zalverio.conversation.entity.user.BaseUserBean

/**
 * The app's local database (Android SQLite): friends, recent chats, messages and known users. Rows are kept as JSON
 * beside the columns that are searched; every value goes in as a parameter.
 */
class DbDao private constructor(private val context: Context) : SQLiteOpenHelper(context, "moment.db", null, 1) {

    /** A recent-chat row: [key] = conversation type + peer id ("friend10002"). */
    class RecentChat(val key: String, var bean: RecentChatBean)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE friends (uid TEXT PRIMARY KEY, json TEXT)")
        db.execSQL("CREATE TABLE recent_chat (chat_key TEXT PRIMARY KEY, json TEXT)")
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT UNIQUE, chat_key TEXT, from_uid TEXT, content TEXT, timestamp INTEGER, json TEXT)")
        db.execSQL("CREATE TABLE users (uid TEXT PRIMARY KEY, avatar TEXT, nickname TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Walks the cursor to its end and parses column 0 of each row as JSON into cls. An empty
     * result gives an empty list, and use closes the cursor even if parsing throws.
     */
    private fun <T> rows(sql: String, args: Array<String>, cls: Class<T>): List<T> =
        readableDatabase.rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) JSON.parseObject(c.getString(0), cls) else null }.toList() }

    fun saveUser(uid: String?, avatar: String?, nickname: String?) {
        // Without a uid there is no key, so nothing is stored. A row with an existing uid is
        // replaced whole, so a null avatar or nickname overwrites the stored one.
        if (uid == null) return
        writableDatabase.insertWithOnConflict("users", null, ContentValues().apply {
            put("uid", uid)
            put("avatar", avatar)
            put("nickname", nickname)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getFriends(): List<BaseUserBean>? = rows("SELECT json FROM friends", emptyArray(), BaseUserBean::class.java)

    fun getFriend(uid: String): BaseUserBean? = rows("SELECT json FROM friends WHERE uid = ?", arrayOf(uid), BaseUserBean::class.java).firstOrNull()

    /** The server's whole friend list: the store keeps it and no other row. */
    fun saveFriends(list: List<BaseUserBean>) {
        // The delete and the inserts share one transaction, so if any insert throws, the old list
        // stays. A uid repeated in the list keeps its last entry.
        writableDatabase.transaction {
            delete("friends", null, null)
            list.forEach { f ->
                insertWithOnConflict("friends", null, ContentValues().apply {
                    put("uid", f.uid)
                    put("json", JSON.toJSONString(f))
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }

    fun clearFriends() {
        writableDatabase.delete("friends", null, null)
    }

    fun queryRecentChat(key: String): RecentChat? =
        rows("SELECT json FROM recent_chat WHERE chat_key = ?", arrayOf(key), RecentChatBean::class.java).firstOrNull()?.let { RecentChat(key, it) }

    fun getRecentChat(key: String): RecentChat? = queryRecentChat(key)

    /** Every recent chat, the newest last message first. */
    fun getRecentChats(): List<RecentChat> = readableDatabase.rawQuery("SELECT chat_key, json FROM recent_chat", null).use { c ->
        generateSequence { if (c.moveToNext()) RecentChat(c.getString(0), JSON.parseObject(c.getString(1), RecentChatBean::class.java)) else null }.toList()
    }.sortedByDescending { it.bean.last_message_time }

    fun updateRecentChat(chat: RecentChat) {
        writableDatabase.insertWithOnConflict("recent_chat", null, ContentValues().apply {
            put("chat_key", chat.key)
            put("json", JSON.toJSONString(chat.bean))
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Stores a message (a new one gets its row id) or rewrites the stored one with the same mid. */
    fun updateMsg(msg: MsgBean) {
        // chat_key comes from conversationKey with App.uid, so sent and received messages with one
        // peer share the key that getMsgs filters on.
        val values = ContentValues().apply {
            put("mid", msg.mid)
            put("chat_key", msg.conversationKey(App.uid))
            put("from_uid", msg.from)
            put("content", msg.content)
            put("timestamp", msg.timestamp)
        }
        // The lookup and the insert run under the instance's lock, so two threads storing the same
        // mid on this DbDao can't both find no row and both insert.
        synchronized(this) {
            // A message that already carries an id skips the lookup and is only updated by that
            // id. Otherwise, the row with its mid, if any, gives the id.
            val id = msg.id ?: readableDatabase.rawQuery("SELECT id FROM messages WHERE mid = ?", arrayOf(msg.mid)).use { c ->
                if (c.moveToFirst()) c.getLong(0) else null
            }
            // For a new row, placeholder JSON goes in first, because the row id that belongs in
            // the JSON is known only after the insert.
            if (id == null) {
                values.put("json", "{}")
                msg.id = writableDatabase.insert("messages", null, values)
            } else msg.id = id
            // Both paths end here: the JSON now includes msg.id, and the row is rewritten with the
            // columns and that JSON.
            values.put("json", JSON.toJSONString(msg))
            writableDatabase.update("messages", values, "id = ?", arrayOf(msg.id.toString()))
        }
    }

    fun getMsg(mid: String): MsgBean? = rows("SELECT json FROM messages WHERE mid = ?", arrayOf(mid), MsgBean::class.java).firstOrNull()

    /** A conversation's messages ("friend10002", "group5"), oldest first. */
    fun getMsgs(chatKey: String): List<MsgBean> =
        rows("SELECT json FROM messages WHERE chat_key = ? ORDER BY timestamp, id", arrayOf(chatKey), MsgBean::class.java)

    fun deleteMsg(mid: String) {
        writableDatabase.delete("messages", "mid = ?", arrayOf(mid))
    }

    /** A member's messages whose text holds [keyword], newest first, 20 a page below row [lastId] (null: from the newest). */
    fun queryMsgByMember(keyword: String, memberId: String, page: Int, lastId: Long?): Query<MsgBean> = Query {
        // Paging uses id < lastId. A null lastId becomes Long.MAX_VALUE, so the first page is the
        // 20 highest matching ids. Passing 120 then gives ids 119 and below. The keyword sits
        // inside LIKE, so % or _ in it act as wildcards.
        rows("SELECT json FROM messages WHERE from_uid = ? AND content LIKE ? AND id < ? ORDER BY id DESC LIMIT 20",
            arrayOf(memberId, "%$keyword%", (lastId ?: Long.MAX_VALUE).toString()), MsgBean::class.java)
    }

    /** A query that runs when its list is asked for. */
    class Query<T>(private val run: () -> List<T>) {
        fun list(): List<T> = run()
    }

    fun clearAll() {
        writableDatabase.transaction { listOf("friends", "recent_chat", "messages", "users").forEach { delete(it, null, null) } }
    }

    private inline fun SQLiteDatabase.transaction(block: SQLiteDatabase.() -> Unit) {
        beginTransaction()
        try {
            block()
            // This is reached only when block returns normally, and endTransaction then commits.
            // If block throws, this step is skipped and endTransaction rolls back.
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    companion object {
        @Volatile
        private var instance: DbDao? = null

        @JvmStatic
        fun getInstance(ctx: Context): DbDao = instance?.takeIf { it.context === ctx.applicationContext } ?: synchronized(this) {
            instance?.takeIf { it.context === ctx.applicationContext } ?: DbDao(ctx.applicationContext).also { instance = it }
        }

        @JvmStatic
        fun getDao(ctx: Context): DbDao = getInstance(ctx)
    }
}
