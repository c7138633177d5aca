package com.Norlarel.Util;

/**
 * Null-safe comparisons used to form and sort duplicate groups. A null sorts before any value.
 */
public class CompareUtil {

   /** ascending comparison; a null string sorts first */
   public static int compareStrings(String a, String b, boolean ignoreCase) {

      if (a == b) return 0;
      if (a == null) return -1;
      if (b == null) return 1;
      if (ignoreCase) {
         return a.compareToIgnoreCase(b);
      }
      return a.compareTo(b);

   }

   public static int compareInts(int a, int b) {

      if (a < b) return -1;
      if (a > b) return 1;
      return 0;

   }

   public static int compareLongs(long a, long b) {

      if (a < b) return -1;
      if (a > b) return 1;
      return 0;

   }

   /** true when both are null or both hold the same text */
   public static boolean equals(String a, String b) {

      return equals(a, b, false);

   }

   public static boolean equals(String a, String b, boolean ignoreCase) {

      if (a == b) return true;
      if (a == null || b == null) return false;
      if (ignoreCase) {
         return a.equalsIgnoreCase(b);
      }
      return a.equals(b);

   }

   /**
    * The checks every equals method starts with.
    *
    * @return 1 if a and b are the same object, 0 if b is null or (when requireSameClass is set)
    * of another class than a, and 2 when the fields still have to be compared
    */
   public static int compareFundamentals(Object a, Object b, boolean requireSameClass) {

      if (a == b) return 1;
      if (a == null || b == null) return 0;
      if (requireSameClass && a.getClass() != b.getClass()) return 0;
      return 2;

   }

}
