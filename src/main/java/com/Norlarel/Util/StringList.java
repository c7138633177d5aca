/*
 * A growable String array with list-style add, lookup, removal and sort, following the same layout
 * and growth rule as ParsedLineList but starting with zero capacity and supporting serialization.
 * Every add path calls ensureCapacity before writing at index size. Serialization trims the array
 * first, so only used entries are written. clone gives the copy its own array. toString joins
 * entries with a line separator unless some entry already ends in a carriage return or newline.
 */
package com.Norlarel.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class StringList implements Cloneable, Serializable {

   /**
    * Starts with no slots, so successive single adds grow the capacity to 1, 2, 4 and 8, because
    * ensureCapacity takes the larger of double the old capacity and the needed size.
    */
   private String[] list = new String[0]; 
   private int size = 0;

   public StringList() {
       
      ObjectAllocationMonitor.objectAllocated(getClass());
      
   }
  
   public StringList(int initialCapacity) {
       
      ObjectAllocationMonitor.objectAllocated(getClass());
       
      list = new String[initialCapacity];
     
   }

   public StringList(StringList c) {
       
      ObjectAllocationMonitor.objectAllocated(getClass());
       
      addAll(c);
     
   }

   public StringList(String[] list) {
       
      ObjectAllocationMonitor.objectAllocated(getClass());
   
      // The given array becomes the backing store with no copy and is treated as full, so writes
      // through either reference show in the other until a growth replaces it.
      this.list = list;
      this.size = list.length;
     
   }
   
   public void finalize() {
       
      ObjectAllocationMonitor.objectDeallocated(getClass());
      
   }


   private void writeObject(ObjectOutputStream out)
         throws IOException, ClassNotFoundException {

      // Cutting the array to size means the default serialization writes no unused trailing slots,
      // and the reader gets an array whose length equals size.
      trimToSize();
      
     out.defaultWriteObject();
      
   }     

   private void readObject(ObjectInputStream in)
         throws IOException, ClassNotFoundException {
        
      // Deserialization does not run this class's constructors, so the allocation is recorded here
      // to match the constructors' calls.
      ObjectAllocationMonitor.objectAllocated(getClass());

      in.defaultReadObject();    
      
   } 
   
   public String[] toArray() {
   
      trimToSize();
      return list;
     
   }

   public int size() {
      return size;
   }

   public void add(String adapter) {
   
      ensureCapacity(size + 1);
      list[size] = adapter;
      size++;
     
   }
  
/**
 * Adds a String only if it is not null.
 * 
 * @param adapter the String to add
 * @return true if the String was added, false if the String
 *    is null and was not added.
 */
   public boolean addIfNotNull(String adapter) {
       
      if (adapter != null) {
         add(adapter);
         return true;
      }
     
      return false;
     
   }
     
   public boolean addIfDoesNotExist(String adapter) {
   
      if (indexOf(adapter) == -1) {
         add(adapter);
         return true;
      }
     
      return false;
     
   }  
   
   public void addAllIfDoesNotExist(Collection c) {
       
      // Reserves room for every element of c, even those later skipped as duplicates.
      ensureCapacity(size + c.size());
     
      Iterator iterator = c.iterator();
      while (iterator.hasNext()) {
         addIfDoesNotExist((String) iterator.next());
      }
     
   }  
   
   public void addAll(Collection c) {
   
      ensureCapacity(size + c.size());
     
      int i = 0;
      Iterator iterator = c.iterator();
      while (iterator.hasNext()) {
     
         // Relies on the iterator yielding exactly c.size() elements, since size is advanced by
         // that count afterwards.
         list[size + i] = (String) iterator.next();
         i++;
     
      }
     
      size += c.size();
     
   }
  

   public void addAll(StringList c) {
      int cSize = c.size();
      ensureCapacity(size + cSize);
      for (int i = 0; i < cSize; i++) {
         list[size + i] = c.get(i);
      }
      size += c.size();   
   }
  

   public void addAll(String [] c) {
      // A null array throws NullPointerException here, before anything changes.
      int cSize = c.length;
      ensureCapacity(size + cSize);
      System.arraycopy(c, 0, this.list, size, cSize);  
      size += cSize;
   }
 
 
   public void addSubset(StringList c, int startIndex, int endIndex) {
   
      ensureCapacity(size + endIndex - startIndex);
     
      for (int i = startIndex; i < endIndex; i++) {
         // Copies c's entries from startIndex up to, but not including, endIndex. c.get throws
         // IndexOutOfBoundsException for any index outside c.
         list[size + i - startIndex] = c.get(i);
      }
     
      size = size + endIndex - startIndex;
     
   }
  

   public void ensureCapacity(int minCapacity) {
   
      int oldCapacity = list.length;
      if (minCapacity > oldCapacity) {
     
         int newCapacity; 
         if (oldCapacity < 10000) {
            // Example: capacity 3 needing 7 grows to max(6, 7) = 7, and capacity 20000 needing
            // 20001 grows to 30000.
            newCapacity = Math.max(oldCapacity*2, minCapacity);
         }
         else {
            newCapacity = Math.max(oldCapacity + 10000, minCapacity);
         }
        
         String tempList[] = list;
         list = new String[newCapacity];
         System.arraycopy(tempList, 0, list, 0, size);
     
      }
     
   }  


   public String get(int index) {
   
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException("index is out of range index was: " + index + " allowed is 0 to " + (size -1)); 
      }
     
      return list[index];
     
   }
  

   public void set(int index, String object) {
   
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException("index is out of range index was: " + index + " allowed is 0 to " + (size -1)); 
      }
     
      list[index] = object;
     
   }
  

   public void sort() {
      if (size != 0) {
         Arrays.sort(list, 0, size);
      }
   }  
  
   public void sort(Comparator comparator) {
      if (size != 0) {
         Arrays.sort(list, 0, size, comparator);
      }
   }  
  



   public int indexOf(String adapter) {
     
      for (int i = 0; i < size; i++) {
         // A null argument throws NullPointerException, since equals is called on it. Null entries
         // in the list simply do not match.
         if (adapter.equals(list[i])) {
            return i;
         }
      }
     
      return -1;
     
   }

   public int indexOfIdentity(String adapter) {
   
      for (int i = 0; i < size; i++) {
         if (adapter == list[i]) {
            return i;
         }
      }
     
      return -1;
     
   }

   public String remove(int index) {
   
      String existingObject = list[index];
      // Shifts every later entry one slot left. An index outside 0 to size-1 makes the array read
      // or arraycopy throw before size changes.
      System.arraycopy(list, index + 1, list, index, size - index - 1);
      size--;
     
      return existingObject;
     
   }
  


   public void clear() {


      if (size == 0) {
         return;
      }
         
      size = 0;
      // Resets to 10 slots rather than the zero-length array a new list starts with.
      list = new String[10];
         
   }

   public void trimToSize() {

      if (size < list.length) {
     
         String[] tempList = list;
         list = new String[size];
         System.arraycopy(tempList, 0, list, 0, size);
     
      }  
     
   }  
  

   public Object clone() throws CloneNotSupportedException {
   
      // super.clone copies the field values, so the clone would share this list's array. Replacing
      // and refilling it keeps later changes to either list separate, while the String entries
      // themselves are shared.
      StringList newList = (StringList) super.clone();
      newList.list = new String[0];
      newList.size = 0;
      newList.addAll(this);
     
      return newList;
     
   }
  
   public String toString() {

      return toString(StringUtils.lineSeparator);
   }
   
   public String toString(String lineSeparator) {
      
      String lineEnding = lineSeparator;

      //Loop through and check to see if the strings alreay have line enddings
      //if none of them do then use the lineseparator specified
      for (int i = 0; i < size; i++) {
         
         String curString = list[i];
         int stringLength = curString.length();
         
         // Example: ["a\n", "b"] yields "a\nb" with no separator anywhere, while ["a", "b"] with
         // "\n" yields "a\nb\n". A null entry throws NullPointerException at the length call
         // above.
         if ( stringLength > 0 &&
             (curString.charAt( stringLength - 1 ) == '\r' ||
              curString.charAt( stringLength - 1 ) == '\n' )) {
            lineEnding = "";
            break;
         }
      }
      
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < size; i++) {
         buffer.append(list[i]);
         // The separator follows every entry, including the last.
         buffer.append(lineEnding);
      } 
     
      return buffer.toString();
   }
   
}
