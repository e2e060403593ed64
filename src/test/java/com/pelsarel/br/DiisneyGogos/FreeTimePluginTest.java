/*
 * Checks FreeTimePlugin's countdown in real time. listen() resumes the plugin's static timer and
 * registers a listener that records, in ends, how many milliseconds after the test started each
 * end fired. waitForEnds polls that list until enough ends arrive or a deadline passes. The two
 * tests check that a pause holds the remaining seconds and delays the end, and that a second
 * setTimer replaces the first so that only one end fires.
 */
package com.pelsarel.br.DiisneyGogos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsarel.br.DiisneyGogos.listeners.FreeTimeEndedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FreeTimePluginTest {

    /** The times (ms since the test's start) at which the listener was called. */
    private final List<Long> ends = new CopyOnWriteArrayList<Long>();
    /**
     * The baseline for each recorded end and for waitForEnds' deadline.
     */
    private final long start = System.currentTimeMillis();

    private void listen() {
        // The plugin is used through static calls, so resuming first means a pause left behind by
        // another test cannot hold this test's countdown.
        FreeTimePlugin.resumeTimer();
        FreeTimePlugin.instance().registerFinishedCallBack(new FreeTimeEndedListener() {
            @Override
            public void timerEnded() {
                ends.add(System.currentTimeMillis() - start);
            }
        });
    }

    private void waitForEnds(int count, long deadlineMs) throws InterruptedException {
        // The deadline is measured from the test's start, not from this call. Timing out only ends
        // the wait, and the caller's assertion on ends.size() reports the failure.
        while (ends.size() < count && System.currentTimeMillis() - start < deadlineMs) {
            Thread.sleep(20);
        }
    }

    @Test
    public void countsDownHoldsWhilePausedAndCallsTheListenerAtTheEnd() throws Exception {
        listen();
        FreeTimePlugin.setTimer(2);

        // Traced: setTimer(2), and after 1.5 s the remaining time reads 1 in whole seconds (delta
        // 0). During a 1 s pause it still reads 1 and no end fires.
        Thread.sleep(1500);
        assertEquals(1f, FreeTimePlugin.getRemainingSeconds(), 0f);
        FreeTimePlugin.pauseTimer();
        Thread.sleep(1000);
        assertEquals(1f, FreeTimePlugin.getRemainingSeconds(), 0f);
        assertTrue(ends.isEmpty());

        FreeTimePlugin.resumeTimer();
        waitForEnds(1, 6000);
        assertEquals(1, ends.size());
        // The timer ran 1.5 s, then paused 1 s, so the end cannot come before 2500 ms.
        assertTrue(ends.get(0) >= 2500);
        assertEquals(0f, FreeTimePlugin.getRemainingSeconds(), 0f);
    }

    @Test
    public void aNewerTimerReplacesTheRunningOneWithoutCallingIt() throws Exception {
        listen();
        FreeTimePlugin.setTimer(1);
        // The 1 s timer is replaced at once by a 2 s one.
        FreeTimePlugin.setTimer(2);

        waitForEnds(1, 5000);
        // The extra 500 ms gives time for a stray end of the replaced timer to show up as a second
        // entry.
        Thread.sleep(500);
        assertEquals(1, ends.size());
        // An end at 1900 ms or later (2 s with 100 ms slack) shows it came from the 2 s timer and
        // not the 1 s one.
        assertTrue(ends.get(0) >= 1900);
    }
}
