package results

import app.channel.CallArguments

/**
 * The result of one call: its `value` on success, or the `error` that the reply carried.
 */
class ReplyValue<out T>(val value: T?, val error: CallArguments? = null)
