/*
 * Checks the SequentialExecutor behaviour that other code relies on: a null task is tolerated,
 * tasks run one at a time in submission order, and a task that throws is logged without stopping
 * the tasks behind it.
 */
package com.huawei.hms.push.plugin.base;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import th.co.syvonix.mobileapp.PushProxyExample;

@RunWith(RobolectricTestRunner.class)
public class SequentialExecutorTest {
    @Test
    public void runsOneAtATimeInOrderPastFailures() throws InterruptedException {
        final List<Integer> order = new ArrayList<Integer>();
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger most = new AtomicInteger();
        // A null submission must neither throw nor stall the queue for the tasks after it.
        SequentialExecutor.submitSequential(null);
        for (int i = 0; i < 4; i++) {
            final int n = i;
            SequentialExecutor.submitSequential(() -> {
                // most keeps the peak number of tasks running at once, and the 5 ms park gives any
                // overlap time to push that peak above 1.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                LockSupport.parkNanos(5000000L);
                order.add(n);
                running.decrementAndGet();
                // Task 1 throws after recording itself, so 2 and 3 appearing in order shows that a
                // failure does not stop the queue.
                if (n == 1) {
                    throw new IllegalStateException("task failed");
                }
            });
        }
        PushProxyExample.awaitSequential();
        assertEquals(Arrays.asList(0, 1, 2, 3), order);
        assertEquals(1, most.get());
        assertEquals("Exception in task run!", ShadowLog.getLogsForTag("TaskWrapper").get(0).msg);
    }
}
