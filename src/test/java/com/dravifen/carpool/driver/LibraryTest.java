/*
 * Robolectric tests for small library pieces: SafeIterableMap and its iterators, Lazy, the
 * equality of Result, Failure, Pair and BrowserOptions, TripTrackingChannelHandler's view filter
 * and key-event reply, and FlowCollectLambda. Maps are built by linking entries by hand. Removals
 * go through a helper that first calls supportRemove on each given iterator and only then unlinks
 * the entry.
 */
package com.dravifen.carpool.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ObserverWithState;
import app.channel.BrowserOptions;
import app.channel.TripTrackingChannelHandler;
import app.safemap.Entry;
import app.safemap.IteratorBase;
import app.safemap.SafeIterableMap;
import app.safemap.SupportRemoveIterator;
import app.util.Failure;
import app.util.Lazy;
import app.util.Pair;
import app.util.Result;
import coroutine.FlowCollectLambda;
import coroutines.Continuation;
import coroutines.Flow;
import coroutines.FlowCollector;
import coroutines.ProducerScope;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Fixed keys and values mean that maps built in the same order hold the same objects, which
     * the equality checks rely on.
     */
    private final LifecycleObserver[] keys = {new LifecycleObserver() {}, new LifecycleObserver() {}, new LifecycleObserver() {}};
    private final ObserverWithState[] values = {new ObserverWithState(), new ObserverWithState(), new ObserverWithState()};

    /**
     * map(0, 2, 1) links entries for keys 0, 2 and 1 in that order, setting head, tail, both links
     * and size by hand.
     */
    private SafeIterableMap map(int... order) {
        SafeIterableMap map = new SafeIterableMap();
        for (int i : order) {
            Entry entry = new Entry(keys[i], values[i]);
            // An empty map has no tail, so the first entry becomes the head.
            if (map.tail == null) {
                map.head = entry;
            } else {
                map.tail.next = entry;
                entry.previous = map.tail;
            }
            map.tail = entry;
            map.size++;
        }
        return map;
    }

    /** Tells the iterators first, then unlinks the entry, as the map's owner does. */
    private static void remove(SafeIterableMap map, Entry entry, IteratorBase... iterators) {
        // Iterators are told while the entry is still linked, so one holding it as next or end can
        // step past it through its links.
        for (IteratorBase iterator : iterators) {
            iterator.supportRemove(entry);
        }
        // Removing the head or tail moves the map's own end pointer; otherwise the neighbours are
        // linked to each other.
        if (entry.previous == null) map.head = entry.next; else entry.previous.next = entry.next;
        if (entry.next == null) map.tail = entry.previous; else entry.next.previous = entry.previous;
        map.size--;
    }

    /**
     * Drains whatever the iterator has left, in order.
     */
    private static List<Object> rest(Iterator<?> iterator) {
        List<Object> seen = new ArrayList<>();
        iterator.forEachRemaining(seen::add);
        return seen;
    }

    @Test
    public void safeIterableMapIteratesComparesHashesAndPrintsInOrder() {
        SafeIterableMap map = map(0, 1, 2);
        // The iterator yields the entries themselves, not their keys.
        assertEquals(List.of(map.head, map.head.next, map.tail), rest(map.iterator()));
        assertEquals(map, map(0, 1, 2));
        // Same keys in another order make the maps unequal, so equality is order-sensitive.
        assertNotEquals(map, map(0, 2, 1));
        assertNotEquals(map, map(0, 1));
        // The map's hash is the sum of its entries' hashes.
        assertEquals(map.head.hashCode() + map.head.next.hashCode() + map.tail.hashCode(), map.hashCode());
        assertEquals("[" + map.head + ", " + map.head.next + ", " + map.tail + "]", map.toString());
        assertEquals("[]", new SafeIterableMap().toString());
    }

    @Test
    public void iteratorsGoOnWhenEntriesAreRemoved() {
        SafeIterableMap map = map(0, 1, 2);
        Entry first = map.head;
        Entry middle = first.next;
        Entry last = map.tail;
        // Both iterators return first before any removal, so next points at middle when the
        // removals start.
        Iterator<?> bounded = map.iterator();
        SupportRemoveIterator supporting = new SupportRemoveIterator(map);
        assertSame(first, bounded.next());
        assertSame(first, supporting.next());
        // Removing middle moves each iterator's next on to last. Removing first, which was already
        // returned, changes nothing, so each yields only last.
        remove(map, middle, (IteratorBase) bounded, supporting);
        remove(map, first, (IteratorBase) bounded, supporting);
        assertEquals(List.of(last), rest(bounded));
        assertEquals(List.of(last), rest(supporting));
        SafeIterableMap other = map(0, 1, 2);
        Iterator<?> endless = other.iterator();
        // The fresh iterator still points at the head. Removing the tail moves its end back to the
        // middle, so it yields two entries.
        remove(other, other.tail, (IteratorBase) endless);
        assertEquals(2, rest(endless).size());
    }

    @Test
    public void lazyComputesOnceAndTriesAgainAfterAThrow() {
        int[] calls = {0};
        Lazy lazy = new Lazy(() -> {
            if (calls[0]++ == 0) {
                throw new IllegalStateException("first try");
            }
            return "value";
        });
        // toString before the first computation shows this message and does not run the
        // initializer.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        // The first attempt throws, and the value stays uncomputed, so the next getValue tries
        // again.
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("value", lazy.getValue());
        assertEquals("value", lazy.toString());
        // Two calls in all prove that neither the second read nor toString ran the initializer
        // again.
        assertEquals(2, calls[0]);
    }

    @Test
    public void resultPairAndBrowserOptionsCompareByTheirValues() {
        IllegalStateException boom = new IllegalStateException();
        // exceptionOrNull gives the Failure's exception, and null for a plain value.
        assertSame(boom, Result.exceptionOrNull(new Failure(boom)));
        assertNull(Result.exceptionOrNull("done"));
        assertEquals(new Result(new Failure(boom)), new Result(new Failure(boom)));
        // Failures compare by their exceptions, and two separate exception instances are unequal.
        assertNotEquals(new Failure(boom), new Failure(new IllegalStateException()));
        assertEquals("Success(done)", new Result("done").toString());
        assertEquals(new Pair(null, 1), new Pair(null, 1));
        assertNotEquals(new Pair(null, 1), new Pair("a", 1));
        // A null first adds nothing to the hash: Pair(null, 1) hashes to 1, the hash of its
        // second.
        assertEquals(Integer.valueOf(1).hashCode(), new Pair(null, 1).hashCode());
        assertEquals(new BrowserOptions(true), new BrowserOptions(true));
        assertEquals(new BrowserOptions(true).hashCode(), new BrowserOptions(true).hashCode());
        assertNotEquals(new BrowserOptions(true), new BrowserOptions(false));
    }

    @Test
    public void theHandlerFiltersViewsByClassAndAnswersKeyEvents() throws Exception {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // A view matches when it is an instance of a listed class: a TextView is a View.
        assertTrue(new TripTrackingChannelHandler(new Class[] {View.class}).matches(text));
        assertFalse(new TripTrackingChannelHandler(new Class[] {TextView.class}).matches(new View(text.getContext())));
        // An empty class list matches no view.
        assertFalse(new TripTrackingChannelHandler(new Class[0]).matches(text));
        List<Boolean> answers = new ArrayList<>();
        TripTrackingChannelHandler reply = new TripTrackingChannelHandler(
                new TripTrackingChannelHandler((keyevent.KeyEventResponder) answers::add));
        // Only a boolean true under "handled" answers true. A null reply or a non-boolean value
        // answers false.
        reply.onReply(new JSONObject("{\"handled\":true}"));
        reply.onReply(null);
        reply.onReply(new JSONObject("{\"handled\":\"perhaps\"}"));
        assertEquals(List.of(true, false, false), answers);
    }

    @Test
    public void flowCollectLambdaCollectsOrHandsTheScopeOn() {
        // The suspension marker must pass through invoke unchanged.
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        payload.Payload payload = new payload.Payload() {};
        List<Object> seen = new ArrayList<>();
        ProducerScope<Object> scope = new ProducerScope<>() {};
        Continuation<Object> completion = new Continuation<>() {};
        Flow<Object> flow = (collector, c) -> {
            seen.add(collector);
            return suspended;
        };
        // Built with a flow and a payload, invoke collects the flow with a collector carrying that
        // payload.
        FlowCollectLambda collect = new FlowCollectLambda(flow, payload, null);
        assertSame(suspended, collect.invoke(scope, completion));
        assertSame(payload, ((FlowCollector) seen.get(0)).payload);
        // Built with a producer, invoke hands that producer the scope. The producer's own return
        // value, true from add, is dropped, and invoke answers Unit.
        FlowCollectLambda produce = new FlowCollectLambda((s, c) -> seen.add(s), null);
        assertSame(Unit.INSTANCE, produce.invoke(scope, completion));
        assertSame(scope, seen.get(1));
        collect.setLabel(1);
        // At label 1, resuming with a Failure rethrows as IllegalStateException.
        assertThrows(IllegalStateException.class, () -> collect.invokeSuspend(new Failure(new IllegalStateException())));
        collect.setLabel(2);
        // Label 2 throws IllegalStateException even when resumed with a normal result.
        assertThrows(IllegalStateException.class, () -> collect.invokeSuspend(Unit.INSTANCE));
    }
}
