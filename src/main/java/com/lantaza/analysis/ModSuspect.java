package com.lantaza.analysis;

/**
 * Represents a suspected mod that caused the crash.
 */
public class ModSuspect {
    private final String modId;
    private final String modName;
    private final int confidence; // 0-100
    private final String reason;
    private final String className;
    private final String methodName;
    
    public ModSuspect(String modId, String modName, int confidence, String reason, String className, String methodName) {
        this.modId = modId;
        this.modName = modName;
        // Out-of-range scores are stored clamped, e.g. 130 becomes 100 and -5 becomes 0.
        this.confidence = Math.max(0, Math.min(100, confidence)); // Clamp to 0-100
        this.reason = reason;
        this.className = className;
        this.methodName = methodName;
    }
    
    /**
     * Gets the mod ID
     */
    public String getModId() {
        return modId;
    }
    
    /**
     * Gets the display name of the mod
     */
    public String getModName() {
        return modName;
    }
    
    /**
     * Gets the confidence score (0-100)
     */
    public int getConfidence() {
        return confidence;
    }
    
    /**
     * Gets the reason why this mod is suspected
     */
    public String getReason() {
        return reason;
    }
    
    /**
     * Gets the class name where the crash likely occurred
     */
    public String getClassName() {
        return className;
    }
    
    /**
     * Gets the method name where the crash likely occurred
     */
    public String getMethodName() {
        return methodName;
    }
    
    @Override
    public String toString() {
        // Name, class and method are left out of this text.
        return String.format("ModSuspect{modId='%s', confidence=%d%%, reason='%s'}", modId, confidence, reason);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ModSuspect that = (ModSuspect) obj;
        // Equality and hash use modId only, so suspects for the same mod with different scores
        // compare equal. A null modId makes both methods throw.
        return modId.equals(that.modId);
    }
    
    @Override
    public int hashCode() {
        return modId.hashCode();
    }
}
