package com.Norlarel.Image;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 *	Simple class for displaying an icon with a given indentation value.
 */
public class IndentedIcon implements Icon {
	
	private Icon baseImage;
	private int indent = 0;

	public IndentedIcon(Icon base, int indentLevel) {
		baseImage = base;
		indent = indentLevel;
		ObjectAllocationMonitor.objectAllocated(getClass());
	}

	public void finalize() {
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The image is drawn in the last slot, after indent blank slots of its own width.
		baseImage.paintIcon(c, g, x + baseImage.getIconWidth() * indent, y);
	}

	/**
	 * Returns the icon's width.
	 * @return an int specifying the fixed width of the icon.
	 */
	public int getIconWidth() {
		// e.g. base width 16 and indent 3 give 64 with the image at x + 48; indent 0 is just the
		// base icon.
		return baseImage.getIconWidth() * (indent + 1);
	}

	/**
	 * Returns the icon's height.
	 * @return an int specifying the fixed height of the icon.
	 */
	public int getIconHeight() {
		return baseImage.getIconHeight();
	}
}
