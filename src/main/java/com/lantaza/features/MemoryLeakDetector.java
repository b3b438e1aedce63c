/*
 * Every 200th call to tick samples used heap (total minus free) into a rolling list of the last 20
 * samples. Once at least 10 samples are held, it warns when no sample is lower than the one before
 * it. getMemoryHistory returns a copy of the samples.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class MemoryLeakDetector {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final List<Long> memoryHistory = new ArrayList<>();
    private static final int HISTORY_SIZE = 20;
    private int tickCounter = 0;
    
    public void tick() {
        tickCounter++;
        if (tickCounter >= 200) {
            tickCounter = 0;
            checkMemoryLeak();
        }
    }
    
    private void checkMemoryLeak() {
        long currentMemory = Runtime.getRuntime().totalMemory() - 
                           Runtime.getRuntime().freeMemory();
        
        memoryHistory.add(currentMemory);
        if (memoryHistory.size() > HISTORY_SIZE) {
            memoryHistory.remove(0);
        }
        
        if (memoryHistory.size() >= 10) {
            boolean consistentGrowth = true;
            // Equal neighbours count as growth, so a flat run also warns with 0 MB, and the
            // warning repeats on every check while the run stays unbroken. The division
            // growth/1024/1024 truncates, so 1.5 MB logs as 1.
            for (int i = 1; i < memoryHistory.size(); i++) {
                if (memoryHistory.get(i) < memoryHistory.get(i - 1)) {
                    consistentGrowth = false;
                    break;
                }
            }
            
            if (consistentGrowth) {
                long growth = memoryHistory.get(memoryHistory.size() - 1) - 
                             memoryHistory.get(0);
                LOGGER.warn("Potential memory leak detected! Memory grew by {} MB over {} checks", 
                    growth / 1024 / 1024, memoryHistory.size());
            }
        }
    }
    
    public List<Long> getMemoryHistory() {
        return new ArrayList<>(memoryHistory);
    }
}
