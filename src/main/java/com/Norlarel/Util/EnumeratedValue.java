package com.Norlarel.Util;

/**
 * An item for a combo box that pairs the label it shows with an int value.
 */
public class EnumeratedValue {

   private String label;
   private int value;

   public EnumeratedValue(String label, int value) {

      this.label = label;
      this.value = value;

      ObjectAllocationMonitor.objectAllocated(getClass());

   }

   public void finalize() {

      ObjectAllocationMonitor.objectDeallocated(getClass());

   }

   public int getValue() {

      return value;

   }

   /** The label, exactly as given; scripts match the selection against it. */
   public String toString() {

      return label;

   }

}
