package com.Norlarel.Util;

/**
 * One name/value pair sent to a CGI script by CGIUtil.
 */
public class CGIParameter {

   private String name;
   private String value;

   /** a null value is sent as an empty string */
   public CGIParameter(String name, String value) {

      this.name = name;
      this.value = (value == null) ? "" : value;

      ObjectAllocationMonitor.objectAllocated(getClass());

   }

   public void finalize() {

      ObjectAllocationMonitor.objectDeallocated(getClass());

   }

   public String getName() {

      return name;

   }

   public String getValue() {

      return value;

   }

}
