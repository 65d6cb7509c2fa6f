package dalladex.lib

import kotlinx.coroutines.CoroutineScope

// Wraps a suspend block as a coroutine-scope lambda that runs it
fun runCoroutineBlock(block: suspend () -> Unit): suspend CoroutineScope.() -> Unit = {
    block()
}
