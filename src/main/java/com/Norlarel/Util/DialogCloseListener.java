package com.Norlarel.Util;

import java.util.ArrayList;

/**
 * Notified after a dialog is hidden and before it is disposed.
 */
public interface DialogCloseListener {

   /**
    * @param dialogClosed the dialog that closed
    * @param additionalParameters the list given when the listener was added
    */
   public void dialogClosed(Object dialogClosed, ArrayList additionalParameters);

}
