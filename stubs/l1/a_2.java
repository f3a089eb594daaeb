// Stand-in for the coroutine runtime's suspension marker, handed on to the Kotlin library's own.
package l1;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class a_2 {
    public static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();
}
