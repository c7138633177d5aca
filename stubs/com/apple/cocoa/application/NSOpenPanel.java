package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;

/**
 * Compile-only stand-in for Apple's Cocoa-Java com.apple.cocoa.application.NSOpenPanel, used only
 * by MacBrowseWindow (which nothing opens). Only the members the project calls are present.
 */
public class NSOpenPanel
{
    public void setAllowsMultipleSelection(boolean flag)
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }

    public void setCanChooseDirectories(boolean flag)
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }

    public void setCanChooseFiles(boolean flag)
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }

    public int runModalInDirectory(String path, String name, NSArray fileTypes)
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }

    public NSArray filenames()
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }
}
