package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one extension.
 */
public class SimpleFileFilter extends FileFilter {

    private String extension;

    /** @param extension the extension, without the dot, matched ignoring case */
    public SimpleFileFilter(String extension) {
        this.extension = extension;
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && name.substring(dot + 1).equalsIgnoreCase(extension);
    }

    public String getDescription() {
        return "*." + extension + " files";
    }

}
