package unnamed

import callbacks.ReplyCallback
import results.ReplyValue

/**
 * Hands a call's result to its callback.
 */
object ReplyDispatcher {
    fun <T> deliver(result: ReplyValue<T>, callback: ReplyCallback<T>) = callback.onResult(result)

    /** Completes a call without a return value, with [unit] as its value. */
    fun deliverUnit(unit: Unit, callback: ReplyCallback<Any?>) = callback.onResult(ReplyValue(unit))
}
