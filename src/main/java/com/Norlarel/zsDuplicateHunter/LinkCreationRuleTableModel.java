/*
 * Keeps a Swing table in step with the link creation rules held by the LinkCreationRuleOptions
 * singleton. loadRules copies each rule into a five-column row, and saveRules clears the options
 * and rebuilds them from the rows. Column 4 stores an Integer index into conflicts: getValueAt
 * shows the label for that index, and setValueAt turns a label back into its index. The two path
 * columns cannot be edited in the table, so a path only enters through addRow, either from given
 * values or from two folder pickers. The constructor loads the rules at once, so a new model
 * already shows the saved rules.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.CommonDialogs.FileAdapterSelector;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.zsLogger;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

public class LinkCreationRuleTableModel extends DefaultTableModel
{
	/**
	 * The array position is the value kept in column 4 and in each rule, so "Link To Destination"
	 * is stored as 3. Reordering these labels changes what every saved number means.
	 */
	public final static String[] conflicts = {"Use Latest Version", "Cancel Deletion", "Replace Destination File",
							"Link To Destination", "Add Version Number To File", "Prompt"};
	private String[] names = {"Source Directory", "Include Sub Folders", "Destination Directory", "Preserve Directory Structure", "Conflicting File Action"};
	/**
	 * Gives one class per column, in the same order as names. Each Class is looked up once through
	 * classForName and then cached in the static fields below. The first instance built fills
	 * those fields, and later instances reuse them.
	 */
	private Class[] classes = {stringClass == null ? (stringClass = classForName("java.lang.String"))
													: stringClass,
								booleanClass == null ? (booleanClass = classForName("java.lang.Boolean"))
														: booleanClass,
								stringClass == null ? (stringClass = classForName("java.lang.String"))
													: stringClass,
								booleanClass == null ? (booleanClass = classForName("java.lang.Boolean"))
														: booleanClass,
								integerClass == null ? (integerClass = classForName("java.lang.Integer"))
														: integerClass};

	private ArrayList linkCreationRules = new ArrayList();

	public LinkCreationRuleTableModel()
	{
		super();
		// Counts this instance as allocated; finalize counts it as released.
		ObjectAllocationMonitor.objectAllocated(getClass());
		this.loadRules();
	}

	public void finalize() throws Throwable {
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	public void loadRules()
	{
		// Clears the existing rows first, so calling loadRules again replaces the rows instead of
		// adding a second copy.
		setRowCount(0);
		LinkCreationRuleOptions options = LinkCreationRuleOptions.getInstance();
		int rulesLength = options.getLinkCreationRulesCount();
		for(int i = 0; i < rulesLength; i++)
		{
			LinkCreationRule rule = options.getLinkCreationRule(i);
			addRow(new Object[] {rule.getSourceDirectory().getFullPath(),
								new Boolean(rule.isIncludeSubFolders()),
								rule.getDestinationDirectory().getFullPath(),
								new Boolean(rule.isPreserveDirectoryStructure()),
								new Integer(rule.getConflictingFileAction())});
		}
		fireTableDataChanged();
	}

	/**
	 * Finds the position of a label in conflicts by linear search, so "Prompt" gives 5. Text that
	 * matches no label gives -1.
	 */
	private int getConflictingFileAction(String action)
	{
		for(int j = 0; j < conflicts.length; j++)
		{
			if(action.equals(LinkCreationRuleTableModel.conflicts[j]))
			{
				return j;
			}
		}
		return -1;
	}

	public void saveRules()
	{
		LinkCreationRuleOptions options = LinkCreationRuleOptions.getInstance();

		int rowCount = this.getRowCount();

		// Clears the stored rules before rebuilding them, so a row that is skipped below is
		// dropped from the options.
		options.clearLinkCreationRules();
		for(int i = 0; i < rowCount; i++)
		{
			String source = (String)this.getValueAt(i, 0);
			Boolean includeSubFolders = (Boolean)this.getValueAt(i, 1);
			String destination = (String)this.getValueAt(i, 2);
			Boolean preserveDirectoryStructure = (Boolean)this.getValueAt(i, 3);
			// Column 4 is read as the stored index, since getValueAt shows it as a label.
			int conflictingFileAction = ((Integer)super.getValueAt(i, 4)).intValue();

			// A row is saved only when both paths have text after trimming. A source of "   "
			// trims to length 0, so that row is left out.
			if((source != null) && (source.trim().length() > 0) && (destination != null) &&
										(destination.trim().length() > 0))
			{
				options.addLinkCreationRule(new LinkCreationRule(AbstractFileAdapterManager.getFileAdapter(source),
																includeSubFolders, AbstractFileAdapterManager.getFileAdapter(destination),
																preserveDirectoryStructure, conflictingFileAction));
			}
		}
	}

	public String getColumnName(int column)
	{
		return this.names[column];
	}

	public Class getColumnClass(int column)
	{
		return this.classes[column];
	}

	public boolean isCellEditable(int row, int column)
	{
			// Columns 0 and 2 hold paths, which only addRow sets. The Boolean columns and the
			// conflict column can be edited in place.
			if((column == 0) || (column == 2))
			{
				return false;
			}

			return true;
	}

	public int getColumnCount()
	{
		return this.names.length;
	}

	public Object getValueAt(int row, int column)
	{
		Object value = null;
		try
		{
			// Only column 4 gets special handling. Column 1 and every other column fall through to
			// the stored value.
			switch(column)
			{
				case 1:
					break;
				case 4:
					return conflicts[((Integer)super.getValueAt(row, column)).intValue()];
				default:
					break;
			}
			value = super.getValueAt(row, column);
		}
		catch (Exception e)
		{
			// Any failure here, such as a bad cast or an index outside conflicts, is logged, and
			// the cell reads as null.
			zsLogger.writeError("Error getting value row=" + row + " column = " + column, e);
			return null;
		}
		return value;
	}

	public void setValueAt(Object value, int row, int column)
	{
		switch(column)
		{
			case 4:
				// The editor hands back a label; it is stored as its index, so "Cancel Deletion"
				// becomes 1.
				super.setValueAt(new Integer(this.getConflictingFileAction(((String)value))), row, column);
				break;
			default:
				super.setValueAt(value, row, column);
				break;
		}

		// Tells listeners about the change after the value is stored.
		super.fireTableCellUpdated(row, column);
	}

	public void addRow(String sourceDirectory, boolean includeSubFolders, String destinationDirectory, boolean preserveDirectoryStructure, String conflictingFileAction)
	{
		// The conflict action arrives as a label and is stored as its index. A label that matches
		// nothing is stored as -1.
		super.addRow(new Object[] {sourceDirectory, Boolean.valueOf(includeSubFolders), destinationDirectory, Boolean.valueOf(preserveDirectoryStructure), new Integer(this.getConflictingFileAction(conflictingFileAction))});
	}

	public void addRow()
	{
		// Asks for the source folder first, then the destination folder. Cancelling either picker
		// returns early, so no row is added.
		FileAdapterSelector fileSelector = new FileAdapterSelector("Source Folder", false, "norlarel/zsDuplicateHunter/favorites");
		String sourcePath = "";
		String destinationPath = "";

		if(fileSelector.doBrowse(0, true))
		{
			AbstractFileAdapter sourceFolder = fileSelector.getFileAdapter(false, "Add Source Folder");
			sourcePath = sourceFolder.getFullPath();
		}
		else
		{
			return;
		}

		fileSelector = new FileAdapterSelector("Destination Folder", false, "norlarel/zsDuplicateHunter/favorites");
		if(fileSelector.doBrowse(0, true))
		{
			AbstractFileAdapter sourceFolder = fileSelector.getFileAdapter(false, "Add Destination Folder");
			destinationPath = sourceFolder.getFullPath();
		}
		else
		{
			return;
		}

		// A new row has both flags set to true and index 0, which is "Use Latest Version".
		super.addRow(new Object[] {sourcePath, Boolean.TRUE, destinationPath, Boolean.TRUE, new Integer(0)});

	}

	static Class stringClass;

	static Class booleanClass;

	/*synthetic*/ static Class classForName(String s)
	{
		// Turns a missing class into a NoClassDefFoundError, so a failed lookup is an error rather
		// than a checked exception.
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	} static Class integerClass;
}
