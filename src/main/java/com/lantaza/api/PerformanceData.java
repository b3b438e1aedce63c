/*
 * Immutable snapshot of client performance figures, with one derived value: the percentage of
 * memory in use.
 */
package com.lantaza.api;

public class PerformanceData {
    private final double averageFps;
    private final long memoryUsed;
    private final long memoryTotal;
    private final int tickRate;
    private final int entityCount;
    private final int chunkCount;
    
    public PerformanceData(double averageFps, long memoryUsed, long memoryTotal, 
                          int tickRate, int entityCount, int chunkCount) {
        this.averageFps = averageFps;
        this.memoryUsed = memoryUsed;
        this.memoryTotal = memoryTotal;
        this.tickRate = tickRate;
        this.entityCount = entityCount;
        this.chunkCount = chunkCount;
    }
    
    public double getAverageFps() {
        return averageFps;
    }
    
    public long getMemoryUsed() {
        return memoryUsed;
    }
    
    public long getMemoryTotal() {
        return memoryTotal;
    }
    
    public int getTickRate() {
        return tickRate;
    }
    
    public int getEntityCount() {
        return entityCount;
    }
    
    public int getChunkCount() {
        return chunkCount;
    }
    
    public double getMemoryUsagePercent() {
        // Multiplying by 100.0 makes the division floating point, so 512 MiB used of 2048 MiB
        // gives 25.0. A memoryTotal of 0 yields Infinity, or NaN when memoryUsed is also 0.
        return memoryUsed * 100.0 / memoryTotal;
    }
}
