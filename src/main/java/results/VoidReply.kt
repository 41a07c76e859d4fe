package results

/**
 * The one value that a call without a return value succeeds with.
 */
class VoidReply private constructor() {
    companion object {
        val INSTANCE = VoidReply()
    }
}
