/*
 * Runs Deferred with no Android runner, and the assertions made straight after resolve show that
 * callbacks and errbacks run synchronously within resolve.
 */
package com.renvevex.libballyhooj.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** a Deferred's callbacks pass values on; a throwing step sends the chain down its errbacks */
public class DeferredChainTest {

    @Test
    public void eachCallbackGetsThePreviousResult() {
        Deferred deferred = new Deferred();
        AtomicReference<Object> last = new AtomicReference<>();
        // Resolving with 1 gives 1 + 1 = 2, then 2 * 10 = 20, which the last callback records.
        deferred.addCallback((Integer v) -> v + 1);
        deferred.addCallback((Integer v) -> v * 10);
        deferred.addCallback(v -> {
            last.set(v);
            return v;
        });
        deferred.resolve(1);
        assertEquals(20, last.get());
    }

    @Test
    public void throwingStepSkipsToTheErrbackWhichCanRecover() {
        Deferred deferred = new Deferred();
        AtomicReference<Throwable> caught = new AtomicReference<>();
        AtomicReference<Object> after = new AtomicReference<>();
        AtomicReference<Object> skipped = new AtomicReference<>();
        // The exception thrown here becomes the error that the next errback receives.
        deferred.addCallback(v -> {
            throw new IllegalStateException("boom");
        });
        deferred.addCallback(v -> {
            skipped.set(v);
            return v;
        });
        // Its return value puts the chain back on callbacks, so the callback added after it gets
        // "recovered" while the one added before it never runs.
        deferred.addErrback(t -> {
            caught.set(t);
            return "recovered";
        });
        deferred.addCallback(v -> {
            after.set(v);
            return v;
        });
        deferred.resolve("start");
        assertTrue(caught.get() instanceof IllegalStateException);
        assertEquals(null, skipped.get());
        assertEquals("recovered", after.get());
    }
}
