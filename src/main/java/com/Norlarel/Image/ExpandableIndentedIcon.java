package com.Norlarel.Image;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 *	Simple class for displaying an icon with a given indentation value.
 */
public class ExpandableIndentedIcon implements Icon {

	/**
	 * Slot width for both the expand symbol and the image is the base icon's width, so a base icon
	 * of width 0 collapses the whole layout.
	 */
	private Icon baseImage;
	private int indent = 0;
	private boolean isExpandable;
	private boolean isExpanded;
	
	/**
	 * Inset of the expand symbol from the edges of its slot, in pixels; the static block lowers it
	 * to 3 for the triangle style.
	 */
	private static int iconInset = 4;
	private static boolean isMacintoshSystem = false;

	static {
		// The mrj.version system property selects the triangle style and the smaller inset;
		// without it a boxed plus/minus sign is drawn.
		if (System.getProperty("mrj.version") != null) {
			isMacintoshSystem = true;
			iconInset = 3;
		}
	}

	public ExpandableIndentedIcon(Icon base, int indentLevel, boolean isExpandable, boolean isExpanded) {
		baseImage = base;
		indent = indentLevel;
		this.isExpandable = isExpandable;
		this.isExpanded = isExpanded;
		// Reports construction to ObjectAllocationMonitor; finalize reports the matching
		// deallocation.
		ObjectAllocationMonitor.objectAllocated(getClass());
	}

	public void finalize() {
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	/**
	 *	Paints the base icon with the indent and then paints the expanded/collapsed sign
	 *	of the icon as needed.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		
		int baseWidth = baseImage.getIconWidth();
		
		// Slots 0..indent-1 are blank, slot indent holds the expand symbol, and the base image
		// sits in slot indent+1.
		baseImage.paintIcon(c, g, x + (baseWidth * (indent + 1)), y);
		
		if (isExpandable) {
			Color curColor = g.getColor();
			
			int iconHeight = getIconHeight();
			// Horizontal middle of the symbol slot, e.g. baseWidth 16 and indent 2 give 40.
			int symbolCenter = (int) (baseWidth * (indent + .5f));
			int symbolLeft = baseWidth * indent;

			g.setColor(Color.DARK_GRAY);
			g.translate(x, y);
			
			if (isMacintoshSystem) {
				if (isExpanded) {
					// Expanded: a downward-pointing triangle inside the symbol slot.
					g.fillPolygon(new int[]{symbolLeft + iconInset, symbolLeft + baseWidth - iconInset, symbolCenter}, new int[]{iconInset, iconInset, iconHeight - (iconInset * 2)}, 3);
				} else {
					int symbolCenterY = iconHeight / 2;
					// Collapsed: a right-pointing triangle whose tip sits at mid height.
					g.fillPolygon(new int[]{symbolLeft + iconInset, symbolLeft + baseWidth - (iconInset * 2), symbolLeft + iconInset}, new int[]{iconInset - 1, symbolCenterY - 1, iconHeight - iconInset - 1 }, 3);
				}
			} else {
				// Square box inset by iconInset on every side of the symbol slot.
				g.drawRect((baseWidth * indent) + iconInset, iconInset, baseWidth - (iconInset * 2), iconHeight - (iconInset * 2));
	
				int symbolInset = iconInset + 2;			
				// Expanded shows only the horizontal bar (minus); collapsed adds the vertical bar
				// (plus).
				if (isExpanded) {
					g.drawLine((baseWidth * indent) + symbolInset, iconHeight / 2, baseWidth * (indent + 1) - symbolInset, iconHeight / 2);
				} else {
					g.drawLine((baseWidth * indent) + symbolInset, iconHeight / 2, baseWidth * (indent + 1) - symbolInset, iconHeight / 2);
					g.drawLine(symbolCenter, symbolInset, symbolCenter, iconHeight - symbolInset);
				}
			}
			
			g.translate(-x, -y);
			// Restores the caller's colour so later painting with this Graphics is unaffected.
			g.setColor(curColor);
		}

	}

	/**
	 * Returns the icon's width.
	 * @return an int specifying the fixed width of the icon.
	 */
	public int getIconWidth() {
		// One extra slot for the expand symbol, e.g. width 16 and indent 2 give 64.
		return baseImage.getIconWidth() * (indent + 2);
	}

	/**
	 * Returns the icon's height.
	 * @return an int specifying the fixed height of the icon.
	 */
	public int getIconHeight() {
		return baseImage.getIconHeight();
	}
}
