/*
 * Installs a process-wide default handler for uncaught exceptions that logs each crash and passes
 * it to CrashHandler.handleCrash, while keeping whichever default handler was set before. install
 * and uninstall swap the handler in and out, and the shared static installed flag makes repeated
 * calls do nothing. On threads whose names look like render, client, main or server threads, the
 * previous handler is always called after the crash-handling attempt. On other threads it is
 * called only when handleCrash itself throws.
 */
package com.lantaza.crash;

import com.lantaza.LantaZa;

public class CrashInterceptor implements Thread.UncaughtExceptionHandler {

    private static CrashInterceptor INSTANCE;
    private static Thread.UncaughtExceptionHandler originalHandler;
    private static boolean installed = false;

    private CrashInterceptor() {}

    public static void install() {
        if (installed) return;

        INSTANCE = new CrashInterceptor();
        // The previous handler must be read before the replacement is set, or this interceptor
        // would capture itself and forward crashes back to itself.
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
        
        installed = true;
        LantaZa.LOGGER.info("CrashInterceptor installed - Global exception handler active");
    }

    public static void uninstall() {
        if (!installed) return;

        // Restores whatever was saved at install time, which may be null if no default handler
        // existed then.
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        installed = false;
        LantaZa.LOGGER.info("CrashInterceptor uninstalled");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LantaZa.LOGGER.error("CrashInterceptor caught exception on thread: " + thread.getName(), throwable);

        if (isMainThread(thread)) {
            LantaZa.LOGGER.info("Crash on main thread - attempting to recover...");
            try {
                CrashHandler.handleCrash(throwable, thread);
            } catch (Throwable t) {
                LantaZa.LOGGER.error("Failed to handle crash gracefully, falling back to original handler", t);
            }
            // The thread is dead either way: the original handler still gets the crash
            if (originalHandler != null) {
                originalHandler.uncaughtException(thread, throwable);
            }
        } else {
            LantaZa.LOGGER.info("Crash on secondary thread: " + thread.getName());
            try {
                CrashHandler.handleCrash(throwable, thread);
            } catch (Throwable t) {
                LantaZa.LOGGER.error("Failed to handle crash on secondary thread", t);
                if (originalHandler != null) {
                    originalHandler.uncaughtException(thread, throwable);
                }
            }
        }
    }

    private boolean isMainThread(Thread thread) {
        // Matching is on lowercase substrings, so "Render thread" becomes "render thread" and
        // counts as main, while "Server thread" only matches through the exact equals check.
        String name = thread.getName().toLowerCase();
        return name.contains("render") || 
               name.contains("client") || 
               name.contains("main") ||
               name.equals("server thread");
    }

    public static boolean isInstalled() {
        return installed;
    }
}
