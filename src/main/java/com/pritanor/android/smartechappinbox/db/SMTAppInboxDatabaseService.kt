/*
 * Keeps received inbox messages in one SQLite table, keyed by trid. insertInboxMessage stores a
 * push payload as delivered. updateMessageStatus changes only the status rank. The two read
 * queries list rows below the DELETED rank, newest first or by distinct category. getInstance
 * keeps a single helper, which is rebuilt when a different application context is passed.
 */
package com.pritanor.android.smartechappinbox.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageType
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * The stored inbox: one row per message, keyed by its trid, with its payload as it arrived and its
 * status as a rank of SMTInboxMessageStatus. Deleted messages stay stored but are never listed.
 */
class SMTAppInboxDatabaseService private constructor(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // payload holds the whole JSON as received. The listing reads only trid, type, title and
        // body from it. status and category are kept in their own columns so the queries can
        // filter on them.
        db.execSQL(
            "CREATE TABLE $TABLE (trid TEXT PRIMARY KEY, message_type INTEGER NOT NULL, " +
                "category TEXT NOT NULL, status INTEGER NOT NULL, received_at INTEGER NOT NULL, payload TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores a push payload as a delivered inbox message; a trid already stored keeps its row. */
    fun insertInboxMessage(payload: JSONObject) {
        // getString throws JSONException when trid is missing, so nothing is stored. optString
        // turns a missing category into "", which getInboxCategories leaves out.
        val values = ContentValues().apply {
            put("trid", payload.getString("trid"))
            put("message_type", SMTInboxMessageType.INBOX_MESSAGE.value)
            put("category", payload.optString("category"))
            put("status", SMTInboxMessageStatus.DELIVERED.value)
            put("received_at", System.currentTimeMillis())
            put("payload", payload.toString())
        }
        // With CONFLICT_IGNORE, a repeated trid leaves the stored row unchanged, including any
        // status it has reached, such as viewed.
        writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /** The newest messages of the type first; only the given categories when any are given; limit 0 is all. */
    fun getAllInboxMessages(
        messageType: Int, categories: List<String> = emptyList(), limit: Int = 0
    ): ArrayList<SMTInboxMessageData> {
        // status < DELETED (4) keeps ranks 1 to 3: delivered, viewed and clicked.
        var selection = "message_type = ? AND status < ?"
        // One placeholder per category, so ["offers", "news"] adds "category IN (?,?)".
        if (categories.isNotEmpty()) selection += " AND category IN (${categories.joinToString(",") { "?" }})"
        // The arguments follow the placeholders: message type, the deleted rank, then each
        // category.
        val args = arrayOf(messageType.toString(), SMTInboxMessageStatus.DELETED.value.toString()) + categories
        val messages = ArrayList<SMTInboxMessageData>()
        readableDatabase.query(
            TABLE, arrayOf("payload", "status"), selection, args, null, null,
            "received_at DESC, rowid DESC", limit.takeIf { it > 0 }?.toString()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // The status shown comes from the status column, not from the payload, so updates
                // made with updateMessageStatus appear here.
                val payload = JSONObject(cursor.getString(0))
                val trid = payload.getString("trid")
                messages.add(
                    SMTInboxMessageData(
                        SMTInboxMessageData.SmtPayload(
                            trid, trid, SMTInboxUtility.getInboxStatusString(cursor.getInt(1)),
                            payload.optString("type"), payload.optString("title"), payload.optString("body")
                        )
                    )
                )
            }
        }
        return messages
    }

    /** The categories of the listed messages of the type, by name. */
    fun getInboxCategories(messageType: Int): ArrayList<String> {
        val categories = ArrayList<String>()
        // DISTINCT and ORDER BY give each category once, sorted. Deleted rows and rows with an
        // empty category are not counted.
        readableDatabase.rawQuery(
            "SELECT DISTINCT category FROM $TABLE WHERE message_type = ? AND status < ? AND category != '' ORDER BY category",
            arrayOf(messageType.toString(), SMTInboxMessageStatus.DELETED.value.toString())
        ).use { cursor -> while (cursor.moveToNext()) categories.add(cursor.getString(0)) }
        return categories
    }

    fun updateMessageStatus(trid: String, status: Int) {
        // Any integer is written, including one lower than the current rank. An unknown trid
        // updates no row.
        writableDatabase.update(TABLE, ContentValues().apply { put("status", status) }, "trid = ?", arrayOf(trid))
    }

    companion object {
        private const val DATABASE_NAME = "smt_app_inbox.db"
        private const val TABLE = "inbox_message"
        private var instance: SMTAppInboxDatabaseService? = null

        /** One service per application. */
        @Synchronized
        fun getInstance(context: WeakReference<Context>): SMTAppInboxDatabaseService {
            val applicationContext = context.get()!!.applicationContext
            // The helper is reused only when it was built for the same application context object.
            instance?.takeIf { it.context === applicationContext }?.let { return it }
            // Any older helper is closed before it is replaced, so one helper at a time owns the
            // database.
            instance?.close()
            return SMTAppInboxDatabaseService(applicationContext).also { instance = it }
        }
    }
}
