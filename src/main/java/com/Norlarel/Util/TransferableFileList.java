package com.Norlarel.Util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of files for drag and drop, served as DataFlavor.javaFileListFlavor.
 */
public class TransferableFileList implements Transferable {

   private ArrayList files = new ArrayList();

   /**
    * @param files the java.io.File objects to transfer; null entries (files with no local
    * source) are left out
    */
   public TransferableFileList(List files) {

      for (int i = 0; i < files.size(); i++) {
         if (files.get(i) != null) {
            this.files.add(files.get(i));
         }
      }

      ObjectAllocationMonitor.objectAllocated(getClass());

   }

   public void finalize() {

      ObjectAllocationMonitor.objectDeallocated(getClass());

   }

   public DataFlavor[] getTransferDataFlavors() {

      return new DataFlavor[] {DataFlavor.javaFileListFlavor};

   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {

      return DataFlavor.javaFileListFlavor.equals(flavor);

   }

   /** the list of files */
   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {

      if (!isDataFlavorSupported(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      }
      return files;

   }

}
