/*
 * Runs PatchRunnable on two plain threads, once with a PatchInfo and once with null. It expects
 * exactly one line under the ApkPatcher-stub tag and no exception reaching either thread's
 * handler.
 */
package com.tencent.yybsdk.apkpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PatchRunnableTest {

    @Test
    public void runsThePatchOnAWorkerThreadAndKeepsItsFailureThere() throws Exception {
        AtomicReference<Throwable> escaped = new AtomicReference<>();
        Thread job = new Thread(new PatchRunnable(new ApkPatcher(), new PatchInfo()));
        Thread broken = new Thread(new PatchRunnable(new ApkPatcher(), null));
        for (Thread t : new Thread[]{job, broken}) {
            t.setUncaughtExceptionHandler((thread, e) -> escaped.set(e));
            t.start();
            // Joining before starting the next thread means each handler has fired and each log
            // line is written before the asserts.
            t.join();
        }
        assertEquals(1, ShadowLog.getLogsForTag("ApkPatcher-stub").size());
        assertNull(escaped.get());
    }
}
