/*
 * A Swing panel that edits an AdvancedFileAdapterFilter: name matching, file size, file time
 * (edition 1 and up) and file attributes. The constructor stacks one sub-panel per group, and each
 * sub-panel builder reads its starting values from the filter. setFilter then copies the filter
 * into the controls, with the loading flag set so those changes are not forwarded. Every control
 * reports to one shared ChangeMadeListener, which passes the change on to the single
 * ActionListener given to addActionListener. updateValues copies the controls back into a filter,
 * converting sizes from the chosen unit to bytes, and validateControls checks a regular expression
 * before that is done.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AdvancedFileAdapterFilter;
import com.Norlarel.Util.EnumeratedValue;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.SystemUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>AdvancedFileFilterOptionsFrame displays a panel that includes options
 * for filtering files and/or folders by name, size, time and attributes.</p>
 */

public class AdvancedFileFilterOptionsFrame extends JPanel
{
	///////////////////////
	//Implementation
	///////////////////////
	//Controls
	public JCheckBox ignoreSystemFiles;
	public JCheckBox ignoreHiddenFiles;
	/**
	 * Exists only for edition 1 or above on Windows or Macintosh and is null otherwise, so every
	 * access sits behind the same platform and edition checks used to create it.
	 */
	public JCheckBox ignoreAliases;
	public JComboBox filterType;
	public JTextField filterText;
	public JComboBox filterScope;
	public JComboBox filterNameOnly;
	/**
	 * Null for edition 0; setFilter, updateValues and validateControls only touch it when edition
	 * >= 1.
	 */
	public JCheckBox filterWithRegularExpressions;
	
	/**
	 * Visible only while the matching type combo has the "Between" item (value 3) selected.
	 */
	private JLabel sizeAndLabel;
	private JLabel timeAndLabel;
	
	//Controls
	public JComboBox filterSizeType;
	/**
	 * Holds the size in the unit chosen in filterSizeUnits, not in bytes; updateValues multiplies
	 * it back to bytes.
	 */
	public JFormattedTextField filterSize1;
	public JFormattedTextField filterSize2;
	public JComboBox filterSizeUnits;
	
	/**
	 * These three time controls are created only for edition 1 or above, so they stay null for
	 * edition 0.
	 */
	public JComboBox filterTimeType;
	public JFormattedTextField filterTime1;
	public JFormattedTextField filterTime2;
	
	/**
	 * The filter most recently given to setFilter; the no-argument updateValues writes into it,
	 * and unload sets it to null.
	 */
	private AdvancedFileAdapterFilter filter;
	
	/**
	 * True while setFilter is pushing values into the controls, so that ChangeMadeListener ignores
	 * the events those programmatic changes raise.
	 */
	boolean loading = false;
	
	/**
	 * Only one external listener is kept; addActionListener replaces it rather than adding
	 * another.
	 */
	ActionListener filterChangeListener;
	/**
	 * Created at field initialisation so it already exists when the constructor's panel builders
	 * attach it to each control.
	 */
	private ChangeMadeListener changeListener = new ChangeMadeListener();
	
	private int edition;
	
	private static final boolean debugChangingFilter = true;
	
	//////////////////////////////
	//Methods
	/////////////////////////
	public AdvancedFileFilterOptionsFrame(AdvancedFileAdapterFilter filter)
	{
		// Defaults to edition 2, which builds every optional control.
		this(filter, 2);
	}
	
	/**
	 * Create this File Filter frame with one of several sets of options. Possible editions are:
	 * <ul>
	 * <li>0 -Basic
	 * <li>1 -Advanced
	 * <li>2 -Advanced +
	 * </ul>
	 * <p>Editions of 1 or above add time filtering, regular expressions and alias filtering.
	 * @param filter The filter to edit
	 * @param edition The edition of the software (0-Basic, 1-Advanced, 2-Advanced +)
	 */
	public AdvancedFileFilterOptionsFrame(AdvancedFileAdapterFilter filter, int edition)
	{
		// Paired with objectDeallocated in finalize, so the monitor can count live instances of
		// this class.
		ObjectAllocationMonitor.objectAllocated(this.getClass());
		// Must be assigned before the panel builders below run, because they read their initial
		// control values from this field.
		this.filter = filter;
		this.edition = edition;
		
		//setup the frame
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Filter Options"));
		setLayout(new GridBagLayout());
		GridBagConstraints fillconstraints = new GridBagConstraints();
		fillconstraints.fill = GridBagConstraints.HORIZONTAL;
		fillconstraints.weightx = 1;
		
		int curRow = 0;

		// Each sub-panel takes its own row and stretches across the width; the time panel row is
		// skipped for edition 0, so the attribute panel lands in row 2 or row 3.
		GUIUtil.addToGridBag(this, getNameFilterPanel(), 0, curRow++, fillconstraints);
		GUIUtil.addToGridBag(this, getSizeFilterPanel(), 0, curRow++, fillconstraints);
		if(edition >= 1)
		{
			GUIUtil.addToGridBag(this, getTimeFilterPanel(), 0, curRow++, fillconstraints);
		}
		GUIUtil.addToGridBag(this, getAttributeFilterPanel(), 0, curRow++, fillconstraints);
		// The builders do not load size or time values, so this call fills them. Setting each type
		// combo's index also fires its action listeners, which show or hide the matching fields.
		setFilter(filter);
	}

	public void finalize() throws Throwable {
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(this.getClass());
	}
	
	/**
	 * Controls keep their reference to the ChangeMadeListener instance, but with
	 * filterChangeListener now null it forwards nothing.
	 */
	public void unload()
	{
		filter = null;
		filterChangeListener = null;
		changeListener = null;
	}
	
	/**
	 * Replaces any listener registered earlier.
	 */
	public void addActionListener(ActionListener changeListener)
	{
		filterChangeListener = changeListener;
	}
	
	//////////////////////////////
	//Listen for changes in any control that affects the filter
	////////////////////////////
	private class ChangeMadeListener implements ActionListener, DocumentListener
	{
		/**
		 * Each forward passes null instead of the event, so the registered listener can only learn
		 * that something changed, not what changed; nothing is forwarded while loading is true.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			if(filterChangeListener != null && loading == false)
			{
				filterChangeListener.actionPerformed(null);
			}
		}

		public void changedUpdate(DocumentEvent e)
		{
			if(filterChangeListener != null && loading == false)
			{
				filterChangeListener.actionPerformed(null);
			}
		}

		/**
		 * Fires on every insertion into a text field's document, so typing sends one notification
		 * per keystroke.
		 */
		public void insertUpdate(DocumentEvent e)
		{
			if(filterChangeListener != null && loading == false)
			{
				filterChangeListener.actionPerformed(null);
			}
		}

		/**
		 * setText on a non-empty field fires a removal and then an insertion; both are suppressed
		 * when this happens inside setFilter.
		 */
		public void removeUpdate(DocumentEvent e)
		{
			if(filterChangeListener != null && loading == false)
			{
				filterChangeListener.actionPerformed(null);
			}
		}
	}
	
	/////////////////////////
	//Get a simple panel for setting or displaying file names
	////////////////////////
	private JPanel getNameFilterPanel()
	{
		// One constraints object is reused for every cell; curCol advances by its gridwidth so
		// each control lands after the previous one.
		GridBagConstraints fillconstraints = new GridBagConstraints();
		fillconstraints.fill = GridBagConstraints.BOTH;
		fillconstraints.anchor = GridBagConstraints.EAST;
		fillconstraints.gridwidth = 1;
		fillconstraints.weightx = 0;
		
		int curCol = 0;
		int curRow = 0;

		JPanel nameFilters = new JPanel(new GridBagLayout());
		nameFilters.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Name Filtering"));
		
		GUIUtil.addLabelToGridBag(nameFilters, "Filter:  ", curCol, curRow);
		curCol+= fillconstraints.gridwidth;

		// Item order matches the filter's integer scope, because the scope is stored and read as
		// the combo's selected index.
		String[] filterScopeContents = {"Files", "Files and Folders", "Folders"};
		filterScope = new JComboBox(filterScopeContents);
		filterScope.setSelectedIndex(filter.getFilterScope());
		// The filter type combo below gets its listener before its index is set; during
		// construction filterChangeListener is still null, so the event that raises is not
		// forwarded.
		filterScope.addActionListener(changeListener);
		GUIUtil.addToGridBag(nameFilters, filterScope, curCol, curRow, fillconstraints);
		curCol += fillconstraints.gridwidth;
		
		// Index 0 means exclude and 1 means include; the index is stored directly as the filter
		// type.
		String[] filterContents = {"Exclude Matches", "Include Matches"};
		filterType = new JComboBox(filterContents);
		filterType.addActionListener(changeListener);
		filterType.setSelectedIndex(filter.getFilterType());
		GUIUtil.addToGridBag(nameFilters, filterType, curCol, curRow, fillconstraints);
		curCol += fillconstraints.gridwidth;
		
		//filter the full path or name only
		String[] filterNameOnlyContents = {"Filter Full Path", "Filter Name Only"};
		filterNameOnly = new JComboBox(filterNameOnlyContents);
		filterNameOnly.addActionListener(changeListener);
		// The boolean maps to index 1 when only the name is matched and to index 0 for the full
		// path.
		if(filter.getFilterNameOnly())
		{
			filterNameOnly.setSelectedIndex(1);
		}
		else
		{
			filterNameOnly.setSelectedIndex(0);
		}
		GUIUtil.addToGridBag(nameFilters, filterNameOnly, curCol, curRow, fillconstraints);
		curCol += fillconstraints.gridwidth;
		
		curRow++;
		curCol = 0;

		//add the stuff in row 2...the text filter box
		GUIUtil.addLabelToGridBag(nameFilters, "Named:  ", curCol, curRow);
		curCol += fillconstraints.gridwidth;
		
		// The text field spans two columns and takes any spare width in the row.
		fillconstraints.weightx = 1;
		fillconstraints.gridwidth = 2;
		filterText = new JTextField(filter.getFilterText());
		filterText.getDocument().addDocumentListener(changeListener);
		GUIUtil.addToGridBag(nameFilters, filterText, curCol, curRow, fillconstraints);
		curCol += fillconstraints.gridwidth;
		
		fillconstraints.gridwidth = 1;
		fillconstraints.weightx = 0;

		if(edition >= 1)
		{
			// The regular expression option is offered only from edition 1 upward.
			filterWithRegularExpressions = new JCheckBox("Use Regular Expressions", filter.getFilterWithRegularExpressions());
			filterWithRegularExpressions.addActionListener(changeListener);
			GUIUtil.addToGridBag(nameFilters, filterWithRegularExpressions, curCol, curRow, fillconstraints);
			curCol += fillconstraints.gridwidth;
		}
		
		curRow++;
		fillconstraints.gridwidth = 6;

		return nameFilters;
	}
	
	////////////////////////
	//Get a simple panel for setting or displaying attribute filters
	/////////////////////////
	private JPanel getAttributeFilterPanel()
	{
		// This panel uses the default JPanel layout, so the checkboxes sit side by side in the
		// order they are added.
		JPanel attributePanel = new JPanel();
		attributePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Attribute Filtering"));
		
		ignoreHiddenFiles = new JCheckBox("Ignore Hidden Files", filter.getIgnoreHiddenFiles());
		ignoreHiddenFiles.addActionListener(changeListener);
		attributePanel.add(ignoreHiddenFiles);
		
		// The system-file option appears only on Windows; on Windows the alias option is labelled
		// as shortcuts.
		if(SystemUtil.isWindowsPlatform())
		{
			ignoreSystemFiles = new JCheckBox("Ignore System Files", filter.getIgnoreSystemFiles());
			ignoreSystemFiles.addActionListener(changeListener);
			attributePanel.add(ignoreSystemFiles);
			
			if(edition >= 1)
			{
				ignoreAliases = new JCheckBox("Ignore Shortcuts", filter.getIgnoreAliases());
				ignoreAliases.addActionListener(changeListener);
				attributePanel.add(ignoreAliases);
			}
		}
		if(SystemUtil.isMacintoshPlatform() && edition >= 1)
		{
			ignoreAliases = new JCheckBox("Ignore Aliases", filter.getIgnoreAliases());
			ignoreAliases.addActionListener(changeListener);
			attributePanel.add(ignoreAliases);
		}
		return attributePanel;
	}
	
	private JPanel getSizeFilterPanel()
	{
		JPanel sizePanel = new JPanel(new GridBagLayout());
		sizePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "File Size Filtering"));

		int curRow = 0;
		int curCol = 0;

		GUIUtil.addLabelToGridBag(sizePanel, "Include files where the size is: ", curCol++, curRow);
		
		filterSizeType = new JComboBox();
		// Each item's value is the size test code passed to setSizeFilter; 0 means no size test
		// and 3 is the two-bound range.
		filterSizeType.addItem(new EnumeratedValue("Anything", 0));
		filterSizeType.addItem(new EnumeratedValue("Less than", 1));
		filterSizeType.addItem(new EnumeratedValue("Less than or equal to", 2));
		filterSizeType.addItem(new EnumeratedValue("Between", 3));
		filterSizeType.addItem(new EnumeratedValue("Greater than", 4));
		filterSizeType.addItem(new EnumeratedValue("Greater than or equal to", 5));
		filterSizeType.addActionListener(changeListener);
		GUIUtil.addToGridBag(sizePanel, filterSizeType, curCol++, curRow);
		
		// Enough decimals that a size shown in a larger unit reads back as the bytes stored.
		DecimalFormat sizeFormat = new DecimalFormat();
		sizeFormat.setMaximumFractionDigits(9);
		// Both size fields share this one format instance.
		filterSize1 = new JFormattedTextField(sizeFormat);
		filterSize1.getDocument().addDocumentListener(changeListener);
		filterSize1.setColumns(6);
		GUIUtil.addToGridBag(sizePanel, filterSize1, curCol++, curRow);

		sizeAndLabel = GUIUtil.addLabelToGridBag(sizePanel, "and", curCol++, curRow);
		sizePanel.add(sizeAndLabel);
		filterSize2 = new JFormattedTextField(sizeFormat);
		filterSize2.setColumns(6);
		filterSize2.getDocument().addDocumentListener(changeListener);
		GUIUtil.addToGridBag(sizePanel, filterSize2, curCol++, curRow);
		
		//unit values are the number of bytes per unit
		filterSizeUnits = new JComboBox();
		// Each value is 1024 times the one before it, so GB is 1024 × 1024 × 1024 = 1073741824
		// bytes.
		filterSizeUnits.addItem(new EnumeratedValue("bytes", 1));
		filterSizeUnits.addItem(new EnumeratedValue("KB", 1024));
		filterSizeUnits.addItem(new EnumeratedValue("MB", 1048576));
		filterSizeUnits.addItem(new EnumeratedValue("GB", 1073741824));
		filterSizeUnits.addActionListener(changeListener);
		GUIUtil.addToGridBag(sizePanel, filterSizeUnits, curCol++, curRow);
		
		//handle visibility of the fields based on which is chosen
		filterSizeType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				EnumeratedValue curValue = (EnumeratedValue) filterSizeType.getSelectedItem();
				// Value 0 hides every size input, including the units; any other value shows the
				// first field and units, and only value 3 also shows "and" and the second field.
				if(curValue.getValue() == 0)
				{
					filterSize1.setVisible(false);
					sizeAndLabel.setVisible(false);
					filterSize2.setVisible(false);
					filterSizeUnits.setVisible(false);
				}
				else
				{
					filterSize1.setVisible(true);
					filterSizeUnits.setVisible(true);
					if(curValue.getValue() == 3)
					{
						sizeAndLabel.setVisible(true);
						filterSize2.setVisible(true);
					}
					else
					{
						sizeAndLabel.setVisible(false);
						filterSize2.setVisible(false);
					}
				}
			}
		});
				
		return sizePanel;
	}
	
	private JPanel getTimeFilterPanel()
	{
		JPanel timePanel = new JPanel(new GridBagLayout());
		timePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "File Time Filtering"));

		int curRow = 0;
		int curCol = 0;

		GUIUtil.addLabelToGridBag(timePanel, "Include files where the time is: ", curCol++, curRow);
		
		filterTimeType = new JComboBox();
		filterTimeType.addItem(new EnumeratedValue("Anything", 0));
		filterTimeType.addItem(new EnumeratedValue("Earlier than", 1));
		filterTimeType.addItem(new EnumeratedValue("Earlier than or equal to", 2));
		filterTimeType.addItem(new EnumeratedValue("Between", 3));
		filterTimeType.addItem(new EnumeratedValue("Later than", 4));
		filterTimeType.addItem(new EnumeratedValue("Later than or equal to", 5));
		filterTimeType.addActionListener(changeListener);
		GUIUtil.addToGridBag(timePanel, filterTimeType, curCol++, curRow);
		
		// A SimpleDateFormat built with no pattern uses the default pattern for the current
		// locale, so typed dates must follow that pattern.
		filterTime1 = new JFormattedTextField(new SimpleDateFormat());
		filterTime1.getDocument().addDocumentListener(changeListener);
		filterTime1.setColumns(6);
		GUIUtil.addToGridBag(timePanel, filterTime1, curCol++, curRow);

		timeAndLabel = GUIUtil.addLabelToGridBag(timePanel, "and", curCol++, curRow);
		timePanel.add(timeAndLabel);
		filterTime2 = new JFormattedTextField(new SimpleDateFormat());
		filterTime2.setColumns(6);
		filterTime2.getDocument().addDocumentListener(changeListener);
		GUIUtil.addToGridBag(timePanel, filterTime2, curCol++, curRow);
		
		//handle visibility of the fields based on which is chosen
		filterTimeType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Same rule as the size panel, but there is no units combo to hide.
				EnumeratedValue curValue = (EnumeratedValue) filterTimeType.getSelectedItem();
				if(curValue.getValue() == 0)
				{
					filterTime1.setVisible(false);
					timeAndLabel.setVisible(false);
					filterTime2.setVisible(false);
				}
				else
				{
					filterTime1.setVisible(true);
					if(curValue.getValue() == 3)
					{
						timeAndLabel.setVisible(true);
						filterTime2.setVisible(true);
					}
					else
					{
						timeAndLabel.setVisible(false);
						filterTime2.setVisible(false);
					}
				}
			}
		});
				
		return timePanel;
	}
	
	public void setFilter(AdvancedFileAdapterFilter filter)
	{
		try
		{
			// Set before any control changes so none of the events raised below reach
			// filterChangeListener.
			loading = true;
			
			this.filter = filter;
			// These platform and edition checks match the ones used to create the controls, so
			// only controls that exist are touched.
			if(SystemUtil.isWindowsPlatform())
			{
				ignoreSystemFiles.setSelected(filter.getIgnoreSystemFiles());
				if(edition >= 1)
				{
					ignoreAliases.setSelected(filter.getIgnoreAliases());
				}
			}
			if(SystemUtil.isMacintoshPlatform() && edition >= 1)
			{
				ignoreAliases.setSelected(filter.getIgnoreAliases());
			}
			ignoreHiddenFiles.setSelected(filter.getIgnoreHiddenFiles());
			
			if(edition >= 1)
			{
				filterWithRegularExpressions.setSelected(filter.getFilterWithRegularExpressions());
			}

			filterType.setSelectedIndex(filter.getFilterType());
			
			filterScope.setSelectedIndex(filter.getFilterScope());
			
			if(filter.getFilterNameOnly())
			{
				filterNameOnly.setSelectedIndex(1);
			}
			else
			{
				filterNameOnly.setSelectedIndex(0);
			}
			
			filterText.setText(filter.getFilterText());
			
			//handle changing the size filter
			long filterSize = filter.getFilterSize1();
			// The unit chosen is the largest one not above size 1. For example, 3145728 bytes is
			// >= 1048576 but below 1073741824, so MB is selected, the factor is 1048576, and the
			// field shows 3.
			float conversionFactor = 1;
			if(filterSize >= 1073741824)
			{
				conversionFactor = ((float) 1073741824);
				filterSizeUnits.setSelectedIndex(3);
			}
			else if(filterSize >= 1048576)
			{
				conversionFactor = ((float) 1048576);
				filterSizeUnits.setSelectedIndex(2);
			}	
			else if(filterSize >= 1024)
			{
				conversionFactor = ((float) 1024);
				filterSizeUnits.setSelectedIndex(1);
			}
			else
			{
				filterSizeUnits.setSelectedIndex(0);
			}
			filterSize1.setValue(Float.valueOf(filterSize/conversionFactor));
			// Size 2 uses size 1's factor. For example, size 1 = 2048 selects KB, so a size 2 of
			// 10485760 bytes shows as 10240.
			filterSize2.setValue(Float.valueOf(filter.getFilterSize2()/conversionFactor));
			// Set after both values so the visibility listener runs with the filter's final size
			// type.
			filterSizeType.setSelectedIndex(filter.getSizeFilterType());

			if(edition >= 1)
			{
				filterTime1.setValue(filter.getFilterTime1());
				filterTime2.setValue(filter.getFilterTime2());
				filterTimeType.setSelectedIndex(filter.getTimeFilterType());
			}
		}
		catch(Exception e)
		{
			ErrorDialog.showException("AdvancedFileFilterOptionsFrame:setFilter", e);
		}
		// Reset after the try block, so an exception caught above does not leave change
		// notifications switched off.
		loading = false;
	}
	
	public AdvancedFileAdapterFilter getFilter()
	{
		return filter;
	}
	
	public void updateValues()
	{
		updateValues(filter);
	}
	
	/**
	 * Edition 0 forces the alias and regex settings off, so the filter never keeps a value the
	 * panel cannot show. On platforms other than Windows or Macintosh, the system-file and alias
	 * settings are left as they were.
	 */
	public void updateValues(AdvancedFileAdapterFilter filterToUpdate)
	{
		try
		{
			if(SystemUtil.isWindowsPlatform())
			{
				filterToUpdate.setIgnoreSystemFiles(ignoreSystemFiles.isSelected());
				if(edition >= 1)
				{
					filterToUpdate.setIgnoreAliases(ignoreAliases.isSelected());
				}
				else
				{
					filterToUpdate.setIgnoreAliases(false);
				}
			}
			else if(SystemUtil.isMacintoshPlatform())
			{
				if(edition >= 1)
				{
					filterToUpdate.setIgnoreAliases(ignoreAliases.isSelected());
				}
				else
				{
					filterToUpdate.setIgnoreAliases(false);
				}
			}
			
			filterToUpdate.setIgnoreHiddenFiles(ignoreHiddenFiles.isSelected());
			
			if(edition >= 1)
			{
				filterToUpdate.setFilterWithRegularExpressions(filterWithRegularExpressions.isSelected());
			}
			else
			{
				filterToUpdate.setFilterWithRegularExpressions(false);
			}

			filterToUpdate.setFilterType(filterType.getSelectedIndex());
			
			filterToUpdate.setFilterScope(filterScope.getSelectedIndex());
			
			//filtering on the full path or name only
			filterToUpdate.setFilterNameOnly(filterNameOnly.getSelectedIndex() == 1);
			
			filterToUpdate.setFilterText(filterText.getText());
			
			//handle changing the size filter
			EnumeratedValue curSizeFilterType = (EnumeratedValue) filterSizeType.getSelectedItem();
			// commitEdit parses the typed text into the field's value and throws ParseException if
			// it cannot. The catch below then reports it, and the size and time settings are not
			// written, though settings written above stay applied.
			filterSize1.commitEdit();
			Number  curValue1 = (Number) filterSize1.getValue();
			filterSize2.commitEdit();
			Number curValue2 = (Number) filterSize2.getValue();
			
			EnumeratedValue curSizeUnits = (EnumeratedValue) filterSizeUnits.getSelectedItem();
			// The selected unit's value is its number of bytes per unit.
			long conversionFactor = curSizeUnits.getValue();
			
			// Each value is multiplied by bytes per unit and cut to a whole number of bytes; 1.5
			// in MB becomes 1.5 × 1048576 = 1572864.
			filterToUpdate.setSizeFilter(curSizeFilterType.getValue(), (long) (curValue1.floatValue() * conversionFactor), (long) (curValue2.floatValue() * conversionFactor));

			if(edition >= 1)
			{
				EnumeratedValue curTimeFilterType = (EnumeratedValue) filterTimeType.getSelectedItem();
				filterTime1.commitEdit();
				Date curDate1 = (Date) filterTime1.getValue();
				filterTime2.commitEdit();
				Date curDate2 = (Date) filterTime2.getValue();
				
				// The time filter is written only for editions that built the time controls.
				filterToUpdate.setTimeFilter(curTimeFilterType.getValue(), curDate1, curDate2);
			}
		}
		catch(Exception e)
		{
			ErrorDialog.showException("AdvancedFileFilterOptionsFrame:updateValues", e);
		}
	}
	
	/**
	 * Returns false and appends a message to errors when the regular expression is invalid.
	 * Returns true when regular expressions are off or the edition is 0.
	 */
	public boolean validateControls(StringBuffer errors)
	{
		try
		{
			if(edition >= 1)
			{
				//check that the filter is correct regex if used
				if(filterWithRegularExpressions.isSelected())
				{
	                try
	                {
	                    // Compiled only to test its syntax; the resulting Pattern is discarded.
	                    Pattern.compile(filterText.getText());
	                    return true;
	                }
	                catch(PatternSyntaxException pse)
	                {
	                    errors.append("Regular Expression for Filtering is invalid." + StringUtils.lineSeparator
	                        + pse + StringUtils.lineSeparator);
	                }
					return false;
				}
			}
			return true;
		}
		catch(Exception e)
		{
			// Any other exception is reported through errors, and the check fails.
			errors.append("Unexpected error in AdvancedFileFilterOptionsFrame:validate: " + e + StringUtils.lineSeparator);
			return false;
		}
	}
}
