package com.lantaza.crash;

import java.util.ArrayList;
import java.util.List;

/**
 * Information about a caught crash: the error, its message, the suspected mods and the stack trace.
 */
public class CrashInfo {
    private Throwable throwable;
    private String message;
    private List<String> suspectedMods = new ArrayList<>();
    private StackTraceElement[] stackTrace = new StackTraceElement[0];

    /**
     * Set the throwable that caused the crash
     */
    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * Set the error message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Set the mods suspected of causing the crash
     */
    public void setSuspectedMods(List<String> suspectedMods) {
        this.suspectedMods = suspectedMods;
    }

    /**
     * Set the stack trace of the crash
     */
    public void setStackTrace(StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
    }

    /**
     * Get the error message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get the mods suspected of causing the crash
     */
    public List<String> getSuspectedMods() {
        return suspectedMods;
    }

    /**
     * Get the stack trace as text, one line per frame separated by "\n"; empty when there is none
     */
    public String getFormattedStackTrace() {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] elements = stackTrace;

        if (throwable != null) {
            sb.append(throwable);
            elements = throwable.getStackTrace();
        }

        if (elements != null) {
            for (StackTraceElement element : elements) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append("\tat ").append(element);
            }
        }

        return sb.toString();
    }
}
