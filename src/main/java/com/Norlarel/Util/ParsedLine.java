/*
 * Holds one line of text with its optional line ending, and derives from the text cached hashes
 * and a split into word, separator and whitespace runs. equals and hashCode look only at the text,
 * so the line ending matters only to toString and getLineEnding. breakIntoElements builds the
 * split on first need and keeps it only through a weak reference, and getElements rebuilds it
 * whenever the collector has cleared it. getWords, getNumWords and getWordHashes all read the
 * split through getElements. The cached hash and length fields use -1 to mean not yet computed.
 */
package com.Norlarel.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ParsedLine implements Serializable {

    private String lineEnding = null;
    /**
     * Each hash is computed on first request and kept. A text whose real hash is -1 matches the
     * unset marker, so it is hashed again on every call. These fields are not transient, so their
     * values are serialized with the text.
     */
    private int textHash = -1;
    private int textHashLower = -1;
    private int textHashTrimmed = -1;
    private int textHashTrimmedLower = -1;
    private String text;
    /**
     * Weak and transient, so the element list can be collected once no caller holds it and is
     * never serialized. After deserialization it is null and getElements rebuilds it.
     */
    private transient WeakReference elementsRef;
    private int trimmedLength = -1;

    private void readObject(ObjectInputStream in)
          throws IOException, ClassNotFoundException {
       
        // Deserialization does not run this class's constructors, so the allocation is recorded
        // here to match the call in the constructor.
        ObjectAllocationMonitor.objectAllocated(getClass());
       
      in.defaultReadObject();
     
   }     

   public ParsedLine(String text) {
      this(text, null);
   }

   public ParsedLine(String text, String lineEnding) {
       
        ObjectAllocationMonitor.objectAllocated(getClass());
       
      this.text = text;
      this.lineEnding = lineEnding;
     
   }  

   public boolean equals(Object o) {
   
      if (o == this) {
          
         return true;
         
      }
     
      if (o instanceof ParsedLine) {
     
         ParsedLine line2 = (ParsedLine) o;
         // Only the texts are compared, so two lines that differ only in their line ending
         // are equal.
         return ((line2.getTextHash() == getTextHash()) && text.equals(line2.text));
        
      }
     
      return false;
     
   }

   public int hashCode() {
      // Agrees with equals, since both use only the text, so lines that differ only in their
      // ending get the same hash.
      return getTextHash();
   }

   public void finalize() {
       
        ObjectAllocationMonitor.objectDeallocated(getClass());
       
    }

   public String getText() {
      return text;
   }

   public int length() {
      return text.length();
   }
  
   public String getLineEnding() {
      return lineEnding;
   }

   public String toString() {
   
      if (lineEnding == null) {
         return text;
      }
   
      return text + lineEnding;
     
   }

   public int getTextHash() {
   
      if (textHash == -1) {
         textHash = text.hashCode();
      }
     
      return textHash;
     
   }

   public int getTextHashLower() {
   
      if (textHashLower == -1) {
         // toLowerCase without a locale uses the default locale, so this hash can differ between
         // locales for the same text.
         textHashLower = text.toLowerCase().hashCode();
      }
     
      return textHashLower;
     
   }

   public int getTextHashTrimmed() {
   
      if (textHashTrimmed == -1) {
         // trim removes leading and trailing characters up to the space code point, so "  abc "
         // hashes like "abc".
         textHashTrimmed = text.trim().hashCode();
      }
     
      return textHashTrimmed;
     
   }


   public int getTextHashTrimmedLower() {
   
      if (textHashTrimmedLower == -1) {
         textHashTrimmedLower = text.trim().toLowerCase().hashCode();
      }
     
      return textHashTrimmedLower;
     
   }

   public synchronized StringList getWords() {
   
      ArrayList elements = getElements();
      StringList words = new StringList();
     
      int elementsSize = elements.size();
      for (int i = 0; i < elementsSize; i++) {
        
         ParsedElement curElement = (ParsedElement) elements.get(i);
         // type 0 is a word element
         if (curElement.type == 0) {
            words.add(curElement.getText());
         }
     
      }
     
      return words;
     
   }

   public synchronized int getNumWords() {
   
      ArrayList elements = getElements();
      int numWords = 0;
     
      int elementsSize = elements.size();
      for (int i = 0; i < elementsSize; i++) {
     
         ParsedElement curElement = (ParsedElement) elements.get(i);
         if (curElement.type == 0) {
            numWords++;
         }
     
      }
     
      return numWords;
     
   }

   public synchronized int[] getWordHashes(boolean ignoreCase) {
   
      ArrayList elements = getElements();
      // The local elements reference keeps the list strongly reachable, so the nested getElements
      // call inside getNumWords returns this same list and the array length matches the number of
      // word entries counted below.
      int[] wordHashes = new int[getNumWords()];
      int numWords = 0;
     
      int elementsSize = elements.size();
      for (int i = 0; i < elementsSize; i++) {
     
         ParsedElement curElement = (ParsedElement) elements.get(i);
         if (curElement.type == 0) {
            if (ignoreCase) { 
               wordHashes[numWords] = curElement.lowerHash;
            }
            else {
               wordHashes[numWords] = curElement.hash;
            }
            numWords++;
         }
     
      }
     
      return wordHashes;
     
   }

   public int getTrimmedLength() {
   
      if (trimmedLength == -1) {
         // A trimmed length is never negative, so -1 reliably means not yet computed.
         trimmedLength =  text.trim().length();
      }
     
      return trimmedLength;
     
   }
  
   public synchronized ArrayList getElements() {
   
      ArrayList elements = (elementsRef == null) ? null : (ArrayList) elementsRef.get();
      // breakIntoElements keeps only a weak reference to the list it builds, so the collector may
      // clear it before the get below. The loop rebuilds until a strong reference is held in
      // elements.
      while (elements == null) {
         breakIntoElements(StringUtils.WORD_SEPARATORS);
         elements = (ArrayList) elementsRef.get();
      }
     
      return elements;
     
   }
  
   // Splits the text into runs of equal character type:
   // 0 = word, 1 = separator characters, 2 = whitespace
   private synchronized void breakIntoElements(char[] wordSeparators) {
   
      ArrayList elements = new ArrayList();
      byte lastCharType = 0;
      byte curCharType = 0;
     
      int curStartPos = 0;
      int curEndPos= 0;
      char curChar;
     
      int lineLength = text.length();
     
      for (int i = 0; i < lineLength; i++) {
        
         curChar = text.charAt(i);
        
         // Whitespace is tested first, so a character listed in both sets counts as whitespace.
         if (StringUtils.isSeparator(curChar, StringUtils.WHITESPACE_SEPARATORS)) {
            curCharType = 2;
         }
         else if (StringUtils.isSeparator(curChar, wordSeparators)) {
            curCharType = 1;
         }
         else {
            curCharType = 0;
         }
        
         // Seeding the previous type from the first character keeps an empty run from being
         // emitted at position 0.
         if (i == 0) {
            lastCharType = curCharType;
         }
              
         // Trace for "ab, c", with ',' as a word separator and ' ' as whitespace: runs close at
         // i=2, 3 and 4. This gives [0,2) word, [2,3) separator and [3,4) whitespace, and the
         // final [4,5) word is added after the loop.
         if (curCharType != lastCharType) {
           
            if (curEndPos > lineLength) {
               curEndPos = lineLength;
            }
           
            elements.add(new ParsedElement(this, curStartPos, curEndPos, lastCharType));
            // curEndPos equals i at this point, so the new run starts at the current character,
            // which is counted when curEndPos is incremented below.
            curStartPos = curEndPos;
            curEndPos = curStartPos;
           
         }
        
         lastCharType = curCharType;
         curEndPos++;
        
      }
     
      // Adds the last run, which is never closed by a type change. An empty text skips this and
      // yields an empty list.
      if (curEndPos > curStartPos) {
         elements.add(new ParsedElement(this, curStartPos, curEndPos, lastCharType));
      }
     
      elementsRef = new WeakReference(elements);
     
   }

}
