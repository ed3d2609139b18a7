// Stand-in for the Flutter engine (a host program; not served): it runs no Dart. Its messenger links two
// in-process ends: the app's (dartExecutor.binaryMessenger) and the Dart program's
// (dartExecutor.dartMessenger), which a test or a run uses to play Dart through the same channel classes.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(context.applicationContext, dartExecutor.binaryMessenger)

    /** Detaches every plugin, as the engine does when its host goes away. */
    fun destroy() = plugins.removeAll()
}

class DartExecutor {
    val binaryMessenger = InProcessMessenger()
    val dartMessenger = InProcessMessenger()

    init {
        binaryMessenger.peer = dartMessenger
        dartMessenger.peer = binaryMessenger
    }
}

/** One end: what it sends reaches the handler that the other end set; with none, the reply is null. */
class InProcessMessenger : BinaryMessenger {
    internal lateinit var peer: InProcessMessenger
    private val handlers = LinkedHashMap<String, BinaryMessenger.BinaryMessageHandler>()

    /** The channels this end answers, in the order they were set. */
    val channels: Set<String> get() = handlers.keys

    /**
     * Delivers on the caller's thread, so the handler runs and the reply can arrive before send
     * returns; the real engine passes messages between threads and replies later.
     */
    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
        val handler = peer.handlers[channel]
        if (handler == null) callback?.reply(null)
        else handler.onMessage(message) { reply -> callback?.reply(reply) }
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
}

class PluginRegistry(context: Context, messenger: BinaryMessenger) {
    private val binding = FlutterPlugin.FlutterPluginBinding(context, messenger)
    private val attached = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

    fun add(plugin: FlutterPlugin) {
        if (attached.putIfAbsent(plugin.javaClass, plugin) == null) plugin.onAttachedToEngine(binding)
    }

    fun remove(pluginClass: Class<out FlutterPlugin>) {
        attached.remove(pluginClass)?.onDetachedFromEngine(binding)
    }

    fun removeAll() = attached.keys.toList().forEach(::remove)
}
