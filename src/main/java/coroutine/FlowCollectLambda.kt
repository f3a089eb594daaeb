package coroutine

import m1.f_2
import payload.Payload
import q1.p_2
import values.NamedValue
import x1.q_2
import y1.b_2
import y1.c_2

/**
 * Suspend lambda with two bodies picked by [kind]:
 * 0 collects [receiver] (a flow) into a [NamedValue] built on [block],
 * 1 hands the producer scope in [receiver] to the [b_2] held in [block].
 */
class FlowCollectLambda : f_2, p_2<Any?, Any?, Any?> {
    var label = 0
    val kind: Int
    val block: Any?
    var receiver: Any?

    constructor(flow: c_2<Any?>, payload: Payload, completion: k1.c_2<Any?>?) : super(completion) {
        kind = 0
        receiver = flow
        block = payload
    }

    constructor(producer: b_2<Any?>, completion: k1.c_2<Any?>?) : super(completion) {
        kind = 1
        block = producer
        receiver = null
    }

    override fun f(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            // Builds a fresh instance for these arguments and starts it at label 0 with Unit as
            // the first result.
            0 -> (h(p1 as v1.a_2, p2 as k1.c_2<Any?>) as (FlowCollectLambda)).i(Unit)
            else -> (h(p1 as q_2<Any?>, p2 as k1.c_2<Any?>) as (FlowCollectLambda)).i(Unit)
        }
    }

    override fun h(value: Any?, completion: k1.c_2<Any?>): k1.c_2<Any?> {
        return when (kind) {
            0 -> FlowCollectLambda((receiver as (c_2<Any?>)), (block as (Payload)), completion)
            else -> {
                // The constructor clears receiver, so the scope given as value is stored
                // afterwards; each call gets its own instance and label.
                val lambda = FlowCollectLambda((block as (b_2<Any?>)), completion)
                lambda.receiver = value
                lambda
            }
        }
    }

    override fun i(o: Any?): Any? {
        when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        a.a_2.O(o)
                        val g1 = receiver as c_2<Any?>
                        val t = NamedValue(28, block as (Payload))
                        // Set before the call so that, if the collect suspends, the resumed i
                        // takes the label 1 branch and finishes instead of collecting again.
                        label = 1
                        val o1 = g1.a(t, this)
                        // COROUTINE_SUSPENDED is passed up unchanged so the caller waits;
                        // otherwise the lambda completes at once with Unit.
                        return if (o1 === l1.a_2.COROUTINE_SUSPENDED) l1.a_2.COROUTINE_SUSPENDED else Unit
                    }
                    1 -> {
                        a.a_2.O(o)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return null
            }
            else -> {
                when (label) {
                    0 -> {
                        a.a_2.O(o)
                        val value = receiver as q_2<Any?>
                        // As in kind 0, the label advances first so a resume after suspension only
                        // completes.
                        label = 1
                        val o1 = (block as (b_2<Any?>)).b(value, this)
                        return if (o1 === l1.a_2.COROUTINE_SUSPENDED) l1.a_2.COROUTINE_SUSPENDED else Unit
                    }
                    1 -> {
                        a.a_2.O(o)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return null
            }
        }
    }
}
