package com.Norlarel.Util;

/**
 * A window that a script (or other code) can close through its own buttons.
 */
public interface Closeable {

   /** true when the window has OK and Cancel buttons, false when it has a single Close button */
   public boolean isOkCancelDialog();

   /** accept and close */
   public void doOK();

   /** cancel and close */
   public void doCancel();

   /** close */
   public void doClose();

}
