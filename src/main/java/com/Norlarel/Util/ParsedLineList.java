/*
 * A growable array of ParsedLine references with list-style add, lookup, removal and sort,
 * counting used slots in size apart from the array's capacity. Every add path calls ensureCapacity
 * first. It doubles the array while the capacity is under 10000 and adds 10000 at a time after
 * that. indexOf uses ParsedLine.equals, so it matches on text and ignores line endings, while
 * indexOfIdentity matches only the same object. toString and toStringList turn the lines back into
 * text, with or without their endings.
 */
package com.Norlarel.Util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class ParsedLineList implements Cloneable {

   private ParsedLine[] list = new ParsedLine[10]; 
   private int size = 0;

   public ParsedLineList() {
   }
  
   public ParsedLineList(int initialCapacity) {
       
      list = new ParsedLine[initialCapacity];
     
   }

   public ParsedLineList(ParsedLineList c) {
   
      // The list starts with the default 10 slots and grows while copying c's entries. The
      // ParsedLine objects themselves are shared, not copied.
      addAll(c);
     
   }

   public ParsedLineList(ParsedLine[] list) {
   
      // The given array becomes the backing store with no copy and is treated as full. Writes
      // through either reference show in the other until a growth replaces the array.
      this.list = list;
      this.size = list.length;
     
   }
  
   public ParsedLine[] toArray() {
   
      // After trimming, the returned array is the backing store itself, so its length equals size
      // and writing into it changes this list.
      trimToSize();
      return list;
     
   }

   public int size() {
      return size;
   }

   public void add(ParsedLine adapter) {
   
      ensureCapacity(size + 1);
      list[size] = adapter;
      size++;
     
   }
  
   public boolean addIfNotNull(ParsedLine adapter) {
       
      if (adapter != null) {
         add(adapter);
         return true;
      }
     
      return false;
     
   }
     
   public boolean addIfDoesNotExist(ParsedLine adapter) {
   
      // Each call scans linearly, so adding n lines this way costs on the order of n squared
      // comparisons.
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
         addIfDoesNotExist((ParsedLine) iterator.next());
      }
     
   }  

   public void addAll(Collection c) {
   
      ensureCapacity(size + c.size());
     
      int i = 0;
      Iterator iterator = c.iterator();
      while (iterator.hasNext()) {
     
         // Relies on the iterator yielding exactly c.size() elements, since size is advanced by
         // that count afterwards.
         list[size + i] = (ParsedLine) iterator.next();
         i++;
     
      }
     
      size += c.size();
     
   }
  
   public void addAll(ParsedLineList c) {
   
      ensureCapacity(size + c.size());
     
      for (int i = 0; i < c.size(); i++) {
         list[size + i] = c.get(i);
      }
     
      size += c.size();
     
   }
  
   public void addSubset(ParsedLineList c, int startIndex, int endIndex) {
   
      // Copies c's entries from startIndex up to, but not including, endIndex. c.get throws
      // IndexOutOfBoundsException for any index outside c.
      ensureCapacity(size + endIndex - startIndex);
     
      for (int i = startIndex; i < endIndex; i++) {
         list[size + i - startIndex] = c.get(i);
      }
     
      size = size + endIndex - startIndex;
     
   }
  

   public  void ensureCapacity(int minCapacity) {
   
      int oldCapacity = list.length;
      if (minCapacity > oldCapacity) {
     
         int newCapacity; 
         // Example: capacity 10 needing 11 grows to 20, and capacity 12000 needing 12001 grows to
         // 22000. A request larger than either rule gives is met exactly.
         if (oldCapacity < 10000) {
            newCapacity = Math.max(oldCapacity*2, minCapacity);
         }
         else {
            newCapacity = Math.max(oldCapacity + 10000, minCapacity);
         }
        
         ParsedLine tempList[] = list;
         list = new ParsedLine[newCapacity];
         // Only the first size entries are copied, since the slots beyond them are not in use.
         System.arraycopy(tempList, 0, list, 0, size);
     
      }
     
   }  


   public ParsedLine getParsedLine(int index) {
   
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException("index is out of range index was: " + index + " allowed is 0 to " + (size -1)); 
      }
     
      return list[index];
     
   }
  

   public ParsedLine get(int index) {
   
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException("index is out of range index was: " + index + " allowed is 0 to " + (size -1)); 
      }
     
      return list[index];
     
   }
  

   public void set(int index, ParsedLine object) {
   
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
  



   public int indexOf(ParsedLine adapter) {
     
      for (int i = 0; i < size; i++) {
         if (adapter.equals(list[i])) {
            return i;
         }
      }
     
      return -1;
     
   }

   public int indexOfIdentity(ParsedLine adapter) {
   
      for (int i = 0; i < size; i++) {
         if (adapter == list[i]) {
            return i;
         }
      }
     
      return -1;
     
   }

   public ParsedLine remove(int index) {
   
      ParsedLine existingObject = list[index];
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
      // Replaces the array instead of clearing slots, so the capacity drops back to 10. A list
      // that is already empty keeps its current array.
      list = new ParsedLine[10];
         
   }

   public void trimToSize() {

      // An empty list ends with a zero-length array. ensureCapacity can still grow it because it
      // takes the larger of double and the requested size.
      if (size < list.length) {
     
         ParsedLine[] tempList = list;
         list = new ParsedLine[size];
         System.arraycopy(tempList, 0, list, 0, size);
     
      }  
     
   }  
  

   public Object clone() {
   
      // The copy gets its own array sized to exactly size, but holds the same ParsedLine objects
      // as this list.
      ParsedLineList newList = new ParsedLineList(size);
      newList.addAll(this);
     
      return newList;
     
   }
  
   public String toString() {
   
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < size; i++) {
         // Each line prints with its own ending, so nothing is inserted after a line that has
         // none.
         buffer.append(list[i].toString());
      } 
     
      return buffer.toString();
     
   }
  
   public StringList toStringList(boolean preserveLineEndings) {
   
      StringList newList = new StringList(size());
      for (int i = 0; i < size(); i++) {
        
         if (preserveLineEndings) {
            newList.add(list[i].toString());
         }
         else {
            newList.add(list[i].getText());
         }
        
      }
     
      return newList;
     
   }
  
}
