package app.channel

import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import results.ReplyValue

class MethodCallHandlerTest {
    private fun replyTo(message: Any?): ReplyValue<Any?> {
        val results = mutableListOf<ReplyValue<Any?>>()
        MethodCallHandler({ results.add(it) }, "test.method", 3).onMessage(message)
        return results.single()
    }

    @Test
    fun replyBecomesSuccessFailureOrConnectionError() {
        assertSame(Unit, replyTo(listOf<Any?>()).value)
        assertSame(Unit, replyTo(listOf("x")).value)
        assertFailure(replyTo(listOf("code", "message", null)), "code", "message", null)
        assertConnectionError(replyTo(42), "test.method")
    }
}
