package com.apple.cocoa.foundation;

/**
 * Compile-only stand-in for Apple's Cocoa-Java com.apple.cocoa.foundation.NSArray, used only by
 * MacBrowseWindow (which nothing opens). Only the members the project calls are present.
 */
public class NSArray
{
    public int count()
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }

    public Object objectAtIndex(int index)
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }
}
