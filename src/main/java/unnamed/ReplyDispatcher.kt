/*
 * Passes a Result straight to a callback; deliverUnit first wraps the given Unit as a success.
 */
package unnamed

import callbacks.ReplyCallback

/**
 * Hands a call's result to its callback.
 */
object ReplyDispatcher {
    fun <T> deliver(result: Result<T>, callback: ReplyCallback<T>) = callback.onResult(result)

    /** Completes a call without a return value, with [unit] as its value. */
    fun deliverUnit(unit: Unit, callback: ReplyCallback<Any?>) = callback.onResult(Result.success(unit))
}
