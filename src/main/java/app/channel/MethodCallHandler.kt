package app.channel

import callbacks.ReplyCallback
import codec.CodecMessage
import messaging.MessageHandler
import unnamed.ReplyDispatcher

/**
 * Turns a channel reply into a result for the callback: an error list
 * becomes a failure, any shorter list a success, and anything else a
 * connection error for the channel.
 */
class MethodCallHandler(
    val callback: ReplyCallback<Any?>,
    val channelName: String,
    // Every kind is handled the same way.
    val kind: Int
) :
    MessageHandler<Any?> {

    override fun onMessage(message: Any?) {
        if (message is List<*>) {
            // A list with more than one entry is an error reply: entries 0 and 1 must be Strings,
            // and entry 2 may be null.
            if (message.size > 1) {
                ReplyDispatcher.deliver(
                    CodecMessage.failure(
                        ReplyError(
                            message[0] as String,
                            message[1] as String, message[2] as String?
                        )
                    ), callback
                )
            } else {
                // An empty or one-entry list counts as success, and its content is ignored.
                ReplyDispatcher.deliverUnit(Unit, callback)
            }
        } else {
            // A null or non-list message becomes a connection error naming this channel.
            ReplyDispatcher.deliver(
                CodecMessage.failure(CodecMessage.connectionError(channelName)),
                callback
            )
        }
    }
}
