package callbacks

import results.ReplyValue

/**
 * The caller's callback: handed one result for each reply.
 */
fun interface ReplyCallback<T> {
    fun onResult(result: ReplyValue<T>)
}
