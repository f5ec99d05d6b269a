/*
 * Installs itself as the JVM security manager for the span of one action. A System.exit inside
 * that action then surfaces as an Exit carrying the status instead of stopping the test JVM. The
 * previous manager is restored in finally on every path.
 */
package com.zalrilin.fytx2;

import java.security.Permission;

/** Turns System.exit into an ExitTrap.Exit thrown to the test, so the test's JVM lives on. */
@SuppressWarnings("removal")
public final class ExitTrap extends SecurityManager {

    public static final class Exit extends SecurityException {
        public final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Runs the action and returns the status it exited with; fails when it does not exit. */
    public static int statusOf(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            action.run();
        } catch (Exit exit) {
            return exit.status;
        } finally {
            System.setSecurityManager(previous);
        }
        // Reached only when the action returned without calling System.exit.
        throw new AssertionError("no System.exit");
    }

    @Override
    public void checkExit(int status) {
        // Thrown from inside System.exit before the runtime halts, so the call unwinds back to
        // statusOf.
        throw new Exit(status);
    }

    @Override
    public void checkPermission(Permission perm) {
    }
}
