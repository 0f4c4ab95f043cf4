package reporting;

import tasks.TaskSource;

import com.google.firebase.crashlytics.internal.common.d0_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import transport.ScheduleCallback;

public final class FlushCompletionCallback implements ScheduleCallback {

    public final ReportCache cache;
    public final TaskSource callback;
    public final boolean waitForLatch;
    public final d0_2 report;

    public FlushCompletionCallback(
            ReportCache self,
            TaskSource callback,
            boolean waitForLatch,
            d0_2 report
    ) {
        this.cache = self;
        this.callback = callback;
        this.waitForLatch = waitForLatch;
        this.report = report;
    }

    @Override
    public void onComplete(Exception exception) {
        // A failed send completes the task exceptionally and skips the flush entirely.
        if (exception != null) {
            callback.trySetException(exception);
            return;
        }

        // The result is set whether the flush finished or the wait timed out; the latch only
        // bounds how long this thread blocks.
        if (waitForLatch) {
            final CountDownLatch latch = new CountDownLatch(1);
            new Thread(() -> ReportCache.flush(cache, latch)).start();
            // wait up to two seconds for the flush, keeping on after interrupts
            boolean interrupted = false;
            try {
                long remainingNanos = TimeUnit.SECONDS.toNanos(2L);
                long deadline = System.nanoTime() + remainingNanos;
                while (true) {
                    try {
                        // Remaining time is recomputed from a fixed deadline after each interrupt,
                        // so repeated interrupts never stretch the total wait past two seconds.
                        latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException e) {
                        remainingNanos = deadline - System.nanoTime();
                        interrupted = true;
                    }
                }
            } finally {
                if (interrupted) {
                    // The interrupt swallowed while waiting is restored here so callers up the
                    // stack still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }

        callback.trySetResult(report);
    }
}
