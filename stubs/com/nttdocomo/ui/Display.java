// Stand-in for the DoJa handset runtime's display: holds the current frame, the keys the host
// reports as held, and the host's hook for each shown frame.
package com.nttdocomo.ui;

public final class Display {
    private static Frame current;
    /** Bits 1 << key of the keys held, set by the host. */
    public static volatile int keypad;
    /** Called by the host's side each time a frame is shown (Graphics.unlock). */
    public static Runnable shown = () -> { };

    private Display() {
    }

    public static void setCurrent(Frame frame) {
        current = frame;
    }

    public static Frame getCurrent() {
        return current;
    }
}
