/*
 * Checks how CallbackChannelHandler turns a raw reply into the single Result its callback gets,
 * variant by variant. replyTo drives one handler, and assertFailure and assertConnectionError
 * unpack the ReplyError.
 */
package app.channel

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Hands a reply to a CallbackChannelHandler of [variant] and returns the one result its callback got. */
fun replyTo(variant: Int, message: Any?, channelName: String = "test.channel"): Result<Any?> {
    // Collects every result so that single() below fails the test when the callback runs zero
    // times or more than once.
    val results = mutableListOf<Result<Any?>>()
    CallbackChannelHandler({ results.add(it) }, channelName, variant).onMessage(message)
    return results.single()
}

/** Asserts that [result] is a failure with these fields; a null [message] stands for any message. */
fun assertFailure(result: Result<Any?>, code: String, message: String?, details: String?) {
    // On a success exceptionOrNull is null, so this cast throws and the test fails before any
    // field is compared.
    val error = result.exceptionOrNull() as ReplyError
    // Comparing two lists reports all three fields in one message; when message is null the
    // error's own message is compared with itself, so that field always matches.
    assertEquals(listOf(code, message ?: error.message, details), listOf(error.code, error.message, error.details))
}

/** Asserts that [result] is the connection error for [channelName]. */
fun assertConnectionError(result: Result<Any?>, channelName: String) {
    val error = result.exceptionOrNull() as ReplyError
    assertEquals(listOf("channel-error", ""), listOf(error.code, error.details))
    // Requires only that the channel name appears somewhere in the message, which is also passed
    // as the failure text.
    assertTrue(channelName in error.message, error.message)
}

class CallbackChannelHandlerTest {
    @Test
    fun unitVariantsSucceedWithUnitWhateverTheItem() {
        for (variant in listOf(0, 29)) {
            for (message in listOf(listOf(), listOf<Any?>("anything"))) {
                assertSame(Unit, replyTo(variant, message).getOrThrow())
            }
        }
    }

    @Test
    fun variant12HandsOnTheStringOrNull() {
        assertEquals("text", replyTo(12, listOf("text")).getOrThrow())
        assertNull(replyTo(12, listOf(null)).getOrThrow())
    }

    @Test
    fun variant16HandsOnTheBooleanAndRejectsNull() {
        assertEquals(true, replyTo(16, listOf(true)).getOrThrow())
        assertFailure(replyTo(16, listOf(null)), "null-error", null, "")
    }

    @Test
    fun variant20HandsOnTheListAndRejectsNull() {
        assertEquals(listOf("a", "b"), replyTo(20, listOf(listOf("a", "b"))).getOrThrow())
        assertFailure(replyTo(20, listOf(null)), "null-error", null, "")
    }

    @Test
    fun errorReplyIsAFailureInEveryVariant() {
        for (variant in listOf(0, 12, 16, 20, 29)) {
            // A three-item list is expected to be read as code, message and details, even in
            // variants that otherwise hand on the first item.
            assertFailure(replyTo(variant, listOf("code", "message", "details")), "code", "message", "details")
            assertFailure(replyTo(variant, listOf("code", "message", null)), "code", "message", null)
        }
    }

    @Test
    fun replyThatIsNotAListIsAConnectionErrorNamingTheChannel() {
        for (variant in listOf(0, 12, 16, 20)) {
            for (message in listOf(null, "text")) {
                assertConnectionError(replyTo(variant, message, "demo.channel"), "demo.channel")
            }
        }
    }
}
