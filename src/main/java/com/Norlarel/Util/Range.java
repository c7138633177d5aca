/*
 * Holds a mutable start and end position and reports the distance between them, recording its
 * allocation and finalization with ObjectAllocationMonitor.
 */
package com.Norlarel.Util;

public class Range {
   
   private int startPosition;
   private int endPosition;
   
   public Range(int start, int end) {
       
      startPosition = start;
      endPosition = end;
      
      ObjectAllocationMonitor.objectAllocated(getClass());
      
   }
   
   public void finalize() {
       
      ObjectAllocationMonitor.objectDeallocated(getClass());
      
   }
   
   
   public int getStartPosition() {
      
      return startPosition;
      
   }
   
   public void setStartPosition(int start) {
      
      startPosition = start;
      
   }
   
   public int getEndPosition() {
      
      return endPosition;
      
   }
   
   public void setEndPosition(int end) {
      
      endPosition = end;
      
   }
   
   public int getLength() {
      
      // No order is enforced, so an end before the start gives a negative length. Range(3, 7) has
      // length 4.
      return endPosition - startPosition;
      
   }
   
}
