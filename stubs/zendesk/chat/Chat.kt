// Stand-in for the Zendesk Chat SDK (not served): only the members this project calls. It keeps what it
// is given (account key, push token, visitor, chat state), so later answers come from the calls made;
// it reaches no chat server, and its chat screen is a plain activity.
package zendesk.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.google.gson.annotations.SerializedName

enum class Chat {
    INSTANCE;

    private var providers: Providers? = null
    var isLoggable = false

    /** A new account's providers, with nothing registered yet. */
    fun init(context: Context, accountKey: String) {
        providers = Providers(context.applicationContext, accountKey)
        log("initialized for account $accountKey")
    }

    /** Null until init has run. */
    fun providers() = providers

    internal fun log(message: String) {
        if (isLoggable) Log.d("ZendeskChat", message)
    }
}

class Providers internal constructor(context: Context, val accountKey: String) {
    private val pushNotificationsProvider = PushNotificationsProvider()
    private val profileProvider = ProfileProvider()
    private val chatProvider = ChatProvider(context)

    fun pushNotificationsProvider() = pushNotificationsProvider
    fun profileProvider() = profileProvider
    fun chatProvider() = chatProvider
}

class PushNotificationsProvider internal constructor() {
    var pushToken: String? = null
        private set

    fun registerPushToken(token: String) {
        pushToken = token
        Chat.INSTANCE.log("push token registered")
    }

    fun unregisterPushToken() {
        pushToken = null
        Chat.INSTANCE.log("push token unregistered")
    }
}

class ProfileProvider internal constructor() {
    var name: String? = null
        private set
    var email: String? = null
        private set
    var phoneNumber: String? = null
        private set
    var note: String? = null
        private set
    val tags = LinkedHashSet<String>()

    fun setVisitorInfo(name: String?, email: String?, phoneNumber: String?) {
        this.name = name
        this.email = email
        this.phoneNumber = phoneNumber
    }

    fun clearVisitorInfo() = setVisitorInfo(null, null, null)

    fun setVisitorNote(note: String?) {
        this.note = note
    }

    fun addVisitorTags(tags: List<String>) {
        this.tags.addAll(tags)
    }
}

class ChatProvider internal constructor(private val context: Context) {
    /** True once a chat was started on this account. */
    var isChatOngoing = false
        private set

    fun startChat(department: String?, toolbarTitle: String?) {
        isChatOngoing = true
        context.startActivity(
            Intent(context, ChatActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ChatActivity.DEPARTMENT, department).putExtra(ChatActivity.TOOLBAR_TITLE, toolbarTitle)
        )
    }
}

/** The chat screen: shows its title and department. */
class ChatActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(TOOLBAR_TITLE)
        setContentView(TextView(this).apply { text = intent.getStringExtra(DEPARTMENT) })
    }

    companion object {
        const val DEPARTMENT = "department"
        const val TOOLBAR_TITLE = "toolbarTitle"
    }
}

/** A chat push's "data", as gson reads it. */
class PushData(val type: Type?, val author: String?, val message: String?) {
    enum class Type {
        @SerializedName("zd.chat.msg") MESSAGE,
        @SerializedName("zd.chat.end") END,
        @SerializedName("zd.chat.queue") QUEUE,
    }
}
