/*
 * Turns the decoded reply of an outgoing channel call into a Result for a ReplyCallback. The
 * constructor's variant picks one branch of a when in onMessage, and it is fixed for the object's
 * life. Each branch first separates list replies from non-list ones, then lists of more than one
 * item from shorter ones. Longer lists become a ReplyError failure, non-lists become a
 * connection-error failure built from channelName, and shorter lists become a success. Most
 * variants report that success as Unit through ReplyDispatcher.deliverUnit; variants 12, 16 and 20
 * read the single item and pass it to callback.onResult themselves.
 */
package app.channel

import callbacks.ReplyCallback
import codec.CodecMessage
import messaging.MessageHandler
import unnamed.ReplyDispatcher

/**
 * Handles the reply to a channel call: a list with more than one item is an error
 * (code, message, details), anything that is not a list is a connection error.
 */
class CallbackChannelHandler(
    val callback: ReplyCallback<Any?>,
    val channelName: String,
    val variant: Int,
) : MessageHandler<Any?> {
    /**
     * Runs once per reply with whatever the codec decoded, possibly null. Nothing is returned: the
     * outcome leaves only through ReplyDispatcher or callback.onResult, and each path makes
     * exactly one such call. Reads and casts in the branches set preconditions on the reply. An
     * error list needs at least three items, with Strings in the first two. For variants 12, 16
     * and 20, a success list must hold one item. A reply that breaks these throws here and
     * delivers nothing.
     */
    override fun onMessage(message: Any?) {
        // variant is read only here, so the branch is chosen once, when the handler is built.
        // Values 0 to 28 have their own cases, and any other Int, negatives included, falls to
        // else. Apart from 12, 16 and 20, every case has the same body as else, so variant 7 and
        // variant 99 handle the same reply the same way.
        when (variant) {
            // Variant 0: a list of two or more items is an error reply, a shorter list is success
            // with no value, and anything else is a connection failure.
            0 -> {
                // The type test comes first so that message is indexed only once it is known to be
                // a list. Null fails the test, so a null reply takes the connection-error path
                // below rather than throwing.
                if (message is List<*>) {
                    // The bound is strict, and this test runs before any item is read. A success
                    // reply has at most one item, so [x] is success and [x, y, z] is an error.
                    if (message.size > 1) {
                        // The error is built by position: items 0 and 1 are cast to non-null
                        // String and item 2 to String?, in that order for the three ReplyError
                        // arguments. For example, ["denied", "No access", null] yields
                        // ReplyError("denied", "No access", null). A two-item list passes the size
                        // test but throws at message[2].
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        // Sizes 0 and 1 both land here. The item's value, if any, is ignored, so
                        // [] and [anything] both complete the call with Unit.
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    // Reached for null and for any non-list value such as a bare String or a Map.
                    // channelName is passed to CodecMessage.connectionError, and the resulting
                    // failure goes to the same callback.
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 1 repeats variant 0. The order of tests matters: the List test guards every
            // index, and the size test guards the read of item 1.
            1 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        // Only Unit goes to the callback; any single item in the list is never
                        // read on this path.
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 2 matches variant 0. A four-item list such as [c, m, d, extra] is still an
            // error; only items 0 to 2 are read and the fourth is ignored.
            2 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    // Wraps the connection error in CodecMessage.failure, the same wrapper used
                    // for ReplyError, so both kinds of failure reach ReplyDispatcher.deliver in
                    // one form.
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 3 matches variant 0. List size alone separates error from success, so a
            // success reply that grew to two items would be read as an error.
            3 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 4 matches variant 0. The Int 5, being no list, goes to the connection-error
            // branch, while the one-item list [5] would succeed with Unit.
            4 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 5 matches variant 0. Item types play no part in choosing the branch, so
            // [null, null, null] is taken as an error, and the cast of its null item 0 to String
            // throws.
            5 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 6 matches variant 0. Because success goes through deliverUnit, the callback
            // sees Unit whatever value a one-item reply carries.
            6 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 7 matches variant 0. Error details may be null, so ["c", "m", null] is a
            // complete error reply; a null code or message is not accepted.
            7 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 8 matches variant 0. Error items must be String instances: [1, "m", null]
            // fails the cast of item 0 before any failure is delivered.
            8 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 9 matches variant 0, with this handler's channelName passed on its
            // connection-error path.
            9 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 10 matches variant 0: the three outcomes are error list, short list and
            // non-list.
            10 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 11 matches variant 0. The next case is the first whose success carries a
            // value.
            11 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 12 differs from variant 0 only in its success path: it returns the single
            // item as a nullable String instead of Unit.
            12 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        // Bypasses ReplyDispatcher and completes the callback directly with
                        // Result.success. A null item is allowed, so [null] succeeds with null and
                        // ["abc"] with "abc". The list must have exactly one item: [] also arrives
                        // here, and message[0] throws on it. A non-String item such as [3] fails
                        // the cast.
                        callback.onResult(Result.success(message[0] as String?))
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 13 returns to variant 0's handling, with success reported as Unit through
            // deliverUnit.
            13 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 14 matches variant 0.
            14 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 15 matches variant 0.
            15 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 16 requires a non-null Boolean result, so after the error test it adds a
            // null test before reading the value.
            16 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else if (message[0] == null) {
                        // A one-item list holding null becomes a failure, not a success, with code
                        // "null-error" and empty details. Because the size test runs first, an
                        // error list whose item 0 is null never reaches this test. [] does reach
                        // it and throws at message[0].
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    "null-error",
                                    "Flutter api returned null value for non-null return value.",
                                    "",
                                ),
                            ),
                            callback,
                        )
                    } else {
                        // Past the null test the item is cast to Boolean. [true] succeeds with
                        // true, while a non-Boolean such as ["yes"] makes the cast throw.
                        callback.onResult(Result.success(message[0] as Boolean))
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 17 matches variant 0; the null test of variant 16 is absent, so [null]
            // succeeds with Unit.
            17 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 18 matches variant 0.
            18 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 19 matches variant 0.
            19 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 20 has the same shape as variant 16, with a list of strings as the required
            // non-null result.
            20 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else if (message[0] == null) {
                        // Same null rule as variant 16: [null] yields the "null-error" ReplyError
                        // instead of a success.
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    "null-error",
                                    "Flutter api returned null value for non-null return value.",
                                    "",
                                ),
                            ),
                            callback,
                        )
                    } else {
                        // The cast checks only that the item is a List, since its element type is
                        // erased at run time; that is why the suppression is needed. [["a", "b"]]
                        // succeeds with that list, but [["a", 1]] also passes here, and the
                        // non-String element surfaces only when a consumer reads it.
                        @Suppress("UNCHECKED_CAST")
                        callback.onResult(Result.success(message[0] as List<String>))
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 21 matches variant 0.
            21 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 22 matches variant 0.
            22 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 23 matches variant 0.
            23 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 24 matches variant 0.
            24 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 25 matches variant 0.
            25 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 26 matches variant 0.
            26 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 27 matches variant 0.
            27 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            // Variant 28 is the last numbered case and matches variant 0.
            28 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }

            else -> {
                // Any variant without its own case, negative values included, ends here. A variant
                // number whose reply carries no value therefore gets the Unit handling without a
                // case of its own.
                if (message is List<*>) {
                    if (message.size > 1) {
                        ReplyDispatcher.deliver(
                            CodecMessage.failure(
                                ReplyError(
                                    message[0] as String,
                                    message[1] as String,
                                    message[2] as String?,
                                ),
                            ),
                            callback,
                        )
                    } else {
                        // Success carries no value here: deliverUnit is given Unit, not the list's
                        // item.
                        ReplyDispatcher.deliverUnit(Unit, callback)
                    }
                } else {
                    // As in the numbered cases, a non-list reply, null included, fails through
                    // CodecMessage.connectionError with this handler's channelName.
                    ReplyDispatcher.deliver(CodecMessage.failure(CodecMessage.connectionError(channelName)), callback)
                }
            }
        }
    }
}
