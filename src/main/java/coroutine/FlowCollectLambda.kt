package coroutine

import coroutines.Continuation
import coroutines.CoroutineScope
import coroutines.Flow
import coroutines.FlowCollector
import coroutines.ProducerScope
import coroutines.ResultKt
import coroutines.SuspendLambda
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import payload.Payload

/**
 * Suspend lambda with two bodies picked by [kind]:
 * 0 collects [receiver] (a flow) into a [FlowCollector] built on [block],
 * 1 hands the producer scope in [receiver] to the producer block held in [block].
 */
class FlowCollectLambda : SuspendLambda, (Any?, Any?) -> Any? {
    var label = 0
    val kind: Int
    val block: Any?
    var receiver: Any?

    constructor(flow: Flow<Any?>, payload: Payload, completion: Continuation<Any?>?) : super(completion) {
        kind = 0
        receiver = flow
        block = payload
    }

    constructor(producer: (ProducerScope<Any?>, Continuation<Any?>) -> Any?, completion: Continuation<Any?>?) : super(completion) {
        kind = 1
        block = producer
        receiver = null
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            // Builds a fresh instance for these arguments and starts it at label 0 with Unit as
            // the first result.
            0 -> (create(p1 as CoroutineScope, p2 as Continuation<Any?>) as FlowCollectLambda).invokeSuspend(Unit)
            else -> (create(p1 as ProducerScope<Any?>, p2 as Continuation<Any?>) as FlowCollectLambda).invokeSuspend(Unit)
        }
    }

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        return when (kind) {
            0 -> FlowCollectLambda(receiver as Flow<Any?>, block as Payload, completion)
            else -> {
                // The constructor clears receiver, so the scope given as value is stored
                // afterwards; each call gets its own instance and label.
                val lambda = FlowCollectLambda(block as (ProducerScope<Any?>, Continuation<Any?>) -> Any?, completion)
                lambda.receiver = value
                lambda
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val flow = receiver as Flow<Any?>
                        val collector = FlowCollector(28, block as Payload)
                        // Set before the call so that, if the collect suspends, the resumed
                        // invokeSuspend takes the label 1 branch and finishes instead of
                        // collecting again.
                        label = 1
                        val outcome = flow.collect(collector, this)
                        // COROUTINE_SUSPENDED is passed up unchanged so the caller waits;
                        // otherwise the lambda completes at once with Unit.
                        return if (outcome === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else Unit
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> {
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val scope = receiver as ProducerScope<Any?>
                        // As in kind 0, the label advances first so a resume after suspension only
                        // completes.
                        label = 1
                        val outcome = (block as (ProducerScope<Any?>, Continuation<Any?>) -> Any?).invoke(scope, this)
                        return if (outcome === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else Unit
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
    }
}
