/*
 * Checks that MethodCallHandler gives a Unit success for an empty or one-item list, a failure for
 * a three-item list and a connection error otherwise.
 */
package app.channel

import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class MethodCallHandlerTest {
    private fun replyTo(message: Any?): Result<Any?> {
        val results = mutableListOf<Result<Any?>>()
        MethodCallHandler({ results.add(it) }, "test.method", 3).onMessage(message)
        return results.single()
    }

    @Test
    fun replyBecomesSuccessFailureOrConnectionError() {
        assertSame(Unit, replyTo(listOf<Any?>()).getOrThrow())
        assertSame(Unit, replyTo(listOf("x")).getOrThrow())
        // These assertions are the top-level helpers declared in CallbackChannelHandlerTest.kt in
        // the same package.
        assertFailure(replyTo(listOf("code", "message", null)), "code", "message", null)
        assertConnectionError(replyTo(42), "test.method")
    }
}
