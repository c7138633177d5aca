package com.Norlarel.Util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread and then finished() on the event-dispatch thread.
 * Subclasses put the long task in construct() and the user interface updates in finished().
 */
public abstract class SwingWorker {

   private String threadName;
   private Thread thread = null;
   private volatile Object value = null;

   /** set once finished() has been claimed, so it runs only once */
   private boolean finishedClaimed = false;
   /** set once finished() has returned */
   private boolean finishedDone = false;

   public SwingWorker() {

      this("SwingWorker");

   }

   public SwingWorker(String threadName) {

      this.threadName = threadName;

      ObjectAllocationMonitor.objectAllocated(getClass());

   }

   public void finalize() {

      ObjectAllocationMonitor.objectDeallocated(getClass());

   }

   /** the task; its result becomes getValue() */
   public abstract Object construct();

   /** called on the event-dispatch thread after construct() returns */
   public void finished() {
   }

   /** runs construct() on a new thread, then finished() on the event-dispatch thread */
   public void start() {

      thread = new Thread(new Runnable() {
         public void run() {
            try {
               value = construct();
            } finally {
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     runFinished();
                  }
               });
            }
         }
      }, threadName);
      thread.start();

   }

   /** runs construct() and then finished() on the event-dispatch thread */
   void startOnEventDispatch() {

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            try {
               value = construct();
            } finally {
               runFinished();
            }
         }
      });

   }

   /** true once construct() and finished() have both run */
   public boolean isFinished() {

      synchronized (this) {
         return finishedDone;
      }

   }

   /** the value construct() returned, null until it has returned */
   Object getValue() {

      return value;

   }

   /**
    * Waits up to millis milliseconds for the worker to finish. On the event-dispatch thread the
    * queued finished() cannot run while this waits, so once the worker thread has ended it is
    * run here instead (and the queued call does nothing).
    */
   public void joinThread(int millis) {

      long deadline = System.currentTimeMillis() + millis;
      try {
         if (SwingUtilities.isEventDispatchThread()) {
            Thread workerThread = thread;
            if (workerThread != null) {
               workerThread.join(Math.max(1, millis));
               if (!workerThread.isAlive()) {
                  runFinished();
               }
            }
         } else {
            synchronized (this) {
               long remaining = deadline - System.currentTimeMillis();
               while (!finishedDone && remaining > 0) {
                  wait(remaining);
                  remaining = deadline - System.currentTimeMillis();
               }
            }
         }
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }

   }

   private void runFinished() {

      synchronized (this) {
         if (finishedClaimed) {
            return;
         }
         finishedClaimed = true;
      }
      try {
         finished();
      } finally {
         synchronized (this) {
            finishedDone = true;
            notifyAll();
         }
      }

   }

}
