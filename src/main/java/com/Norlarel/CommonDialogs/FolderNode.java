package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.FileChangeEvent;
import com.Norlarel.FileIO.FileChangeListener;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.zsLogger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Basically a version of the DefaultMutableTreeNode which doesn't load its children until it is asked
 * to for efficiency's sake.
 *
 * @see                 com.Norlarel.FileIO.AbstractFileAdapter
 */
public class FolderNode extends DefaultMutableTreeNode implements FileChangeListener
{
	/**
	 * Guards children, childrenLoaded and childrenLoading; each read or rebuild of the child list
	 * takes this monitor.
	 */
	private boolean childrenLoaded = false;
	private AbstractFileAdapter source;
	private boolean showFiles;
	private FolderTree parentTree;
	private boolean childrenLoading = false;
	/**
	 * Cached from the adapter in setUserObject and used by both hashCode and equals, so nodes over
	 * equal adapters are equal wherever they sit in the tree.
	 */
	private int myHash = -1;
	private Object childMonitor = new Object();

	private static final boolean debugFolderLoading = false;
	private static final boolean debugChangeEvents = false;
	
	/**
	 * Constructor
	 *
	 * @param sourceFile the source file of this folder
	 * @param showFiles if files should appear in the node list as well as folders
	 * @param parentTree the parent tree that owns this folder node
	 */
	public FolderNode(AbstractFileAdapter sourceFile, boolean showFiles, FolderTree parentTree)
	{
		super();
		ObjectAllocationMonitor.objectAllocated(getClass());
		// This is the override below, so it registers this node as a change listener and sets
		// myHash; childMonitor is already set because field initializers run once super() returns.
		setUserObject(sourceFile);
		this.showFiles = showFiles;
		this.parentTree = parentTree;
	}

	/**
	 * Destructor
	 *
	 * @throws Throwable lets the system know I was unhappy
	 */
	public void finalize() throws Throwable
	{
		unload();
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	/**
	 * Unload - unload all of my children from memory
	 */
	
	public void unload()
	{
	  if(source != null)
		{
			source.removeFileChangeListener(this);
		}
		
		synchronized(childMonitor)
		{
		
			if(children != null)
			{
				// Removed from the last index down so the indexes still to visit do not shift;
				// each child is unloaded in turn so the whole subtree stops listening for file
				// changes.
				for(int q = children.size() - 1; q >= 0; q--)
				{
					FolderNode curChild = (FolderNode)children.get(q);
					remove(q);
					curChild.unload();
				}
			}
			
			parentTree = null;
		}
	}

	/**
	 * Get the File Adapter that produced this node
	 *
	 * @return the underlying file adapter
	 */
	public AbstractFileAdapter getFileAdapter()
	{
		return source;
	}
	/**
	 * Handle a file change event
	 *
	 * @param evt the file change event
	 */
	public void fileChanged(FileChangeEvent evt)
	{
		// Only changes to the child list or existence of this exact adapter matter; the children
		// are dropped and listed again on next access.
		if((evt.childrenChanged() || evt.existsChanged()) && source != null)
		{
			if(evt.getSourceFile().equals(source))
			{
				refresh();
			}
		}
	}
	/**
	 * If files should be shown for this node
	 *
	 * @return boolean indicating if files should appear in the node
	 */
	public boolean getShowFiles()
	{
		return showFiles;
	}
	/**
	 * Drop the loaded children so they are reloaded on next access, where loadChildren unloads
	 * the old ones
	 */
	public void refresh()
	{
		synchronized(childMonitor)
		{
			childrenLoaded = false;
		}
	}
	/**
	 * Load the children of this node if they haven't been loaded yet
	 *
	 * @param callSource the caller, used for logging
	 */
	private void loadChildren(String callSource)
	{
	  synchronized(childMonitor)
	  {
			// The monitor is reentrant, so a nested call on this same thread reaches here
			// (remove(q) below reads the child back through getChildAt); the flag makes it return
			// with the current list instead of loading again.
			if(childrenLoading)
			{
				zsLogger.write("children of " + toString() + " are already being loaded this call from: " + callSource);
				return;
			}
			else
				childrenLoading = true;

			if(!childrenLoaded)
			{
				if(children != null)
				{
					for(int q = children.size() - 1; q >= 0; q--)
					{
						FolderNode curChild = (FolderNode)children.get(q);
						remove(q);
						curChild.unload();
					}
				}			
				// Set before listing, so a failed listing leaves an empty list rather than null
				// for getChildCount and getChildAt.
				children = new Vector();				
				try
				{
					if(source == null)
						return;
						
					AbstractFileAdapterList childFiles = source.getFilteredChildren(true, showFiles, true, true, AbstractFileAdapterManager.getFilter());
					int childFilesSize = childFiles.size();
					for(int j = 0; j < childFilesSize; j++)
					{
						FolderNode fileNode = new FolderNode(childFiles.get(j), showFiles, parentTree);
						children.add(fileNode);
						fileNode.setParent(this);
					}
					
				}
				catch(IOException ioe)
				{
					zsLogger.write("Unable to list files in " + source);
				}
	
				// Marked loaded even after an IOException, so the folder shows as empty until
				// refresh or a new user object clears the flag.
				childrenLoaded = true;
			}
			childrenLoading = false;
	  }
	}
	/**
	 * Add a child node to this folder node
	 *
	 * @param child the child node to add
	 */
	public void add(FolderNode child)
	{
		synchronized(childMonitor)
		{
			// Load first so the new child is appended to the real list; a first load afterwards
			// would replace the list and lose it.
			loadChildren("FolderNode.add");
			super.add(child);
		}
	}
	/**
	 * Set the parent of this node.
	 *
	 * @param parent the new parent
	 */
	public void setParent(FolderNode parent)
	{
		// This overloads setParent(MutableTreeNode) rather than overriding it; the superclass
		// insert and remove still call the other one.
		this.parent = parent;
	}
	/**
	 * If children may be appended to me
	 *
	 * @return true if we can add children to me
	 */
	public boolean canCreateSubFileAdapter()
	{
		return source.canCreateSubFileAdapter();
	}
	/**
	 * If we are allowed to delete this folder
	 *
	 * @return true if we can delete
	 */
	public boolean canDelete()
	{
		return source.canDelete();
	}
	/**
	 * Represent us in text
	 *
	 * @return string representation of us
	 */
	public String toString()
	{
		if(source == null)
			return "Unloaded FolderNode";
		// FolderTree matches path components and orders siblings by this display name.
		return source.getDisplayName();
	}
	/**
	 * Get an enumeration of our children, loading them first if needed
	 */
	public Enumeration children()
	{
	  synchronized(childMonitor)
	  {
	    zsLogger.write("Loading children due to children() method call in FolderNode:" + toString());
			loadChildren("FolderNode.children");
			return super.children();
	  }
	}
	/**
	 * Children are allowed only if we are a directory
	 *
	 * @return true if we are a directory
	 */
	public boolean getAllowsChildren()
	{
		// Paired with asksAllowsChildren in FolderTree, so a directory can show as expandable
		// without listing its contents.
		return isDirectory();
	}
	/**
	 * Get the child node at the selected index
	 *
	 * @param childIndex the child node to get
	 */
	public TreeNode getChildAt(int childIndex)
	{
	  synchronized(childMonitor)
	  {
			loadChildren("FolderNode.getChildAt");
			return (TreeNode)children.get(childIndex);
	  }
	}
	/**
	 * Get the number of child nodes I have
	 *
	 * @return the count of child nodes I contain
	 */
	public int getChildCount()
	{
	  synchronized(childMonitor)
	  {
			loadChildren("FolderNode.getChildCount");
			return children.size();
	  }
	}
	/**
	 * Get the index of a given node in our collection of children
	 *
	 * @param node the node to look for
	 * @return the position of the node
	 */
	public int getIndex(TreeNode node)
	{
	  synchronized(childMonitor)
	  {
			loadChildren("FolderNode.getIndex");
			return children.indexOf(node);
	  }
	}
	/**
	 * Get our parent
	 *
	 * @return a TreeNode containing our parent, null if this is the root
	 */
	public TreeNode getParent()
	{
		return parent;
	}
	/**
	 * Returns true if we are not a directory
	 *
	 * @return true if we are not a directory
	 */
	public boolean isLeaf()
	{
		return !isDirectory();
	}
	/**
	 * Inserts a child at the given position
	 */
	public void insert(MutableTreeNode child, int index)
	{
		synchronized(childMonitor)
		{
			// Same reason as add: the list must be loaded before inserting into it.
			loadChildren("FolderNode.insert");
			super.insert(child, index);
		}
	}
	/**
	 * Get the complete path for this node
	 *
	 * @return the full path of this file
	 */
	public String getFullPath()
	{
		return source.getFullPath();
	}
	/**
	 * Set the object we represent
	 *
	 * @param value the object we represent, should always be an AbstractFileAdapter
	 */
	public void setUserObject(Object value)
	{
	  synchronized(childMonitor)
	  {
			// Setting an equal adapter again does nothing and keeps the loaded children and the
			// listener.
			if(value != null && source != null && source.equals(value))
			{
				return;
			}
			childrenLoaded = false;
			children = null;
			
			if(source != null)
			{
			  source.removeFileChangeListener(this);
			}
	
			if((!(value instanceof AbstractFileAdapter)))
			{
				
				throw new IllegalArgumentException("Wrong type in setUserObject expected AbstractFileAdapter, received " + value.getClass().getName());
			}
			else
			{
				source = (AbstractFileAdapter)value;
				source.addFileChangeListener(this);
				myHash = source.hashCode();
			}
	  }
	}
	/**
	 * Get the object we represent
	 *
	 * @return the AbstractFileAdapter that we represent
	 */
	public Object getUserObject()
	{
		return source;
	}
	/**
	 * Get the icon for us
	 *
	 * @param expanded if we are expanded
	 * @return a nice icon
	 */
	public Icon getIcon(boolean expanded)
	{
		return source.getIcon(expanded);
	}
	/**
	 * If I can be selected in a tree
	 */
	public boolean isSelectable()
	{
		return source.isSelectable();
	}
	/**
	 * If I am a directory
	 */
	public boolean isDirectory()
	{
		return source.isDirectory(true);
	}
	public boolean equals(Object obj)
	{
	  if(obj instanceof FolderNode)
	  {
	    if(this == obj)
	      return true;
    	FolderNode folderObj = (FolderNode)obj;
    	// Unequal cached hashes rule out equal adapters before equals is called.
    	if(myHash != folderObj.hashCode())
    	  return false;
    	if(source != null && folderObj != null)
      	return source.equals(folderObj.source);
    }
	  
	  return false;
	}
	  public int hashCode()
	  {
	  	return myHash;
	  }
}
