package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

/**
 * Base class for channel flows that collect an upstream [flow] and apply their operation in [flowCollect].
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    /**
     * When no channel is needed and the contexts share a dispatcher, the upstream runs in the
     * caller's coroutine. Otherwise super.collect takes the channel-based path.
     */
    final override suspend fun collect(collector: FlowCollector<T>) {
        // Fast path: the upstream may be collected without creating a channel
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext + context
            if (newContext == collectContext) {
                return flowCollect(collector) // Same context: collect the upstream directly
            }
            // Same dispatcher: switch the context in place
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // Other collectors are wrapped so their emissions run back in the caller's
                // context, not in the operator's context.
                val newCollector = if (collector is SendingCollector || collector is NopCollector) {
                    collector // These collectors are used as they are
                } else {
                    UndispatchedContextCollector(collector, collectContext)
                }
                // The thread context elements of the merged context are installed around the
                // upstream, since no dispatch happens.
                withContextUndispatched(newContext, newCollector, threadContextElements(newContext)) {
                    flowCollect(newCollector)
                }
                return
            }
        }
        // Fallback to the generic implementation
        super.collect(collector)
    }

    /**
     * Collects the upstream [flow] into the given [collector].
     */
    abstract suspend fun flowCollect(collector: FlowCollector<T>)

    /**
     * Used by the channel-based path: each upstream value is sent into the producer's channel.
     */
    override suspend fun collectTo(scope: ProducerScope<T>) =
        flowCollect(SendingCollector(scope))

    final override fun toString(): String = "$flow -> ${super.toString()}"
}
