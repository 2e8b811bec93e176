package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import java.util.concurrent.CountDownLatch;

/**
 * The latches an eraser session waits on; cancelling releases them.
 */
public class SessionContext {

    private final CountDownLatch firstLatch;

    private final CountDownLatch secondLatch;

    public SessionContext(CountDownLatch firstLatch, CountDownLatch secondLatch) {
        this.firstLatch = firstLatch;
        this.secondLatch = secondLatch;
    }

    /**
     * Releases every waiter of the session.
     */
    public void cancel() {
        for (CountDownLatch latch : new CountDownLatch[] {firstLatch, secondLatch}) {
            // Either latch may be null and is then skipped.
            if (latch != null) {
                // Counts down to zero rather than once, so waiters are freed whatever count the
                // latch began with; a count never rises, so the loop ends.
                while (latch.getCount() > 0) {
                    latch.countDown();
                }
            }
        }
    }
}
