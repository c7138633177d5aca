package com.Norlarel.Util;

/**
 * An instance of this class represents an element of a line of text.
 * It identifes a span of text within the line and has an associated data type.
 * 
 */

public class ParsedElement {

	//
	// Alphabetic/numeric elements
	//
	public static final byte TYPE_WORD = 0;
	public static final byte TYPE_SEPARATOR = 1;	// Symbols and special characters
	public static final byte TYPE_WHITESPACE = 2;

	public final int startPosition;		// Inclusive starting offset within line
	public final int endPosition;		// Exclusive end offset within line

	protected ParsedLine parent;

	public final byte type;				// Type of element
	public final int hash;				// Copy of Java computed hash for this word
	public final int lowerHash;			// Copy of Java computed hash for the lowercase of this word

    public ParsedElement(ParsedLine parentArg, int startPositionArg, int endPositionArg, byte typeArg) {

	parent = parentArg;
	startPosition = startPositionArg;
	endPosition = endPositionArg;
	type = typeArg;

	String text = getText();

	hash = text.hashCode();

	lowerHash = text.toLowerCase().hashCode();
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
	//
	// Get text of this element
	//
    public String getText() {
      return parent.getText().substring(startPosition, endPosition);
    }
	//
	// Clear parent pointer so the parent can be garbage collected.
	//
    public void clearParent() {
	parent = null;
    }
}
