/*
 * Callback interface that receives a FileChangeEvent when a watched adapter changes.
 */
package com.Norlarel.FileIO;

public interface FileChangeListener {
	public abstract void fileChanged(FileChangeEvent fileChange);

}
