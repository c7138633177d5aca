/*
 * Shows details of one file adapter as a tree in a tabbed pane, and adds a "Preview" tab holding a
 * scaled image when the file loads as one. setFileAdapter rebuilds the tree's root and then calls
 * displayThumbnail, which passes the same adapter to the ThumbnailPanel and adds or removes the
 * preview tab based on the panel's containsValidImage flag. ThumbnailPanel loads the image from
 * the adapter's URL, drops it if loading throws or does not complete, and its paint method scales
 * the image into a centred square.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.StringUtils;

import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class FileInfoPane extends JPanel
{ private JTabbedPane     infoTabs;
  private JTree          infoTree;
  private DefaultTreeModel infoTreeModel;
  private ThumbnailPanel   graphicsPreview;
  private AbstractFileAdapter curAdapter = null;
   
  public FileInfoPane()
  { super(new GridBagLayout());

    setupInterface();
  }
  
  private void setupInterface()
  { infoTabs = new JTabbedPane();

    infoTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode("No File Selected"));
    infoTree = new JTree(infoTreeModel);

    infoTabs.add("File Information", new JScrollPane(infoTree));

    // The preview panel is created here but not put in a tab; displayThumbnail adds it only once
    // an image has loaded.
    graphicsPreview = new ThumbnailPanel(this);
    
    GUIUtil.addToGridBag(this, infoTabs, 0, 0, GUIUtil.getResizeBothConstraints());
  }

  /**
   * Replaces the tree's root on each call, so nodes from the previous file disappear; when adapter
   * is null, nullAdapterText becomes the tree's only node and the preview is cleared.
   */
  public void setFileAdapter(AbstractFileAdapter adapter, String nullAdapterText)
  { curAdapter = adapter;
    infoTree.getModel();

    if (curAdapter == null)
      infoTreeModel.setRoot(new DefaultMutableTreeNode(nullAdapterText));
    else
    { DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(curAdapter.getDisplayName());

      rootNode.add(new DefaultMutableTreeNode("Size: " + StringUtils.formatBytes(curAdapter.getSize(false))));
      rootNode.add(new DefaultMutableTreeNode("Last Modified: " + StringUtils.formatDate(curAdapter.getLastModifiedTime(false))));
      rootNode.add(new DefaultMutableTreeNode("Creation Date: " + StringUtils.formatDate(curAdapter.getCreationDate(false))));

      rootNode.add(new DefaultMutableTreeNode("Exists: " + Boolean.toString(curAdapter.exists(false))));
      rootNode.add(new DefaultMutableTreeNode("Attributes: " + curAdapter.getAttributeString()));

      rootNode.add(new DefaultMutableTreeNode("Is File: " + Boolean.toString(curAdapter.isFile(false))));
      rootNode.add(new DefaultMutableTreeNode("Is Directory: " + Boolean.toString(curAdapter.isDirectory(false))));
      rootNode.add(new DefaultMutableTreeNode("Is Hidden: " + Boolean.toString(curAdapter.isHiddenFile())));
      rootNode.add(new DefaultMutableTreeNode("Is System: " + Boolean.toString(curAdapter.isSystemFile())));
      rootNode.add(new DefaultMutableTreeNode("Is Shortcut/Alias/Link: " + Boolean.toString(curAdapter.isAlias())));

      infoTreeModel.setRoot(rootNode);
    }

    // Runs after the tree is rebuilt so the tree and the preview always describe the same adapter.
    displayThumbnail();
  }

  private void displayThumbnail()
  { boolean displayGraphicPreview;

    graphicsPreview.setFileAdapter(curAdapter);
    
    // The flag is read straight after setFileAdapter, which sets it for the new adapter, so this
    // order must be kept.
    displayGraphicPreview = graphicsPreview.containsValidImage;

    if (displayGraphicPreview)
    { if (infoTabs.indexOfComponent(graphicsPreview) == -1)
        infoTabs.add("Preview", graphicsPreview);

      infoTabs.setSelectedComponent(graphicsPreview);
    } // if
    else
    { if (infoTabs.indexOfComponent(graphicsPreview) != -1)
        infoTabs.remove(graphicsPreview);
    }
  }
  
  /**
   * Holds at most one loaded image; containsValidImage is read directly by the outer pane.
   */
  protected static class ThumbnailPanel extends JPanel
  { private AbstractFileAdapter curAdapter;
    protected boolean containsValidImage;
    private ImageIcon curImage;
    private final FileInfoPane infoPane;
    
    protected ThumbnailPanel(FileInfoPane infoPane)
    { this.infoPane = infoPane;
      curAdapter = null;
      containsValidImage = false;
      curImage = null;
    }
    
    public void setFileAdapter(AbstractFileAdapter adapter)
    { curAdapter = adapter;

      // A null adapter, a directory or a missing file leaves no image to show.
      if (curAdapter == null || !curAdapter.isFile(false) || !curAdapter.exists(false))
      { containsValidImage = false;
        curImage = null;
      }
      else
      { containsValidImage = true;

        // ImageIcon waits for loading, so a bad URL can throw here and a non-image file ends with
        // a status other than COMPLETE below.
        try
        { curImage = new ImageIcon(curAdapter.getURL());}
        catch(Exception e)
        { containsValidImage = false;
          curImage = null;
        }
        
        if (curImage != null && curImage.getImageLoadStatus() != MediaTracker.COMPLETE)
        { containsValidImage = false;
          curImage = null;
        }

        // Repaints the visible area so the newly loaded image is drawn.
        repaint(getVisibleRect());
      }
    }
    
    public void paint(Graphics g)
    { super.paint(g);

      if (curImage != null)
      { Rectangle componentBounds = this.getBounds();
        Image originalImage = curImage.getImage();
        
        int thumbWidth;
        int thumbHeight;

        int  oiriginalImageWidth;
        int  oiriginalImageHeight;

        // Fit the image into a square as large as the smaller side of the panel
          thumbWidth = Math.min(componentBounds.width, componentBounds.height);
          thumbHeight = thumbWidth;

        oiriginalImageWidth = originalImage.getWidth(this);
        oiriginalImageHeight = originalImage.getHeight(this);

        // Image dimensions are -1 while not yet known, so nothing is drawn until they are.
        if (oiriginalImageWidth == -1 || oiriginalImageHeight == -1)
          return;

        // The longer side keeps the square's size and the shorter side is scaled by the aspect
        // ratio; for a 300x200 panel and a 400x100 image, the square is 200, the height becomes
        // 0.25 * 200 = 50, and the image is drawn at (50, 75).
        if (oiriginalImageWidth != oiriginalImageHeight)
        { if (oiriginalImageWidth > oiriginalImageHeight)
            thumbHeight = (int)(((double)oiriginalImageHeight / (double)oiriginalImageWidth) * (double)thumbWidth);
          else
            thumbWidth = (int)(((double)oiriginalImageWidth / (double)oiriginalImageHeight) * (double)thumbHeight);
        }
        g.drawImage(originalImage, (componentBounds.width - thumbWidth) / 2, (componentBounds.height - thumbHeight) / 2, thumbWidth, thumbHeight, this);
      }
    }
  }
}
