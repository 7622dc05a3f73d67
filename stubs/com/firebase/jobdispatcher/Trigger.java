// Stand-in for JobDispatcher's Trigger (see FirebaseJobDispatcher): a run starts when the
// window opens, windowStart seconds after scheduling.
package com.firebase.jobdispatcher;

public final class Trigger {
    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        // windowEnd is ignored, unlike the library.
        return new Trigger(windowStart);
    }
}
