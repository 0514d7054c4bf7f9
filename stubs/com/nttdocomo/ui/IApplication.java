// Stand-in for the DoJa handset runtime's application class (no device here): the host creates
// the one application, and terminate() ends the program.
package com.nttdocomo.ui;

public abstract class IApplication {
    private static IApplication current;
    /** What terminate() does; the host's default ends the process. */
    public static Runnable exit = () -> System.exit(0);

    protected IApplication() {
        current = this;
    }

    public static IApplication getCurrentApp() {
        return current;
    }

    public void terminate() {
        exit.run();
    }

    public abstract void start();

    public void resume() {
    }
}
