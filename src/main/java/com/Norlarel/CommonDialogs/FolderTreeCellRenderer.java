package com.Norlarel.CommonDialogs;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Render us in a nice light
 *
 * @see                 com.Norlarel.FileIO.AbstractFileAdapter
 */
public class FolderTreeCellRenderer extends DefaultTreeCellRenderer
{
  /**
   * Constructor
   */
  public FolderTreeCellRenderer()
  {
    super();
    ObjectAllocationMonitor.objectAllocated(this.getClass());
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
   * Renders us properly into a tree
   *
   * @param tree the tree we are being put into
   * @param value the object (hopefully our FileAdapter)
   * @param sel if we are selected
   * @param expanded if we are expanded
   * @param leaf if we are the end of a branch
   * @param row our row
   * @param hasFocus if we have focus
   * @return the render component for this node
   */  
  public java.awt.Component getTreeCellRendererComponent(JTree tree,
	    																		 Object value,
																		       boolean sel,
																		       boolean expanded,
																		       boolean leaf,
																		       int row,
																		       boolean hasFocus)
	 {
	 		
	    // Called first so text, colors and the default icon are set; DefaultTreeCellRenderer
	    // returns itself, so the setIcon below changes the returned component.
	    Component baseRenderer = super.getTreeCellRendererComponent(tree, value, sel,	 expanded, leaf, row, hasFocus);

	    // Other values keep the default leaf or folder icon.
	    if (value instanceof FolderNode)
	    {
	      FolderNode valueNode = (FolderNode)value;
	      
	      setIcon(valueNode.getIcon(expanded));
	    }
	    return baseRenderer;
	 }
	 
}
