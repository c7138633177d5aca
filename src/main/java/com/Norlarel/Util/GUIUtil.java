/*
 * Static helpers for building Swing forms: they place components and labels into a GridBagLayout
 * container at a given cell with 2-pixel insets, optionally inside a scroll pane, and supply
 * ready-made GridBagConstraints for the common fill modes. Other helpers center a window on its
 * owner or the screen, shrink a component to the usable screen area, and format a Color as an HTML
 * hex string. The overloads that take a GridBagConstraints write gridx, gridy and insets into the
 * caller's object, so a caller reusing one object must reset any other fields it changed. The
 * class keeps no state between calls.
 */
package com.Norlarel.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class GUIUtil {

	/**
	 * Uses a fresh GridBagConstraints, so fill is NONE and both weights are 0: the component keeps
	 * its preferred size and takes no extra space when the container grows.
	 */
	public static void addToGridBag(JComponent parentComponent, JComponent component, int x, int y)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx=x;
		constraints.gridy=y;
		constraints.insets=new Insets(2,2,2,2);

		parentComponent.add(component, constraints);
	}

	/**
	 * Same as the full overload but starts from default constraints, so only the alignment differs
	 * from a plain label.
	 */
	public static JLabel addLabelToGridBag(JComponent parentComponent, String label, int x, int y, int horizontalAlignment)
	{
		return addLabelToGridBag(parentComponent, label, x, y, new GridBagConstraints(), horizontalAlignment);
	}

	public static JLabel addLabelToGridBag(JComponent parentComponent, String label, int x, int y)
	{
		return addLabelToGridBag(parentComponent, label, x, y, new GridBagConstraints(), SwingConstants.LEFT);
	}

	public static JLabel addLabelToGridBag(JComponent parentComponent, String label, int x, int y, GridBagConstraints constraints)
	{
		return addLabelToGridBag(parentComponent, label, x, y, constraints, SwingConstants.LEFT);
	}

	/**
	 * Labels are made non-focusable so keyboard traversal moves straight between the input fields.
	 */
	public static JLabel addLabelToGridBag(JComponent parentComponent, String label, int x, int y, GridBagConstraints constraints, int horizontalAlignment)
	{
		constraints.insets=new Insets(2,2,2,2);
		JLabel labelComponent = new JLabel(label);
		labelComponent.setFocusable(false);
		labelComponent.setHorizontalAlignment(horizontalAlignment);

		addToGridBag(parentComponent, labelComponent, x, y, constraints);

		return labelComponent;
	}

	/**
	 * Only position and insets are overwritten, so fill, weights and gridwidth come from the
	 * caller. GridBagLayout keeps its own copy of the constraints, so changing this object
	 * afterwards affects only components added later.
	 */
	public static void addToGridBag(JComponent parentComponent, JComponent component, int x, int y, GridBagConstraints constraints)
	{
		constraints.gridx=x;
		constraints.gridy=y;
		constraints.insets=new Insets(2,2,2,2);

		parentComponent.add(component, constraints);
	}

	public static JScrollPane addToGridBagInScrollPane(JComponent parentComponent, JComponent component, int x, int y)
	{
		// Both scroll bars are always shown, even when the content fits.
		JScrollPane scroller = new JScrollPane(component, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
		addToGridBag(parentComponent, scroller, x, y);

		return scroller;
	}

	public static JScrollPane addToGridBagInScrollPane(JComponent parentComponent, JComponent component, int x, int y, GridBagConstraints constraints)
	{
		JScrollPane scroller = new JScrollPane(component, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
		addToGridBag(parentComponent, scroller, x, y, constraints);

		return scroller;
	}

	/**
	 * Installs a new selection model rather than changing the existing one, so the user can select
	 * at most one row.
	 */
	public static void setListToSingleSelect(JList list)
	{
		DefaultListSelectionModel m = new DefaultListSelectionModel();
		m.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		list.setSelectionModel(m);
	}

	/**
	 * Produces a read-only, word-wrapping text area that looks like a label, with the control
	 * background colour and the default label font. Rows and columns set its preferred size.
	 */
	public static JTextArea createMultiLineLabel(String labelText, int numRows, int numCols)
	{
		JTextArea multiLineLabel = new JTextArea(labelText);
		multiLineLabel.setEditable(false);
		multiLineLabel.setLineWrap(true);
		multiLineLabel.setWrapStyleWord(true);
		multiLineLabel.setBackground(SystemColor.control);
		// Use the same font as a regular label.
		multiLineLabel.setFont(new JLabel().getFont());
		multiLineLabel.setRows(numRows);
		multiLineLabel.setColumns(numCols);

		return multiLineLabel;
	}

	/**
	 * This method is used for centering any dialog on another dialog or on the screen.
	 * @param owner Component which is used for center the child component if it's visible.
	 * @param child Component which will get centered and changed.
	 */
	public static void center(Component owner, Component child) {
		int xPosition;
		int yPosition;

		// Only the child's width and height are used, so it should already be sized, for example
		// packed. A child of size 0x0 would have its corner placed at the center point.
		Rectangle childDimension = child.getBounds();

		if (owner != null && owner.isVisible()) {
			Rectangle ownerDimension = owner.getBounds();
			// Example: an owner at (100,50) sized 800x600 and a child of 400x300 give x = 200 +
			// 100 = 300 and y = 150 + 50 = 200.
			xPosition = ((ownerDimension.width - childDimension.width) / 2) + ownerDimension.x;
			yPosition = ((ownerDimension.height - childDimension.height) / 2) + ownerDimension.y;
		} else {
			// Falls back to the screen when there is no owner or the owner is hidden.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			xPosition = (screenSize.width - childDimension.width) / 2;
			yPosition = (screenSize.height - childDimension.height) / 2;
		}

	    // Keep the component from going off the top or left of the screen
	    if (xPosition < 0)
	    	xPosition = 0;
	    // Only the top and left edges are clamped. A child larger than the owner would otherwise
	    // get a negative position, but the right and bottom edges are not checked.
	    if (yPosition < 0)
	    	yPosition = 0;

        child.setLocation(xPosition, yPosition);
	}

	/**
	 * This method returns a color as a hex value.
	 * @param color Color to convert to a hex value.
	 * @return Hex value for the specified color.
	 */
	public static String getColorAsHTML(Color color)
	{
		// Components range from 0 to 255, so the hex string is one or two digits. The prefix pads
		// it to two, for example 10 becomes "a" and then "0a". Color(10,255,0) gives "#0aff00",
		// with lowercase letters.
		String redHex = Integer.toHexString(color.getRed());
		redHex = "00".substring(0, 2 - redHex.length()) + redHex;

		String greenHex = Integer.toHexString(color.getGreen());
		greenHex = "00".substring(0, 2 - greenHex.length()) + greenHex;

		String blueHex = Integer.toHexString(color.getBlue());
		blueHex = "00".substring(0, 2 - blueHex.length()) + blueHex;

		return "#" + redHex + greenHex + blueHex;
	}

	/**
	 * This method makes sure a component fits on the screen.  This can be used to
	 * ensure dialogs don't go too big.
	 * @param component Component to shrink
	 */
	public static void constrainComponentToScreen(Component component)
	{
		Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = defaultToolkit.getScreenSize();

		// Subtracts the screen insets, such as a taskbar, for the screen the component is on. For
		// example, a 1920x1080 screen with a 40-pixel bottom inset leaves 1920x1040.
		Insets screenInsets = defaultToolkit.getScreenInsets(component.getGraphicsConfiguration());

		screenSize.setSize(screenSize.getWidth() - screenInsets.left - screenInsets.right, screenSize.getHeight() - screenInsets.top - screenInsets.bottom);

		Dimension componentSize = component.getSize();
		// Each dimension is only ever reduced, never enlarged. The location is not changed, and
		// validate then lays out the children again at the new size.
		if (componentSize.getHeight() > screenSize.getHeight()) // Too big!
			componentSize.setSize(componentSize.getWidth(), screenSize.getHeight());
		if (componentSize.getWidth() > screenSize.getWidth()) // Too big!
			componentSize.setSize(screenSize.getWidth(), componentSize.getHeight());

		component.setSize(componentSize);
		component.validate();
	}

	/**
	 * Horizontal fill spanning one column with all extra width weight.
	 */
	public static GridBagConstraints getResizeHorizontalConstraints()
	{
		return getResizeHorizontalConstraints(1, 1.0);
	}

	public static GridBagConstraints getResizeHorizontalConstraints(int gridwidth)
	{
		return getResizeHorizontalConstraints(gridwidth, 1.0);
	}

	public static GridBagConstraints getResizeHorizontalConstraints(int gridwidth, double weightx)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = gridwidth;
        constraints.weightx = weightx;

        return constraints;
	}

	/**
	 * Vertical fill with weighty 1.0. The gridwidth stays at the default of one cell.
	 */
	public static GridBagConstraints getResizeVerticalConstraints()
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.weighty = 1.0;

        return constraints;
	}

	public static GridBagConstraints getResizeBothConstraints()
	{
		// REMAINDER for both spans makes the component the last one in its row and in its column,
		// filling the rest of the grid.
		return getResizeBothConstraints(GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER);
	}

	public static GridBagConstraints getResizeBothConstraints(int gridwidth, int gridheight)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = gridwidth;
		constraints.gridheight = gridheight;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;

        return constraints;
	}

	public static GridBagConstraints getResizeBothConstraints(int gridwidth, int gridheight, double weightx, double weighty)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = gridwidth;
		constraints.gridheight = gridheight;
		constraints.weightx = weightx;
		constraints.weighty = weighty;

        return constraints;
	}

	/**
	 * NONE keeps the component at its preferred size. Its weights stay at 0.
	 */
	public static GridBagConstraints getResizeNoneConstraints()
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.NONE;

        return constraints;
	}

	public static GridBagConstraints getResizeNoneConstraints(int gridwidth)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = gridwidth;

        return constraints;
	}
}
