package com.Norlarel.Util;

/**
 * Measures elapsed wall-clock time.
 */
public class CodeTimer {

   private long startTime = 0;
   private long stopTime = 0;
   private boolean running = false;

   public CodeTimer(boolean startNow) {

      if (startNow) {
         start();
      }

      ObjectAllocationMonitor.objectAllocated(getClass());

   }

   public void finalize() {

      ObjectAllocationMonitor.objectDeallocated(getClass());

   }

   private void start() {

      startTime = System.currentTimeMillis();
      running = true;

   }

   /** freezes the elapsed time */
   public void stop() {

      if (running) {
         stopTime = System.currentTimeMillis();
         running = false;
      }

   }

   /** the elapsed time so far while running, or the frozen time after stop */
   public long getElapsedMillis() {

      if (running) {
         return System.currentTimeMillis() - startTime;
      }
      return stopTime - startTime;

   }

   public float getElapsedSeconds() {

      return getElapsedMillis() / 1000.0F;

   }

   /** the elapsed time in readable form */
   public String toString() {

      return StringUtils.formatMillis(getElapsedMillis());

   }

}
