/*
 * Callback through which a mod may claim a crash by returning true. It receives a context holding
 * the location, the mod id and the creation time.
 */
package com.lantaza.api;

@FunctionalInterface
public interface ICrashHandler {
    boolean handleCrash(Throwable exception, CrashContext context);
    
    class CrashContext {
        private final String location;
        private final String modId;
        private final long timestamp;
        
        public CrashContext(String location, String modId) {
            this.location = location;
            this.modId = modId;
            // The time is captured at construction in epoch milliseconds, not when the exception
            // was thrown.
            this.timestamp = System.currentTimeMillis();
        }
        
        public String getLocation() {
            return location;
        }
        
        public String getModId() {
            return modId;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
    }
}
