package com.Norlarel.Util;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Helpers over org.w3c.dom. The element lookups look at the direct children of the given
 * element only, never at deeper descendants.
 */
public class DOMUtil {

   private static String lastError = null;

   /**
    * Parses XML text.
    *
    * @param xmlText the XML itself (not a file name)
    * @return the document, or null when the text could not be parsed (see getLastError)
    */
   public static Document parseFile(String xmlText) {

      try {
         DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         // Errors are reported through getLastError, not printed by the parser.
         builder.setErrorHandler(null);
         return builder.parse(new InputSource(new StringReader(xmlText)));
      } catch (SAXParseException e) {
         lastError = e.getMessage() + " (line " + e.getLineNumber() + ", column "
            + e.getColumnNumber() + ")";
      } catch (Exception e) {
         lastError = String.valueOf(e.getMessage());
      }
      return null;

   }

   /** the reason the last parseFile call failed */
   public static String getLastError() {

      return lastError;

   }

   /** the first direct child element with the given tag, or null */
   public static Element getFirstElement(Element parent, String tag) {

      for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
            return (Element) child;
         }
      }
      return null;

   }

   /** the first direct child element with the given tag, or null */
   public static Element getFirstChildByName(Element parent, String tag) {

      return getFirstElement(parent, tag);

   }

   /** the direct child elements with the given tag, in document order */
   public static ArrayList getChildElementsByTag(Element parent, String tag) {

      ArrayList elements = new ArrayList();
      for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
            elements.add(child);
         }
      }
      return elements;

   }

   /**
    * The text of the first direct child element with the given tag.
    *
    * @return the text as written, "" for an empty element, null when there is no such element
    */
   public static String getSimpleElementText(Element parent, String tag) {

      Element element = getFirstElement(parent, tag);
      if (element == null) {
         return null;
      }
      StringBuffer text = new StringBuffer();
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child.getNodeType() == Node.TEXT_NODE
            || child.getNodeType() == Node.CDATA_SECTION_NODE) {
            text.append(((CharacterData) child).getData());
         }
      }
      return text.toString();

   }

   /** the value of the named attribute of an element node ("" when it has none) */
   public static String getAttribute(Node node, String name) {

      return ((Element) node).getAttribute(name);

   }

}
