package app.channel

/**
 * The error that a reply carries: its code, message and optional details.
 */
class ReplyError(val code: String, override val message: String, val details: String?) : Throwable(message)
