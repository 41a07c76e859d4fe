/*
 * Wraps a ReplyError in a failed Result, and builds the connection error whose message names the
 * unreachable channel.
 */
package codec

import app.channel.ReplyError

/**
 * Builds the failures that a channel reply can end in.
 */
object CodecMessage {
    fun failure(error: ReplyError): Result<Nothing> = Result.failure(error)

    /** The error for a reply that is not a list: the channel could not be reached. */
    fun connectionError(channelName: String): ReplyError =
        ReplyError("channel-error", "Could not reach channel '$channelName'.", "")
}
