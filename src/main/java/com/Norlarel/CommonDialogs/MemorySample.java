/*
 * Captures the JVM's max, total and free heap in bytes once, at construction, so each instance is
 * a fixed snapshot that MemoryPlot.replot later converts to MB. Construction and finalization are
 * both counted in ObjectAllocationMonitor.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Util.ObjectAllocationMonitor;

public class MemorySample {     
	public final long maxMemory;          
	public final long totalMemory;          
	public final long freeMemory;                    
    public MemorySample() {
    		ObjectAllocationMonitor.objectAllocated(getClass());
    		
          Runtime curRuntime = Runtime.getRuntime();
          maxMemory = curRuntime.maxMemory();          
          totalMemory = curRuntime.totalMemory();          
          freeMemory = curRuntime.freeMemory();    
     }
     
     public void finalize() throws Throwable {
    	 	super.finalize();
 		ObjectAllocationMonitor.objectDeallocated(getClass());    	 	
     }     
}
