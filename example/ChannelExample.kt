/*
 * Feeds sample replies straight into the handlers, standing in for a channel, and prints what each
 * callback receives. Each handler gets a callback labelled by printer, a channel name and a
 * variant, then exactly one onMessage call.
 */
package example

import app.channel.CallbackChannelHandler
import app.channel.MethodCallHandler
import app.channel.ReplyError
import callbacks.ReplyCallback

/**
 * Plays the channel's part: hands each handler a reply, as a channel would, and prints the
 * result that reaches the caller's callback.
 */
fun main() {
    fun printer(reply: String) = ReplyCallback<Any?> { result ->
        val error = result.exceptionOrNull() as ReplyError?
        val shown = when {
            error != null -> "failure: code=${error.code}, message=${error.message}, details=${error.details}"
            // Without this branch Unit would print through its toString as kotlin.Unit, so the
            // identity check prints it as plain Unit.
            result.getOrNull() === Unit -> "success: Unit"
            else -> "success: ${result.getOrNull()}"
        }
        println("$reply -> $shown")
    }

    MethodCallHandler(printer("method, []"), "demo.method", 0).onMessage(listOf<Any?>())
    MethodCallHandler(printer("method, error reply"), "demo.method", 0)
        .onMessage(listOf("bad-input", "The input was rejected.", null))
    // A reply that is not a list, which the tests expect to end as a connection error naming
    // demo.method.
    MethodCallHandler(printer("method, not a list"), "demo.method", 0).onMessage("not a list")
    CallbackChannelHandler(printer("variant 12, [\"text\"]"), "demo.string", 12).onMessage(listOf("text"))
    CallbackChannelHandler(printer("variant 16, [true]"), "demo.boolean", 16).onMessage(listOf(true))
    CallbackChannelHandler(printer("variant 20, [[a, b]]"), "demo.list", 20).onMessage(listOf(listOf("a", "b")))
}
