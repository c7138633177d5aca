package com.jconfig;

/**
 * Compile-only stand-in for com.jconfig.FileRegistry (JConfig), which no registry serves. IOUtil
 * calls initialize only on Windows, and nothing else of JConfig is used, so there is nothing to
 * set up here and initialize does nothing.
 */
public class FileRegistry
{
    public static void initialize(java.io.File appDir, int flags)
    {
    }
}
