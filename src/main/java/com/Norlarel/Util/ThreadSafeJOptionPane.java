/*
 * Shows JOptionPane message, input and confirm dialogs from any thread. On the event dispatch
 * thread each method calls JOptionPane directly. From any other thread it wraps the call in a
 * SwingWorker, starts it with startOnEventDispatch, and makes the caller wait in runWorkerObject,
 * polling until a result arrives or the worker finishes. Confirm dialogs box their int result as
 * an Integer for the worker, and runWorkerInt unboxes it, throwing when nothing came back. Message
 * dialogs are first converted to HTML and then sized and centred through GUIUtil.
 */
package com.Norlarel.Util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ThreadSafeJOptionPane {
    
    public ThreadSafeJOptionPane() {

        // Reported with this class; finalize makes the matching objectDeallocated call.
        ObjectAllocationMonitor.objectAllocated(this.getClass());
        
    }

    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(this.getClass());
        
    }

    /**
     * Returns once the dialog has been shown and closed; from a non-dispatch thread, the wait is
     * the polling in runWorkerObject with nulls allowed.
     */
    public void showMessageDialog(final Component parentComponent,
                                  final String message, final String title,
                                  final int messageType) {

        if (SwingUtilities.isEventDispatchThread()) {
            this.constructAndShowMessageDialog(parentComponent, message, title, messageType);
            return;
        } else {
            SwingWorker worker = new SwingWorker() {
                        public Object construct() {
                            ThreadSafeJOptionPane.this.constructAndShowMessageDialog(parentComponent, message, title, messageType);

                            return null;
                        }
                    };
            ThreadSafeJOptionPane.this.runWorkerObject(worker, true);
        }
    }

    final void constructAndShowMessageDialog(Component parentComponent, String message, String title, int messageType) {

        // Text that is longer than six characters and starts with "<html>" in any case is shown
        // unchanged. For example, "<HTML>Hi" is kept, while "<html>" alone, or "a < b", is escaped
        // by StringUtils.replaceHTMLcharactersForJavaDisplay and wrapped as "<html>" + escaped + "
        // </html>".
        if ((message.length() > 6) && (message.substring(0, 6).equalsIgnoreCase("<html>"))) {
            // leave it as is
        } else {
            message = "<html>" + StringUtils.replaceHTMLcharactersForJavaDisplay(message) + " </html>";
        }
        JOptionPane pane = new JOptionPane(message, messageType);

        JDialog dialog = pane.createDialog(parentComponent, title);
        // Being modal makes show() block until the user dismisses the dialog, and being resizable
        // lets the user enlarge a long message.
        dialog.setModal(true);
        dialog.setResizable(true);
        GUIUtil.constrainComponentToScreen(dialog);
        GUIUtil.center(parentComponent, dialog);
        dialog.show();
    }

    /**
     * Returns the typed or chosen value, or null when the dialog is cancelled; from another
     * thread, a Throwable caught in runWorkerObject also yields null.
     */
    public Object showInputDialog(final Component parentComponent,
                                  final Object message,
                                  final String title,
                                  final int messageType, final Icon icon,
                                  final Object[] selectionValues,
                                  final Object initialSelectionValue) {

        if (SwingUtilities.isEventDispatchThread()) {
            return JOptionPane.showInputDialog(parentComponent,
                                               message, title, messageType, icon, selectionValues,
                                               initialSelectionValue);
        } 
            SwingWorker worker = new SwingWorker() {
                public Object construct() {
                    return JOptionPane.showInputDialog(parentComponent,
                                                       message, title, messageType, icon, selectionValues,
                                                       initialSelectionValue);

                }
            };
            // a cancelled input dialog returns null
            return ThreadSafeJOptionPane.this.runWorkerObject(worker, true);
        
    }

    /**
     * Returns the option JOptionPane reports, such as YES_OPTION, or CLOSED_OPTION (-1) when the
     * window is closed. From another thread, a Throwable in the dialog is logged, the worker
     * returns null, and runWorkerInt throws a RuntimeException.
     */
    public int showConfirmDialog(final Component parentComponent,
                                 final Object message, final String title,
                                 final int optionType, final int messageType) {

        if (SwingUtilities.isEventDispatchThread()) {
            return JOptionPane.showConfirmDialog(parentComponent,
                                                 message, title, optionType, messageType);
        }
                SwingWorker worker = new SwingWorker() {
                        public Object construct() {

                            try {
                                int result = JOptionPane.showConfirmDialog(parentComponent,
                                                                           message, title, optionType, messageType);
                                // Boxed so the int can pass through the worker's Object result;
                                // being non-null also lets the polling loop with nulls disallowed
                                // stop early.
                                return new Integer(result);
                            } catch (Throwable t) {
                                zsLogger.write("Unexpected Error in showConfirmDialog:SwingWorker:construct " + t);
                            }
                            return null;
                        }
                    };
                return ThreadSafeJOptionPane.this.runWorkerInt(worker);
            
    }


    /**
     * Like the five-argument version, but JOptionPane chooses its default message type for a
     * confirm dialog.
     */
    public int showConfirmDialog(final Component parentComponent,
                                 final Object message, final String title,
                                 final int optionType) {

        if (SwingUtilities.isEventDispatchThread()) {
            return JOptionPane.showConfirmDialog(parentComponent,
                                                 message, title, optionType);
        } 
                SwingWorker worker = new SwingWorker() {
                        public Object construct() {

                            try {
                                int result = JOptionPane.showConfirmDialog(parentComponent,
                                                                           message, title, optionType);
                                return new Integer(result);
                            } catch (Throwable t) {
                                zsLogger.write("Unexpected Error in showConfirmDialog:SwingWorker:construct " + t);
                            }
                            return null;
                        }
                    };
                return ThreadSafeJOptionPane.this.runWorkerInt(worker);
            
    }

    /**
     * Polls every 100 ms, so the caller gets the result up to about 100 ms after the worker sets
     * it. With allowNull false, the loop ends on a non-null value or when the worker finishes. Any Throwable, including
     * an interrupt during sleep, is logged and gives null.
     */
    private Object runWorkerObject(SwingWorker worker, boolean allowNull) {
        try {
            Thread currentThread = Thread.currentThread();
            worker.startOnEventDispatch();
            Object returnVal = null;
            if (allowNull) {
                // With nulls allowed, null is a valid result (a cancelled input dialog), so only
                // the worker finishing ends the wait.
                while (!worker.isFinished()) {
                    Thread.sleep(100);
                }
                returnVal = worker.getValue();
            } else {
                while (returnVal == null && !worker.isFinished()) {
                    returnVal = worker.getValue();
                    Thread.sleep(100);
                }
                if (returnVal == null) {
                    // Catches a value that was set after the last poll inside the loop. For
                    // example, if getValue returns null and the worker finishes during the sleep,
                    // the loop exits on isFinished and this read picks up the Integer.
                    returnVal = worker.getValue();
                }
            }
            return returnVal;
        } catch (Throwable t) {
            zsLogger.write("Unexpected Error in runWorkerObject " + t);

            return null; 
        }
    }

    /**
     * Used by both showConfirmDialog versions, whose workers return either an Integer or null.
     */
    private int runWorkerInt(SwingWorker worker) {

        Object returnValue = this.runWorkerObject(worker, false);
        // Null here comes from runWorkerObject catching a Throwable, or from a worker that
        // finished without returning a value.
        if (returnValue == null) {
            throw new RuntimeException("runWorkerObject returned null, expected an Integer");
        } 
        // The cast relies on the confirm workers returning only Integer values when they return
        // anything at all.
        return ((Integer) returnValue).intValue();
        
    }
}
