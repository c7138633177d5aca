package com.apple.cocoa.application;

/**
 * Compile-only stand-in for Apple's Cocoa-Java com.apple.cocoa.application.NSSavePanel, used only
 * by MacBrowseWindow (which nothing opens). Only the members the project calls are present.
 */
public class NSSavePanel
{
    public static int OKButton = 1;

    public void setCanCreateDirectories(boolean flag)
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }

    public int runModalInDirectory(String path, String name)
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }

    public String filename()
    {
        throw new UnsupportedOperationException("Cocoa-Java is not available");
    }
}
