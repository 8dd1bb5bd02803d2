/*
 * Pins down BaseController's scheduling rules on an unbound child of the main controller, so run
 * counts can be checked exactly per update. Counter counts calls through either run method and
 * keeps the last argument. The last two tests use the main controller, which ticks on its own
 * thread, so they only wait for a first run.
 */
package com.example.eating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

public class BaseControllerTest {
    /**
     * Unbound (false), so only the tests' update calls tick it, never the main loop thread.
     */
    private final BaseController controller = BaseController.Main().createNewController(false);
    private final Object caller = new Object();

    static class Counter implements Action {
        int runs;
        Object args;

        @Override
        public void run() {
            runs++;
        }

        @Override
        public void run(Object args) {
            runs++;
            this.args = args;
        }
    }

    /**
     * Each update is one frame, and seconds advances time-based tasks, whose intervals are in
     * milliseconds: 0.05 is 50 ms.
     */
    private void tick(int times, double seconds) {
        for (int i = 0; i < times; i++) {
            controller.update(seconds);
        }
    }

    /** Waits up to 2 s for the main controller's loop thread to run the counter. */
    private static void waitForARun(Counter counter) throws InterruptedException {
        for (int i = 0; i < 200 && counter.runs == 0; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void framesAndTimesRepeatOrRunOnce() {
        Counter frameLoop = new Counter(), loop = new Counter(), delayFrame = new Counter(),
                delayTime = new Counter(), callLater = new Counter();
        controller.frameLoop(3, caller, frameLoop);
        controller.loop(100, caller, loop, null);
        controller.delayFrame(2, caller, delayFrame, null);
        ArrayList<Object> args = new ArrayList<>();
        controller.delayTime(150, caller, delayTime, args);
        controller.callLater(caller, callLater);

        tick(1, 0.05);
        assertEquals(0, frameLoop.runs);
        assertEquals(0, loop.runs);
        assertEquals(1, callLater.runs);
        // Six frames and 300 ms in all: frameLoop(3) has fired on frames 3 and 6, loop(100) at
        // 100, 200 and 300 ms, and the one-shot delays of 2 frames and 150 ms once each.
        tick(5, 0.05);
        assertEquals(2, frameLoop.runs);
        assertEquals(3, loop.runs);
        assertEquals(1, delayFrame.runs);
        assertEquals(1, delayTime.runs);
        assertSame(args, delayTime.args);
        assertEquals(1, callLater.runs);
    }

    @Test
    public void zeroDelayRunsAtOnceAndRejectedArgumentsReturnNull() {
        Counter counter = new Counter();
        // A zero delay runs the action inside the call, schedules nothing and returns null.
        assertNull(controller.delayFrame(0, caller, counter, null));
        assertNull(controller.delayTime(0, caller, counter, null));
        assertEquals(2, counter.runs);

        // Refused and never scheduled: zero interval, null caller, null action, negative delay;
        // the three one-second frames that follow leave the count at the two immediate runs.
        assertNull(controller.loop(0, caller, counter, null));
        assertNull(controller.frameLoop(1, null, counter));
        assertNull(controller.frameLoop(1, caller, null));
        assertNull(controller.delayFrame(-1, caller, counter, null));
        assertNull(controller.delayTime(5, null, counter, null));
        assertNull(controller.callLater(caller, null));
        tick(3, 1);
        assertEquals(2, counter.runs);
    }

    @Test
    public void removeByCallerOrByCallback() {
        Counter kept = new Counter(), removed = new Counter(), other = new Counter();
        controller.frameLoop(1, caller, kept);
        controller.frameLoop(1, caller, removed);
        Object otherCaller = new Object();
        controller.frameLoop(1, otherCaller, other);

        // Removing by caller and callback drops only that pair; removing by caller alone drops the
        // rest of that caller's tasks but not otherCaller's, which has run on both frames.
        controller.remove(caller, removed);
        tick(1, 0);
        assertEquals(1, kept.runs);
        assertEquals(0, removed.runs);

        controller.remove(caller);
        tick(1, 0);
        assertEquals(1, kept.runs);
        assertEquals(2, other.runs);
    }

    @Test
    public void scaleSetsPassesPerTick() {
        Counter counter = new Counter();
        controller.frameLoop(1, caller, counter);
        // Scale 2 makes each update two frame passes, so 2 ticks give 4 runs; scale 0.5 makes one
        // pass per two ticks, so 4 ticks give 2 more.
        controller.setScale(2);
        tick(2, 0);
        assertEquals(4, counter.runs);
        controller.setScale(0.5);
        tick(4, 0);
        assertEquals(6, counter.runs);
    }

    @Test
    public void boundChildrenTickWithTheirParentUntilRecovered() {
        // A bound child is ticked by its parent at its own scale: one parent tick at scale 2 gives
        // two runs, while the unbound child never ticks.
        BaseController bound = controller.createNewController(true);
        BaseController unbound = controller.createNewController(false);
        Counter boundRuns = new Counter(), unboundRuns = new Counter();
        bound.frameLoop(1, caller, boundRuns);
        unbound.frameLoop(1, caller, unboundRuns);
        bound.setScale(2);
        tick(1, 0);
        assertEquals(2, boundRuns.runs);
        assertEquals(0, unboundRuns.runs);

        // After recover, even a task added afterwards does not run when the parent ticks.
        bound.recover();
        bound.frameLoop(1, caller, boundRuns);
        tick(1, 0);
        assertEquals(2, boundRuns.runs);
    }

    @Test
    public void mainControllerIsNotRecoveredAndTicksOnItsThread() throws InterruptedException {
        Counter counter = new Counter();
        BaseController.Main().frameLoop(1, caller, counter);
        BaseController.Main().recover();
        waitForARun(counter);
        BaseController.Main().remove(caller);
        assertTrue(counter.runs > 0);
    }

    @Test
    public void mainControllerKeepsTickingWhileAnotherThreadAddsAndRemoves() throws InterruptedException {
        Counter counter = new Counter(), after = new Counter();
        // This thread adds and removes tasks for a second while the loop thread ticks; a task
        // added afterwards must still run.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            for (int i = 0; i < 100; i++) {
                BaseController.Main().frameLoop(1, caller, counter);
            }
            BaseController.Main().remove(caller);
        }
        BaseController.Main().frameLoop(1, after, after);
        waitForARun(after);
        BaseController.Main().remove(after);
        assertTrue(after.runs > 0);
    }
}
