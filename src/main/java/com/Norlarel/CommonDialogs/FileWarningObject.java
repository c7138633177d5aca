package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.Util.ObjectAllocationMonitor;

/** Objects of this class are used to store information on a file that may be used for cautionary notice.
 * @see FileGroupWarningDialog
 */

public class FileWarningObject
{ protected AbstractFileAdapter fileToWarnOn;
  /**
   * Opaque to this class and never read here; the list-based dialog constructor stores null.
   */
  protected Object associatedObject;
  /**
   * The dialog's list-based constructor only ever uses WARNING_TYPE_DELETE.
   */
  public static final int WARNING_TYPE_DELETE         = 0;
  public static final int WARNING_TYPE_REPLACE_NEWER  = 1;
  private int warningType;

  public FileWarningObject(AbstractFileAdapter fileToWarnOn, Object associatedObject, int warningType)
  { this.fileToWarnOn = fileToWarnOn;
    this.associatedObject = associatedObject;
    this.warningType = warningType;
    ObjectAllocationMonitor.objectAllocated(this.getClass());
  }

  public void finalize() throws Throwable
  { super.finalize();
    ObjectAllocationMonitor.objectDeallocated(this.getClass());
  }

  public int getWarningType()
  { return warningType;}

  /**
   * This text is what the dialog's lists, saved file and clipboard show. fileToWarnOn must be
   * non-null or this throws.
   */
  public String toString()
  { return fileToWarnOn.toString();}
}
