/*
 * Exception that carries a message, an internal message defaulting to the same text, and an
 * integer reason code.
 */
package dalladex.lib

class LiveStreamFailedException @JvmOverloads constructor(override val message: String, val internalMessage: String = message, val reason: Int = 0, cause: Throwable? = null) : Exception(message, cause)
