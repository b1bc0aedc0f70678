package com.drabefen.manager.crash;

import java.security.Permission;

/**
 * Test helper: throws a crash on a thread of its own while System.exit is refused, so the meeting
 * crash handler's end of the process leaves the test JVM running.
 */
public final class ExitBlocker {

    private ExitBlocker() {
    }

    public static void crashOnThread(final RuntimeException crash) throws InterruptedException {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
