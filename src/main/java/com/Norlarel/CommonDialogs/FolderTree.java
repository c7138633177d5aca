package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Our Tree of folders, easily put in a JTree
 *
 * @see                 com.Norlarel.FileIO.AbstractFileAdapter
 */
public class FolderTree extends DefaultTreeModel
{
  private static FileSystemView view = javax.swing.filechooser.FileSystemView.getFileSystemView();
  private boolean showFiles;
  private AbstractFileAdapter rootFolder = null;

  /**
   * Constructor
   *
   * @param showFiles if we show files as well as folders
   */
  public FolderTree(boolean showFiles)
  {
    // Placeholder root; reloadNodes replaces it.
    super(new DefaultMutableTreeNode(), true);
    
    ObjectAllocationMonitor.objectAllocated(this.getClass());
    this.showFiles = showFiles;
    // The model decides leaf status from getAllowsChildren, which FolderNode answers from
    // isDirectory without listing the folder.
    super.asksAllowsChildren = true;
    reloadNodes();
  }
  /**
   * Constructor
   *
   * @param showFiles if we show files as well as folders
   * @param rootFolder the AbstractFileAdapter of the root folder
   */
  public FolderTree(boolean showFiles, AbstractFileAdapter rootFolder)
  {
    super(new DefaultMutableTreeNode(), true);
    
    ObjectAllocationMonitor.objectAllocated(this.getClass());
    this.showFiles = showFiles;
    this.rootFolder = rootFolder;
    reloadNodes();
  }
  /**
   * Destructor
   *
   * @throws Throwable lets the system know I was unhappy
   */
  public void finalize() throws Throwable
  {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(this.getClass());
  }
  
  /**
   * Unload all nodes below the root
   */
  public void unload()
  {
  	rootFolder = null;
  	
  	DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
  	// Walks from the last index so removals do not shift the rest; the root is a plain
  	// DefaultMutableTreeNode, so reading its children loads nothing.
  	for(int i = root.getChildCount() - 1; i >= 0; i--)
  	{
  		FolderNode curChild = (FolderNode)root.getChildAt(i);
  		root.remove(i);
  		curChild.unload();
  	}
  }
  
  /**
   * If we are showing files
   *
   * @return true if we are showing files and folders
   */
  public boolean getShowFiles()
  {
    return showFiles;
  }
  /**
   * Get the tree node for the given AbstractFileAdapter
   *
   * @param file the AbstractFileAdapter to find in the tree
   * @return the TreeNode if found, otherwise null
   */
  public TreeNode getNodeForAdapter(AbstractFileAdapter file)
  {
    TreeNode[] fullPath = getPathToFile(file, false);
    
    if(fullPath == null)
      return null;
    
    // With partial results off, a non-null array is always fully filled, so the last element is
    // the node for file.
    return fullPath[fullPath.length-1];
  }
  /**
   * Get the tree path to the given node, root is 0 and the rest follow on (fullPath[fullPath.length-1] will be 
   * the tree node of the file passed in
   *
   * @param file the AbstractFileAdapter to find in the tree
   * @param allowPartialResult if a partial result should be returned, i.e. if the folder can't be found everything 
   * to the folder will be returned, not null
   * @return the path to TreeNode if found, otherwise null (if no partial results are allowed, if partial results are
   * allowed a partial array of nodes will be returned)
   */
  public synchronized TreeNode[] getPathToFile(AbstractFileAdapter file, boolean allowPartialResult)
  {
    try
    {
      // Collects display names from the top of the tree down to file, one per level, to be matched
      // against child nodes in order.
      LinkedList pathsToRoot = new LinkedList();
      
      AbstractFileAdapter parentPath = file.getParent();
      
      TreeNode[] nodes;
                
      // Entries that do not exist are skipped, both for file and for each ancestor, except that a
      // missing file gives null when partial results are off.
      if(file.exists())
        pathsToRoot.addFirst(file.getDisplayName());
      else if(!allowPartialResult)
        return null;
      
      if(!file.equals(rootFolder))
      {
        // The walk stops at rootFolder when one is set, since that folder is the single top-level
        // node; with none it climbs to the file system root.
        while(parentPath != null && (rootFolder == null || (rootFolder != null && !parentPath.equals(rootFolder))))
        {
          if(parentPath.exists())
          {
            pathsToRoot.addFirst(parentPath.getDisplayName());
          }
          parentPath = parentPath.getParent();
        }
        if(rootFolder != null)
        {
          pathsToRoot.addFirst(rootFolder.getDisplayName());
        }
      }
        
      // One slot more than the names, for the model root at index 0.
      nodes = new TreeNode[pathsToRoot.size() + 1];
      
      nodes[0] = (TreeNode)root;
      
      for(int i = 0, doneAdding = pathsToRoot.size(); i < doneAdding; i++)
      {
        String curPath = (String)pathsToRoot.get(i);
        TreeNode childNode = (TreeNode)findChildNodeForPathComponent(nodes[i], curPath);
        
        // A partial result keeps its full length with null in the unmatched tail. Example: four
        // names with the third not found give five slots, nodes[0] to nodes[2] filled and nodes[3]
        // and nodes[4] null.
        if(childNode == null)
        {
          if(allowPartialResult)
          {
            return nodes;
          }
          else
            return null;
        }
        
        nodes[i+1] = childNode;
      }
      
      return nodes;
    }
    catch(Exception e)
    {
      // Any failure is reported and gives null, even when partial results are allowed.
      ErrorDialog.showException("FolderTree:getPathToFile(" + file + ")", e);
      return null;
    }
  }
  /**
   * Searches for a child node for a given path component
   *
   * @param parent the parent to search from
   * @param path the individual component we are looking for
   * @return the tree node with that path or null if not found
   */
  private TreeNode findChildNodeForPathComponent(TreeNode parent, String path)
  {
    // getChildCount on a FolderNode loads its children, so each level along the path is listed
    // from the file system on first lookup. Names match ignoring case and the first match wins.
    for(int i = 0, childCount = parent.getChildCount(); i < childCount; i++)
    {
      FolderNode childNode = (FolderNode)parent.getChildAt(i);
      if(childNode.toString().equalsIgnoreCase(path))
      {
        return childNode;
      }
    }

    return null;
  }
  /**
   * Create a new file in the folder tree
   *
   * @param parentNode the parent node to add to
   * @param fileToCreate the file to add to the FolderTree
   * @param createAsFile should we create as a file, if true create as a file, if false create a folder
   * @return the new node created if successful or null if failure
   */
  public FolderNode create(FolderNode parentNode, AbstractFileAdapter fileToCreate, boolean createAsFile)
  {
    try
    {
      boolean creationResult = false;
      
      try
      {
        // A failed or throwing create leaves the tree untouched and returns null.
        creationResult = fileToCreate.create(createAsFile);
      }
      catch(IOException e)
      {
        creationResult = false;
      }
      
      if(!creationResult)
        return null;
  
      FolderNode childNode = new FolderNode(fileToCreate, showFiles, this);
      
      // keep the children sorted by name
      int newIndex = 0;
      
      // Inserts before the first sibling whose name is equal or greater ignoring case, assuming
      // the siblings are already in order. Example: siblings a and c with new B give index 1.
      for(int i = 0, cnt = parentNode.getChildCount(); i < cnt; i++)
      {
      	TreeNode curChild = parentNode.getChildAt(i);
      	
      	if(childNode.toString().compareToIgnoreCase(curChild.toString()) <= 0)
      		break;
      	else
      		newIndex = i+1;
      }
      insertNodeInto(childNode, parentNode, newIndex);
      
      return childNode;
    }
    catch(Exception e)
    {
      ErrorDialog.showException("FolderTree:create", e);
      return null;
    }
  }
  /**
   * Deletes a node from the tree and tries to delete it from the file system
   *
   * @param nodeToDelete the node to remove
   * @return the new node that should be selected, normally the parent
   */
  public synchronized FolderNode delete(FolderNode nodeToDelete)
  {
    try
    {
      AbstractFileAdapter folderToDelete = AbstractFileAdapterManager.getFileAdapter(nodeToDelete.getFullPath());
      
      FolderNode parent = (FolderNode)nodeToDelete.getParent();
      
      // The node leaves the model only if the delete succeeded and it has a parent, which
      // removeNodeFromParent needs. The parent is returned either way and may be null.
      if(folderToDelete.delete() && parent != null)
      {
        removeNodeFromParent(nodeToDelete);
      }

      return parent;
    }
    catch(Exception e)
    {
      ErrorDialog.showException("FolderTree:delete", e);
      return null;
    }
    
  }
  /**
   * Refresh a specific folder, the new contents of the folder in the file system will be reloaded.
   *
   * @param nodeToRefresh the node to refresh
   */
  public synchronized void refresh(FolderNode nodeToRefresh)
  {
    try
    {
      if(nodeToRefresh == null) //we can't refresh the root we aren't supposed to see the root anyway
        return;
      
      MutableTreeNode parentNode = (MutableTreeNode)nodeToRefresh.getParent();

      //if at the root just reload all the root nodes
      if(!(parentNode instanceof FolderNode))
      {
        refreshAll();
        return;
      }
      
      // The replacement wraps the same adapter with no children loaded, so its contents are listed
      // again on next access.
      AbstractFileAdapter nodeAdapter = (AbstractFileAdapter)nodeToRefresh.getUserObject();
      
      //remove from parent
      removeNodeFromParent(nodeToRefresh);
      
      FolderNode childNode = new FolderNode(nodeAdapter, showFiles, this);
      
      // keep the children sorted by name
      int newIndex = 0;
      
      // The old node is already removed, so it is not compared against itself; placement follows
      // the same order as create.
      for(int i = 0, cnt = parentNode.getChildCount(); i < cnt; i++)
      {
      	TreeNode curChild = parentNode.getChildAt(i);
      	
      	if(childNode.toString().compareToIgnoreCase(curChild.toString()) <= 0)
      		break;
      	else
      		newIndex = i+1;
      }
      insertNodeInto(childNode, parentNode, newIndex);
    }
    catch(Exception e)
    {
      ErrorDialog.showException("FolderTree:refresh", e);
    }
  }
  /**
   * Reload the folder tree (starting at the roots)
   */
  public synchronized void refreshAll()
  {
    reloadNodes();
    reload();
  }
  /**
   * Reload the root nodes
   */
  private synchronized void reloadNodes()
  {
    try
    {
      setRoot(null);
      // The string root sits above all top-level folder nodes; getPathToFile starts from it at
      // index 0.
      setRoot(new DefaultMutableTreeNode("Folder Tree Root"));
  
      //reload list of root nodes
      if(rootFolder == null)
      {
        // One top-level node per file system root, in the order FileSystemView returns them.
        File[] availableRoots = view.getRoots();
        
        for(int i = 0; i < availableRoots.length; i++)
        {
          AbstractFileAdapter rootAdapter = AbstractFileAdapterManager.getFileAdapter(availableRoots[i]);
          FolderNode fileNode = new FolderNode(rootAdapter, showFiles, this);
          insertNodeInto(fileNode, (MutableTreeNode)root, i);
        }
      }
      else
      {
        FolderNode fileNode = new FolderNode(rootFolder, showFiles, this);
        insertNodeInto(fileNode, (MutableTreeNode)root, 0);
      }
    }
    catch(Exception e)
    {
      ErrorDialog.showException("FolderTree:reloadNodes", e);
    }
  }
}
