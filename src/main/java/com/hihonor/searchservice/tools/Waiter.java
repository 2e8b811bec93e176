package com.hihonor.searchservice.tools;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot wait: {@link #await} blocks until {@link #signal} is called or the time runs out.
 */
public class Waiter {
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Waits for the signal.
     *
     * @param ms longest wait in milliseconds
     * @return true when signalled, false on time-out or interrupt
     */
    public boolean await(long ms) {
        try {
            return latch.await(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so code further up can still see the interrupt.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void signal() {
        // A signal before await makes await return true at once; further signals change nothing.
        latch.countDown();
    }
}
