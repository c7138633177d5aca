package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;

/**
 * One notification about an adapter. changeType may combine several CHANGE_ flags.
 */
public class FileChangeEvent {

	protected AbstractFileAdapter sourceFile;

	protected byte changeType;

/**
 * Last modified time of file has changed.
**/
	public static final byte CHANGE_LAST_MODIFIED = 0x01;

/**
 * The file exists status has changed.
**/
	public static final byte CHANGE_EXISTS = 0x02;

/**
 * The child directory structure has changed in some way
**/
	public static final byte CHANGE_CHILDREN = 0x04;

/**
 * The file attributes (hidden, read-only, etc) have changed.
**/
	public static final byte CHANGE_ATTRIBUTES = 0x08;

/**
 * The contents of the file have changed.
**/
	public static final byte CHANGE_CONTENTS = 0x10;

/**
 * The name of the file has changed.
**/
	public static final byte CHANGE_NAME = 0x20;


	public FileChangeEvent(AbstractFileAdapter sourceFile, byte changeType){
		super();
		ObjectAllocationMonitor.objectAllocated(getClass());
		this.sourceFile = sourceFile;
		this.changeType = changeType;
	}

	public void finalize(){
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	public AbstractFileAdapter getSourceFile(){
		return sourceFile;
	}

	/**
	 * Each query tests only its own bit, so several can be true for one event.
	 */
	public boolean lastModifiedChanged(){
		return ((changeType & CHANGE_LAST_MODIFIED) == CHANGE_LAST_MODIFIED);
	}

	public boolean existsChanged(){
		return ((changeType & CHANGE_EXISTS) == CHANGE_EXISTS);
	}

	public boolean childrenChanged(){
		return ((changeType & CHANGE_CHILDREN) == CHANGE_CHILDREN);
	}

	public boolean attributesChanged(){
		return ((changeType & CHANGE_ATTRIBUTES) == CHANGE_ATTRIBUTES);
	}

	public boolean contentsChanged(){
		return ((changeType & CHANGE_CONTENTS) == CHANGE_CONTENTS);
	}

	public boolean nameChanged(){
		return ((changeType & CHANGE_NAME) == CHANGE_NAME);
	}

	/**
	 * changeType prints as a decimal number; all flags set shows 63.
	 */
	public String toString(){
		return new StringBuffer()
			.append(sourceFile.toString())
			.append(" changeType=")
			.append(changeType)
			.toString();
	}

}
