package app.channel

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import results.ReplyValue

/** Hands a reply to a CallbackChannelHandler of [variant] and returns the one result its callback got. */
fun replyTo(variant: Int, message: Any?, channelName: String = "test.channel"): ReplyValue<Any?> {
    val results = mutableListOf<ReplyValue<Any?>>()
    CallbackChannelHandler({ results.add(it) }, channelName, variant).onMessage(message)
    return results.single()
}

/** Asserts that [result] is a failure with these fields; a null [message] stands for any message. */
fun assertFailure(result: ReplyValue<Any?>, code: String, message: String?, details: String?) {
    val error = result.error!!
    assertNull(result.value)
    assertEquals(listOf(code, message ?: error.message, details), listOf(error.code, error.message, error.details))
}

/** Asserts that [result] is the connection error for [channelName]. */
fun assertConnectionError(result: ReplyValue<Any?>, channelName: String) {
    val error = result.error!!
    assertEquals(listOf("channel-error", ""), listOf(error.code, error.details))
    assertTrue(channelName in error.message, error.message)
}

class CallbackChannelHandlerTest {
    @Test
    fun unitVariantsSucceedWithUnitWhateverTheItem() {
        for (variant in listOf(0, 29)) {
            for (message in listOf(listOf(), listOf<Any?>("anything"))) {
                val result = replyTo(variant, message)
                assertSame(Unit, result.value)
                assertNull(result.error)
            }
        }
    }

    @Test
    fun variant12HandsOnTheStringOrNull() {
        assertEquals("text", replyTo(12, listOf("text")).value)
        val nullResult = replyTo(12, listOf(null))
        assertNull(nullResult.value)
        assertNull(nullResult.error)
    }

    @Test
    fun variant16HandsOnTheBooleanAndRejectsNull() {
        assertEquals(true, replyTo(16, listOf(true)).value)
        assertFailure(replyTo(16, listOf(null)), "null-error", null, "")
    }

    @Test
    fun variant20HandsOnTheListAndRejectsNull() {
        assertEquals(listOf("a", "b"), replyTo(20, listOf(listOf("a", "b"))).value)
        assertFailure(replyTo(20, listOf(null)), "null-error", null, "")
    }

    @Test
    fun errorReplyIsAFailureInEveryVariant() {
        for (variant in listOf(0, 12, 16, 20, 29)) {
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
