// Stand-in for the Flutter engine's channel API (a host program; not served): only the members this
// project calls. Messages are encoded and decoded by a real codec over ByteBuffer, and an in-process
// BinaryMessenger (see FlutterEngine.kt) carries them between the app and the Dart side.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    /** A null handler stops this end answering the channel. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

    fun interface BinaryMessageHandler {
        fun onMessage(message: ByteBuffer?, reply: BinaryReply)
    }

    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }
}

interface MessageCodec<T> {
    fun encodeMessage(message: T?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): T?
}

/**
 * Writes null, booleans, numbers, strings, byte arrays, lists and maps, each behind a type byte;
 * subclasses add their own types with bytes from 128 up.
 */
open class StandardMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val stream = ByteArrayOutputStream()
        writeValue(stream, message)
        return ByteBuffer.wrap(stream.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        message.order(ByteOrder.LITTLE_ENDIAN)
        val value = readValue(message)
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> stream.write(NULL)
            true -> stream.write(TRUE)
            false -> stream.write(FALSE)
            is Int, is Short, is Byte -> { stream.write(INT); writeLittleEndian(stream, (value as Number).toLong(), 4) }
            is Long -> { stream.write(LONG); writeLittleEndian(stream, value, 8) }
            is Float, is Double -> {
                // Writes no padding before the double, and reading skips none; the real codec
                // aligns each double to an 8-byte boundary, so its bytes and these differ.
                stream.write(DOUBLE)
                writeLittleEndian(stream, java.lang.Double.doubleToRawLongBits((value as Number).toDouble()), 8)
            }
            is CharSequence -> { stream.write(STRING); writeBytes(stream, value.toString().toByteArray(Charsets.UTF_8)) }
            is ByteArray -> { stream.write(BYTES); writeBytes(stream, value) }
            is List<*> -> {
                stream.write(LIST)
                writeSize(stream, value.size)
                value.forEach { writeValue(stream, it) }
            }
            is Map<*, *> -> {
                stream.write(MAP)
                writeSize(stream, value.size)
                value.forEach { (key, item) -> writeValue(stream, key); writeValue(stream, item) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    protected fun readValue(buffer: ByteBuffer): Any? {
        require(buffer.hasRemaining()) { "Message corrupted" }
        return readValueOfType(buffer.get(), buffer)
    }

    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
        NULL -> null
        TRUE -> true
        FALSE -> false
        INT -> buffer.int
        LONG -> buffer.long
        DOUBLE -> buffer.double
        STRING -> String(readBytes(buffer), Charsets.UTF_8)
        BYTES -> readBytes(buffer)
        LIST -> ArrayList<Any?>().apply { repeat(readSize(buffer)) { add(readValue(buffer)) } }
        MAP -> HashMap<Any?, Any?>().apply { repeat(readSize(buffer)) { put(readValue(buffer), readValue(buffer)) } }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    private fun writeLittleEndian(stream: ByteArrayOutputStream, value: Long, bytes: Int) {
        for (i in 0 until bytes) stream.write((value shr (8 * i)).toInt() and 0xff)
    }

    private fun writeSize(stream: ByteArrayOutputStream, size: Int) = when {
        size < 254 -> stream.write(size)
        size <= 0xffff -> { stream.write(254); writeLittleEndian(stream, size.toLong(), 2) }
        else -> { stream.write(255); writeLittleEndian(stream, size.toLong(), 4) }
    }

    private fun readSize(buffer: ByteBuffer): Int = when (val first = buffer.get().toInt() and 0xff) {
        254 -> buffer.short.toInt() and 0xffff
        255 -> buffer.int
        else -> first
    }

    private fun writeBytes(stream: ByteArrayOutputStream, bytes: ByteArray) {
        writeSize(stream, bytes.size)
        stream.write(bytes)
    }

    private fun readBytes(buffer: ByteBuffer) = ByteArray(readSize(buffer)).also { buffer.get(it) }

    companion object {
        @JvmField val INSTANCE = StandardMessageCodec()
        private const val NULL = 0
        private const val TRUE = 1
        private const val FALSE = 2
        private const val INT = 3
        private const val LONG = 4
        private const val DOUBLE = 6
        private const val STRING = 7
        private const val BYTES = 8
        private const val LIST = 12
        private const val MAP = 13
    }
}

/** A call is [method, arguments]; a success reply [result]; an error reply [code, message, details]. */
class StandardMethodCodec(private val codec: StandardMessageCodec) {
    /**
     * Encodes the call as a two-item list; the real codec writes the method name and the arguments
     * as two bare values with no list header.
     */
    fun encodeMethodCall(call: MethodCall) = codec.encodeMessage(listOf(call.method, call.arguments))

    fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        val call = codec.decodeMessage(message) as List<*>
        return MethodCall(call[0] as String, call[1])
    }

    /**
     * Wraps the result in a one-item list; the real codec writes byte 0 and then the value, or
     * byte 1 and then code, message and details for an error.
     */
    fun encodeSuccessEnvelope(result: Any?) = codec.encodeMessage(listOf(result))

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?) =
        codec.encodeMessage(listOf(code, message, details))

    /** A missing reply means nobody on the other side implements the method. */
    fun decodeEnvelope(envelope: ByteBuffer?, result: MethodChannel.Result) {
        val reply = codec.decodeMessage(envelope) as List<*>?
        when (reply?.size) {
            null -> result.notImplemented()
            1 -> result.success(reply[0])
            3 -> result.error(reply[0] as String, reply[1] as String?, reply[2])
            else -> throw IllegalArgumentException("Envelope corrupted")
        }
    }

    companion object {
        @JvmField val INSTANCE = StandardMethodCodec(StandardMessageCodec.INSTANCE)
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?

    fun hasArgument(key: String) = (arguments as? Map<*, *>)?.containsKey(key) ?: false
}

class MethodChannel @JvmOverloads constructor(
    private val messenger: BinaryMessenger,
    val name: String,
    private val codec: StandardMethodCodec = StandardMethodCodec.INSTANCE,
) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    @JvmOverloads
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.send(name, codec.encodeMethodCall(MethodCall(method, arguments))) { reply ->
            callback?.let { codec.decodeEnvelope(reply, it) }
        }
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                try {
                    it.onMethodCall(codec.decodeMethodCall(message), object : Result {
                        override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))

                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

                        override fun notImplemented() = reply.reply(null)
                    })
                } catch (e: RuntimeException) {
                    reply.reply(codec.encodeErrorEnvelope("error", e.message, null))
                }
            }
        })
    }
}

class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    val name: String,
    private val codec: MessageCodec<T>,
) {
    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    @JvmOverloads
    fun send(message: T?, callback: Reply<T>? = null) {
        messenger.send(name, codec.encodeMessage(message)) { reply -> callback?.reply(codec.decodeMessage(reply)) }
    }

    fun setMessageHandler(handler: MessageHandler<T>?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMessage(codec.decodeMessage(message)) { answer -> reply.reply(codec.encodeMessage(answer)) }
            }
        })
    }
}
