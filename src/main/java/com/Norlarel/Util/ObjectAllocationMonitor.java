/*
 * Counts, per class, how many instances callers report as created and how many as freed, keeping
 * the two tallies in separate maps keyed by Class. printObjectAllocations then logs both counts
 * side by side, so a gap between them shows instances reported created but not freed.
 */
package com.Norlarel.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class has utility functions that are used to
 * check if objects are being properly freed.  It looks
 * to see that a de-allocation occurs for every allocated object.
 * 
 */
public class ObjectAllocationMonitor {

	/**
	 * Each map holds a Class key and a Long count; a class gets an entry on its first report.
	 */
	public static Map objectAllocations = Collections.synchronizedMap(new HashMap());
	public static Map objectDeallocations = Collections.synchronizedMap(new HashMap());

	public static void objectAllocated(Class classAllocated) {
	        Long currentAllocation = (Long) objectAllocations.get(classAllocated);
	        // The first report for a class stores 1; later reports replace the Long with one
	        // larger by one, so 3 becomes 4.
	        if (currentAllocation == null)
	        	objectAllocations.put(classAllocated, new Long(1));
	        else
	        {
	        	objectAllocations.put(classAllocated, new Long(currentAllocation.longValue() + 1));
	        }
	}

	/**
	 * Works like objectAllocated, but on the deallocation map.
	 */
	public static void objectDeallocated(Class classDeallocated) {
	        Long currentAllocation = (Long) objectDeallocations.get(classDeallocated);
	        if (currentAllocation == null)
	        	objectDeallocations.put(classDeallocated, new Long(1));
	        else
	        {
	        	objectDeallocations.put(classDeallocated, new Long(currentAllocation.longValue() + 1));
	        }
	}

	public static void printObjectAllocations() {
		Set classesAllocated = objectAllocations.keySet();
		Class curClass;
		Long currentAllocation, currentDeallocation;
		String deallocationString;

		zsLogger.write("Class name\tNumber of Allocations\tNumber of Deallocations");

		// Only classes with allocations are listed, so a class that was freed but never allocated
		// is not printed.
		for (Iterator classIterator = classesAllocated.iterator(); classIterator.hasNext(); ) {
			curClass = (Class) classIterator.next();
			currentAllocation = (Long) objectAllocations.get(curClass);
			currentDeallocation = (Long) objectDeallocations.get(curClass);
			// A class missing from the deallocation map prints as 0.
			deallocationString = "0";
			if (currentDeallocation != null)
				deallocationString = currentDeallocation.toString();
			zsLogger.write(curClass.getName() + '\t' + currentAllocation.toString() + '\t' + deallocationString);
		}
	}


}
