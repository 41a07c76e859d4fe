/*
 * Declares the one-method receiver through which a channel delivers each reply.
 */
package messaging

/**
 * Receives the reply that a message channel sends back for one call.
 */
interface MessageHandler<T> {
    fun onMessage(message: T)
}
