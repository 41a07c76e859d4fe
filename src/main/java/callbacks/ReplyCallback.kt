/*
 * Defines the one-method callback through which a call's Result reaches its caller.
 */
package callbacks

/**
 * The caller's callback: handed one result for each reply.
 */
fun interface ReplyCallback<T> {
    fun onResult(result: Result<T>)
}
