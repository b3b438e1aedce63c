package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * Exception suppressor that swallows known non-critical exception types.
 * 
 * <p>Exceptions whose type matches the safe list are counted per throw location
 * and suppressed until the same location has failed too often.</p>
 */
public class ExceptionSuppressor {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keyed by "SimpleName:class.method:line". The count keeps rising past MAX_SAME_EXCEPTION, so
     * once a location goes over the limit it is never suppressed again until reset().
     */
    private static final Map<String, Integer> suppressedExceptions = new ConcurrentHashMap<>();
    private static final Map<String, Long> lastOccurrence = new ConcurrentHashMap<>();
    private static final Set<String> knownSafeExceptions = new HashSet<>();
    private static int totalSuppressed = 0;
    private static final int MAX_SAME_EXCEPTION = 100;
    
    static {
        // Entries match as substrings of the simple class name, so ArrayIndexOutOfBoundsException
        // also qualifies through IndexOutOfBoundsException.
        knownSafeExceptions.add("ConcurrentModificationException");
        knownSafeExceptions.add("NullPointerException");
        knownSafeExceptions.add("IndexOutOfBoundsException");
        knownSafeExceptions.add("IllegalStateException");
        knownSafeExceptions.add("IllegalArgumentException");
    }

    /**
     * Checks if an exception should be suppressed based on its type and frequency.
     *
     * @param throwable the exception to check
     * @return true if the exception should be suppressed
     */
    public static boolean shouldSuppress(Throwable throwable) {
        if (throwable == null) return false;
        
        // Simple name only: same-named exception classes from different packages share one key and
        // one counter.
        String exceptionType = throwable.getClass().getSimpleName();
        String exceptionKey = exceptionType + ":" + getExceptionLocation(throwable);
        
        if (!isSafeException(exceptionType)) {
            return false;
        }
        
        // merge is atomic on the concurrent map, so concurrent throws from one location each get a
        // distinct count.
        int count = suppressedExceptions.merge(exceptionKey, 1, Integer::sum);
        lastOccurrence.put(exceptionKey, System.currentTimeMillis());
        
        // The 101st and every later occurrence is rethrown and logged at error level each time.
        if (count > MAX_SAME_EXCEPTION) {
            LOGGER.error("Exception {} occurred {} times, no longer suppressing", 
                exceptionKey, count);
            return false;
        }
        
        totalSuppressed++;
        
        // Logs occurrences 1 to 3 and then every tenth (10, 20, ... 100), so repeated failures do
        // not flood the log.
        if (count <= 3) {
            LOGGER.warn("Suppressing exception (occurrence #{}): {}", count, exceptionKey);
        } else if (count % 10 == 0) {
            LOGGER.warn("Exception {} has been suppressed {} times", exceptionKey, count);
        }
        
        return true;
    }

    /**
     * Safely executes a function, catching and optionally suppressing exceptions.
     *
     * @param supplier the function to execute
     * @param defaultValue the value to return if an exception is suppressed
     * @param context the context description for logging
     * @return the result of the supplier or the default value
     */
    public static <T> T safeExecute(Supplier<T> supplier, T defaultValue, String context) {
        try {
            return supplier.get();
        } catch (Exception e) {
            if (shouldSuppress(e)) {
                LOGGER.debug("Caught and suppressed exception in {}: {}", context, e.getMessage());
                return defaultValue;
            }
            // Supplier.get declares no checked exceptions, so only unchecked ones reach here and
            // the rethrow needs no throws clause. Errors are never caught.
            throw e;
        }
    }

    /**
     * Safely executes a runnable, suppressing exceptions that match known safe patterns.
     *
     * @param runnable the runnable to execute
     * @param context the context description for logging
     */
    public static void safeExecute(Runnable runnable, String context) {
        try {
            runnable.run();
        } catch (Exception e) {
            if (!shouldSuppress(e)) {
                throw e;
            }
            LOGGER.debug("Caught and suppressed exception in {}: {}", context, e.getMessage());
        }
    }

    /**
     * Set order does not matter; any entry that is a substring of the name gives true.
     */
    private static boolean isSafeException(String exceptionType) {
        for (String safeException : knownSafeExceptions) {
            if (exceptionType.contains(safeException)) {
                return true;
            }
        }
        return false;
    }

    private static String getExceptionLocation(Throwable throwable) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // Without stack frames, every exception of one type falls into the "unknown" key and
        // shares its limit.
        if (stackTrace != null && stackTrace.length > 0) {
            StackTraceElement element = stackTrace[0];
            return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
        }
        return "unknown";
    }

    /**
     * Gets statistics about suppressed exceptions.
     *
     * @return map containing suppression statistics
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalSuppressed", totalSuppressed);
        stats.put("uniqueExceptions", suppressedExceptions.size());
        stats.put("mostCommonException", getMostCommonException());
        return stats;
    }

    private static String getMostCommonException() {
        return suppressedExceptions.entrySet().stream()
            .max(Map.Entry.comparingByValue())
            .map(entry -> entry.getKey() + " (" + entry.getValue() + " times)")
            .orElse("none");
    }

    /**
     * Gets the most frequently suppressed exceptions.
     *
     * @param limit the maximum number of exceptions to return
     * @return list of exception entries sorted by frequency
     */
    public static java.util.List<Map.Entry<String, Integer>> getTopExceptions(int limit) {
        // Sorted by highest count first. A negative limit makes Stream.limit throw
        // IllegalArgumentException, and the returned list is unmodifiable.
        return suppressedExceptions.entrySet().stream()
            .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
            .limit(limit)
            .toList();
    }

    /**
     * Adds an exception type to the list of safe exceptions.
     *
     * @param exceptionType the exception type to add
     */
    public static void addSafeException(String exceptionType) {
        knownSafeExceptions.add(exceptionType);
        LOGGER.info("Added {} to safe exceptions list", exceptionType);
    }

    /**
     * Removes an exception type from the safe exceptions list.
     *
     * @param exceptionType the exception type to remove
     */
    public static void removeSafeException(String exceptionType) {
        // Removes only an exact entry. Types that are already counted keep their counts.
        knownSafeExceptions.remove(exceptionType);
        LOGGER.info("Removed {} from safe exceptions list", exceptionType);
    }

    /**
     * Clears suppression statistics.
     */
    public static void reset() {
        suppressedExceptions.clear();
        lastOccurrence.clear();
        totalSuppressed = 0;
        LOGGER.info("Exception suppressor reset");
    }
}
