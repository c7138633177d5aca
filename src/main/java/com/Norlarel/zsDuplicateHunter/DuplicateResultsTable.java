/*
 * Shows duplicate-hunt results as a two-column Swing table model that imitates a tree. Groups from
 * one of two DuplicateGroupList sources are flattened into the parallel rowObject and
 * rowIndentLevels lists. Each open group is followed by its files and then its visible subgroups,
 * one indent deeper. Changing the sort, the display type or the duplicate/unique filter rebuilds
 * every row through loadData, while expandRow splices one group's rows in or out in place and
 * fires matching row events. The same object renders column 0 with indented icons, answers
 * row-based selection queries, opens containing folders, and writes an HTML report from either the
 * visible rows or the whole group tree.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.DuplicateHunter.DuplicateGroup;
import com.Norlarel.DuplicateHunter.DuplicateGroupList;
import com.Norlarel.DuplicateHunter.DuplicateHunter;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.AdvancedFileAdapterFilter;
import com.Norlarel.Image.ExpandableIndentedIcon;
import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.License;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Serves as both model and cell renderer, so rendering reads rowIndentLevels and openGroups
 * directly. Most methods synchronize on this instance because setters rebuild the row lists that
 * the table reads.
 */
public class DuplicateResultsTable extends AbstractTableModel implements TableCellRenderer,DeleteIgnoreFinishedListener
{
	private final static String className = "com.Norlarel.zsDuplicateHunter.DuplicateResultsTable";
	
	/**
	 * Supplies the base JLabel for every cell; getTableCellRendererComponent then replaces its
	 * colors and icon.
	 */
	private DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
	
	/**
	 * Header text and column classes for the two columns. getColumnCount returns a fixed 2 rather
	 * than reading these arrays, so the count and both arrays have to change together.
	 */
	protected String[]		columnNames;
	protected Class[]		columnTypes;
	
	/**
	 * The two root lists produced by the hunt; displayType picks which one drives the rows. Both
	 * stay null until setDuplicateGroups is called, and loadData leaves the table empty while
	 * duplicateGroups is null.
	 */
	private DuplicateGroupList	duplicateGroups;
	private DuplicateGroupList	duplicateGroupsByPath;
	
	/**
	 * Groups the user has expanded, matched by indexOf. Membership alone decides whether
	 * loadRowObjectsForGroup emits a group's children, so clearing this list collapses everything
	 * on the next rebuild.
	 */
	private DuplicateGroupList	openGroups = new DuplicateGroupList();
	/**
	 * Entry i is the DuplicateGroup or AbstractFileAdapter shown on row i. It is kept
	 * index-for-index with rowIndentLevels, so every insert or remove has to touch both lists at
	 * the same position.
	 */
	private ArrayList			rowObject = new ArrayList();
	/**
	 * Integer depth for each row: 0 for a root group, plus 1 for each level of nesting. It drives
	 * icon indentation, report indentation and the subtree scan in getNumRowsForGroup.
	 */
	private ArrayList			rowIndentLevels = new ArrayList();
	
	/**
	 * Loaded once per class and shared by every instance; the open or closed folder icon is chosen
	 * per row from openGroups.
	 */
	private static Icon			closedFolderIcon = ResourceLoader.getInstance().getResourceAsImageIcon("Folder-Closed.gif");
	private static Icon			openFolderIcon = ResourceLoader.getInstance().getResourceAsImageIcon("Folder.gif");
	private static Icon			fileDupsIcon = ResourceLoader.getInstance().getResourceAsImageIcon("filedups.gif");
	
	/**
	 * The table starts in by-path mode; setDisplayType switches it to the size/checksum grouping
	 * held in duplicateGroups.
	 */
	private int					displayType = DuplicateResultsTable.DISPLAY_DUPLICATES_BY_PATH;
	public static final int		DISPLAY_DUPLICATES_BY_GROUP = 0;
	public static final int		DISPLAY_DUPLICATES_BY_PATH = 1;
	
	/**
	 * Both values are handed to DuplicateGroupList.sort on each rebuild. setSortMethod accepts 0
	 * to 1 and setFileSortMethod accepts 0 to 2.
	 */
	private int					sortMethod = 0;
	private int					fileSortMethod = 1;
	
	public static final int		SHOW_ALL_RESULTS = 0;
	public static final int		SHOW_DUPLICATE_RESULTS_ONLY = 1;
	public static final int		SHOW_UNIQUE_RESULTS_ONLY = 2;
	/**
	 * Row filter applied to root groups and subgroups during a rebuild. Files inside a shown group
	 * are not filtered.
	 */
	private int					resultsToShow = SHOW_ALL_RESULTS;
	
	/**
	 * Registers the instance with ObjectAllocationMonitor; finalize records the matching
	 * deallocation.
	 */
	public DuplicateResultsTable()
	{
		super();
		
		columnNames = new String[] {"Duplicate Groups and Paths","Timestamp"};
		columnTypes = new Class[] {String.class,String.class};
		ObjectAllocationMonitor.objectAllocated(this.getClass());
	}
	
	public void finalize() throws Throwable
	{
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(this.getClass());
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a row outside the current rows, because it reads the
	 * list directly.
	 */
	public int getRowIndentLevel(int row)
	{
		return ((Integer)rowIndentLevels.get(row)).intValue();
	}
	
	public int getColumnCount() 
	{
		return 2;
	}
	
	public String getColumnName(int column)
	{
		return columnNames[column];
	}
	
	public int getResultsToShow()
	{
		return resultsToShow;
	}
	
	/**
	 * The value is not validated. Any value other than SHOW_DUPLICATE_RESULTS_ONLY or
	 * SHOW_UNIQUE_RESULTS_ONLY shows every group, since loadRowObjects tests only those two. Rows
	 * are rebuilt only when the value changes.
	 */
	public void setResultsToShow(int flag)
	{
		if(resultsToShow != flag)
		{
			resultsToShow = flag;
			loadData();
		}
	}
	
	public synchronized int getSortMethod()
	{
		return sortMethod;
	}
	
	/**
	 * An out-of-range value throws before any state changes. Setting the current value again skips
	 * the rebuild.
	 */
	public synchronized void setSortMethod(int method)
	{
		if(method < 0 || method >= 2)
		{
			throw new IllegalArgumentException("method must be between 0 and 1");
		}	
		
		if(method != sortMethod)
		{
			sortMethod = method;
			loadData();
		}
	}
	
	public synchronized int getFileSortMethod()
	{
		return fileSortMethod;
	}
	
	public synchronized void setFileSortMethod(int method)
	{
		if(method < 0 || method >= 3)
		{
			throw new IllegalArgumentException("method must be between 0 and 2");
		}	
		
		if(method != fileSortMethod)
		{
			fileSortMethod = method;
			loadData();
		}
	}
	
	public synchronized int getDisplayType()
	{
		return displayType;
	}
	
	/**
	 * The open set is cleared before the rebuild, so the newly active list starts fully collapsed.
	 */
	public synchronized void setDisplayType(int method)
	{
		if(method < 0 || method > DuplicateResultsTable.DISPLAY_DUPLICATES_BY_PATH)
		{
			throw new IllegalArgumentException("display type must be between 0 and " + (DuplicateResultsTable.DISPLAY_DUPLICATES_BY_PATH));
		}	
		
		if(method != displayType)
		{
			displayType = method;
			openGroups.clear();
			loadData();
		}
	}
	
	/**
	 * Tests only duplicateGroups, not the by-path list, so a hunt with no groups reports no data
	 * even in by-path mode.
	 */
	public synchronized boolean hasData()
	{
		if(duplicateGroups == null)
		{
			return false;
		}
		
		return duplicateGroups.size() > 0;
	}
	
	/**
	 * Replaces both result lists, collapses every group and rebuilds. Any failure is reported in
	 * an error dialog instead of being thrown to the caller.
	 */
	public synchronized void setDuplicateGroups(DuplicateGroupList duplicateGroups,DuplicateGroupList duplicateGroupsByPath)
	{
		try
		{
			this.duplicateGroups = duplicateGroups;
			this.duplicateGroupsByPath = duplicateGroupsByPath;
			openGroups.clear();
				
			loadData();
		}
		catch(Throwable t)
		{
			ErrorDialog.showException("DuplicateResultsTable:setDuplicateGroups",t);
		}
	}
	
	public synchronized boolean isGroupOpen(DuplicateGroup group)
	{
		if(openGroups.indexOf(group) != -1)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * False for file rows and out-of-range rows, since getGroupForRow returns null for those.
	 */
	public synchronized boolean isRowExpanded(int row)
	{
		DuplicateGroup groupForRow = getGroupForRow(row);
		if(groupForRow != null && openGroups.indexOf(groupForRow) != -1)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Clears both row lists before the null check, so with no results the table ends up empty. In
	 * that case it returns before any change event is posted.
	 */
	private synchronized void loadData()
	{
		try
		{
			
			rowObject.clear();
			rowIndentLevels.clear();
			if(duplicateGroups == null) return;
			
			loadRowObjects();
			
			// The data-changed event is posted through invokeLater, so this rebuild can run on a
			// thread other than the Swing event thread.
			fireTableDataChangedSafely();
		}
		catch(Throwable e)
		{
			ErrorDialog.showException("DuplicateResultsTable:loadData",e);
		}
	}
	
	public synchronized int getRowCount() 
	{
		return rowObject.size();
	}
	
	/**
	 * Column 0 returns the row object itself, which the default renderer shows through its
	 * toString. Column 1 returns the formatted last-modified time for file rows and file-type
	 * groups, and null for folder groups. A bad row or column is reported in a dialog and yields
	 * null.
	 */
	public synchronized Object getValueAt(int row, int column) 
	{
		try
		{
			if(column < 0 || column >= columnNames.length)
			{
				throw new IllegalArgumentException("column " + column + " was not within the acceptable range (0 to " + (columnNames.length-1) + ")");
			}
			
			if(row < 0 || row >= rowObject.size())
			{
				throw new IllegalArgumentException("row " + row + " was not within the acceptable range (0 to " + (rowObject.size()-1) + ")");
			}
			
			Object curObject = rowObject.get(row);
			
			if(column == 0) return curObject;				//Column 0 is the object that is represented by this row
			
			if(curObject instanceof DuplicateGroup)
			{
				DuplicateGroup curGroup = (DuplicateGroup)curObject;
				if(curGroup.isFile())
				{
					return StringUtils.formatDate(curGroup.getLastModifiedTime());
				}
				
				return null;
			}
		
			// Any row that is not a group is cast here, because rowObject holds only groups and
			// file adapters.
			AbstractFileAdapter curFile = (AbstractFileAdapter)curObject;
			return StringUtils.formatDate(curFile.getLastModifiedTime());
		}
		catch(Throwable e)
		{
			ErrorDialog.showException("DuplicateResultsTable:getValueAt",e);
			return null;
		}
	}
	
	/**
	 * Rebuilds every row from the active root list in its sorted order. Example: root A is open
	 * with 2 files and root B is closed. A goes to row 0, its files to rows 1 and 2, and B to row
	 * 3, so numRows goes 0, 3, 4.
	 */
	private synchronized void loadRowObjects()
	{
		try
		{
			DuplicateGroupList activeList = duplicateGroups;
			if(displayType == DuplicateResultsTable.DISPLAY_DUPLICATES_BY_PATH) activeList = duplicateGroupsByPath;
			
			// Sorts the shared list object itself, so its order also changes for the report and
			// for expandAll.
			activeList.sort(sortMethod,fileSortMethod);
			int numRows = 0;
			
			for(int i = 0; i < activeList.size(); i++)
			{
				DuplicateGroup currentGroup = activeList.get(i);
				boolean showGroup = true;
				// A group is hidden only when the filter asks for duplicates and it has none, or
				// asks for unique results and it has none. Every other filter value shows it.
				if(resultsToShow == DuplicateResultsTable.SHOW_DUPLICATE_RESULTS_ONLY && !currentGroup.hasDuplicates()) showGroup = false;
				else if(resultsToShow == DuplicateResultsTable.SHOW_UNIQUE_RESULTS_ONLY && !currentGroup.hasUnique()) showGroup = false;
				if(showGroup)
				{
					// Root groups sit at depth 0. curRow equals the current row count here, so the
					// insert works as an append.
					int rowsAdded = loadRowObjectsForGroup(currentGroup,new Integer(0),numRows,false);
					numRows += rowsAdded;
				}
			}
		}
		catch(Throwable e)
		{
			ErrorDialog.showException("DuplicateResultsTable:loadRowObjects",e);
		}
	}
	
	/**
	 * Puts the group at curRow, by insert or overwrite. If the group is open, it inserts the
	 * group's files and then each visible subgroup recursively, all one level deeper. It returns
	 * how many new rows now follow the group's original position.
	 */
	private synchronized int loadRowObjectsForGroup(DuplicateGroup group,Integer indentLevel,int curRow,boolean replaceExisting)
	{
		if(group == null)
		{
			throw new NullPointerException("Group cannot be null in loadRowObjectsForGroup");
		}
		
		int numRowsAdded = 0;
		// replaceExisting is used by expandRow, where the group already owns its row and only its
		// children are new.
		if(!replaceExisting)
		{
			rowObject.add(curRow,group);
			rowIndentLevels.add(curRow,indentLevel);
			++numRowsAdded;
		}
		else
		{
			rowObject.set(curRow,group);
			rowIndentLevels.set(curRow,indentLevel);
			++numRowsAdded;
		}
		
		//Add all the subfiles and subgroups if this group is expanded
		if(isGroupOpen(group))
		{
			//Add the subfiles to the array
			AbstractFileAdapterList subFiles = group.getFiles();
			Integer nextIndent = new Integer(indentLevel.intValue() + 1);
			
			for(int i = 0; i < subFiles.size(); i++)
			{
				// Adding at curRow + numRowsAdded places each child immediately after the rows
				// already emitted for this group.
				rowObject.add(curRow + numRowsAdded,subFiles.get(i));
				rowIndentLevels.add(curRow + numRowsAdded,nextIndent);
				++numRowsAdded;
			}

			//Add the subgroups to the array
			DuplicateGroupList subGroups = group.getSubGroups();
			for(int i = 0; i < subGroups.size(); i++)
			{
				DuplicateGroup currentSubGroup = subGroups.get(i);
				boolean showGroup = true;
				if(resultsToShow == DuplicateResultsTable.SHOW_DUPLICATE_RESULTS_ONLY && !currentSubGroup.hasDuplicates()) showGroup = false;
				else if(resultsToShow == DuplicateResultsTable.SHOW_UNIQUE_RESULTS_ONLY && !currentSubGroup.hasUnique()) showGroup = false;
				if(showGroup)
				{	
					// The recursive count includes the subgroup's own row and its expanded
					// descendants, which keeps the next insertion point correct.
					numRowsAdded += loadRowObjectsForGroup(currentSubGroup,nextIndent,curRow + numRowsAdded,false);
				}
			}
		}
		
		//Don't count the original row if we are replacing it
		if(!replaceExisting) return numRowsAdded;
		
		// Example: expanding row 5 whose group has 2 files and one closed subgroup. Row 5 is
		// overwritten, and rows 6, 7 and 8 are inserted. numRowsAdded is 4, so 3 is returned,
		// matching the inserted range 6 to 8.
		return numRowsAdded - 1;
	}
	
	public synchronized boolean isCellEditable(int rowIndex, int columnIndex) 
	{
		return false;
	}
	
	/**
	 * Starts from the default label, sets the selected or normal system colors, and draws an icon
	 * only in column 0. Groups get an ExpandableIndentedIcon showing the row's depth, whether the
	 * group has children, and whether it is open. File rows get the adapter's own icon and are
	 * never expandable.
	 */
	public synchronized Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
	{
		try
		{
			JLabel defaultComponent = (JLabel)defaultRenderer.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			Object curObject = null;
			
			// A row index beyond the row list leaves curObject null, so the cell is drawn as plain
			// text with no icon.
			if(row < rowObject.size())
			{
				curObject = rowObject.get(row);			
			}
			
			if(isSelected)
			{
				defaultComponent.setBackground(SystemColor.textHighlight);
				defaultComponent.setForeground(SystemColor.textHighlightText);
			}
			else
			{
				defaultComponent.setBackground(SystemColor.text);
				defaultComponent.setForeground(SystemColor.textText);
			}
			
			if(curObject == null || column != 0) 
			{
				defaultComponent.setIcon(null);
				return defaultComponent;
			}
			
			if(curObject instanceof DuplicateGroup)				
			{
				//If it's a group we need to set the icon opened/closed based on if the group is open
				DuplicateGroup curGroup = (DuplicateGroup)curObject;
				boolean groupOpen = isGroupOpen(curGroup);
				// Only groups with files or subgroups are expandable; an empty group is drawn
				// without the expand marker.
				boolean expandable = (curGroup.getNumFiles() != 0 || curGroup.getNumSubGroups() != 0);
				if(curGroup.isFile())			//This identifies duplicate files that have the same name
				{
					defaultComponent.setIcon(new ExpandableIndentedIcon(fileDupsIcon,(Integer)rowIndentLevels.get(row),expandable,groupOpen));
				}
				else if(isGroupOpen(curGroup)) 
				{
					defaultComponent.setIcon(new ExpandableIndentedIcon(openFolderIcon,(Integer)rowIndentLevels.get(row),expandable,groupOpen));
				}
				else 
				{
					defaultComponent.setIcon(new ExpandableIndentedIcon(closedFolderIcon,(Integer)rowIndentLevels.get(row),expandable,groupOpen));
				}
			}
			else if(curObject instanceof AbstractFileAdapter)
			{
				AbstractFileAdapter curAdapter = (AbstractFileAdapter)curObject;
				defaultComponent.setIcon(new ExpandableIndentedIcon(curAdapter.getIcon(false),(Integer)rowIndentLevels.get(row),false,false));
			}			
					
			return defaultComponent;
		}
		catch(Exception e)
		{
			// On failure the error is shown and null is returned instead of a component.
			ErrorDialog.showException("DuplicateResultsTable:getTableCellRendererComponent(" + table.toString() + ", " + value.toString() + ", " + isSelected + ", " + hasFocus + ", " + row + ", " + column + ")",e);
			return null;
		}
	}
	
	protected synchronized Icon getGroupIcon(int row,DuplicateGroup curGroup)
	{
		return null;
	}
	
	/**
	 * Counts only selected rows that hold file adapters. Group rows and out-of-range indices add
	 * nothing.
	 */
	public synchronized int getNumSelectedFiles(int[] selectedRows)
	{
		int numSelectedFiles = 0;
		for(int i = 0; i < selectedRows.length; i++)
		{
			AbstractFileAdapter rowAdapter = getFileForRow(selectedRows[i]);
			if(rowAdapter != null)
			{
				numSelectedFiles++;
			}
		}
		
		return numSelectedFiles;
	}

	/**
	 * Counts group rows that have a path and are not file-type groups. Groups whose getPath is
	 * null are not counted.
	 */
	public synchronized int getNumSelectedFolders(int[] selectedRows)
	{
		int numSelectedFolders = 0;
		for(int i = 0; i < selectedRows.length; i++)
		{
			DuplicateGroup rowGroup = getGroupForRow(selectedRows[i]);
			if(rowGroup != null && rowGroup.getPath() != null && !rowGroup.isFile())
			{
				numSelectedFolders++;
			}
		}
		
		return numSelectedFolders;
	}
	
	/**
	 * Unlike getFileForRow and getGroupForRow, this has no range check and throws for an invalid
	 * row.
	 */
	public synchronized Object getRowObject(int row)
	{
		return rowObject.get(row);
	}
	
	/**
	 * Returns null for out-of-range rows and for group rows.
	 */
	public synchronized AbstractFileAdapter getFileForRow(int row)
	{
		try
		{
			if(row < 0 || row >= rowObject.size()) return null;
			Object objectForRow = rowObject.get(row);
			if(!(objectForRow instanceof AbstractFileAdapter)) return null;
	    	
			return (AbstractFileAdapter)objectForRow;
	    }
	    catch(Exception e)
	    {
	    	ErrorDialog.showException("DuplicateResultsTable:getFileForRow",e);
	    	return null;
	    }
	}
	
	public synchronized DuplicateGroup getGroupForRow(int row)
	{
		try
		{
			if(row < 0 || row >= rowObject.size()) return null;
			Object objectForRow = rowObject.get(row);
			if(!(objectForRow instanceof DuplicateGroup)) return null;
	    	
			return (DuplicateGroup)objectForRow;
	    }
	    catch(Exception e)
	    {
	    	ErrorDialog.showException("DuplicateResultsTable:getGroupForRow",e);
	    	return null;
	    }
	}
	
	/**
	 * Counts the visible rows below a group by scanning down until a row is at the same depth or
	 * shallower. Example: a group on row 2 at depth 1, rows 3 and 4 at depth 2, row 5 at depth 1
	 * gives 5 - 2 - 1 = 2. The group must currently have a row.
	 */
	public synchronized int getNumRowsForGroup(DuplicateGroup group)
	{
		int curRow = getRowForGroup(group);
		int curIndent = ((Integer)rowIndentLevels.get(curRow)).intValue();
		
		//Scan until you find a row with an indent less than or equal to our indent
		for(int i = curRow + 1; i < rowIndentLevels.size(); i++)
		{
			int rowIndent = ((Integer)rowIndentLevels.get(i)).intValue();
			if(rowIndent <= curIndent) return i - curRow -1;
		}
		// No shallower row was found, so every row to the end of the table belongs to this group.
		return rowIndentLevels.size() - curRow - 1;
	}
	
	/**
	 * Appends Integer row indices to the caller's list for every file of the group and its nested
	 * subgroups, visiting subgroups before the group's own files. Group rows themselves are not
	 * added, and files that currently have no row are skipped.
	 */
	public synchronized void getRowsForGroup(DuplicateGroup group,ArrayList rows)
	{
		try
		{
			if(group == null) return;
			for(int i = 0; i < group.getNumSubGroups(); i++)
			{
				DuplicateGroup subGroup = group.getSubGroup(i);
				getRowsForGroup(subGroup,rows);
			}
			
			for(int i = 0; i < group.getNumFiles(); i++)
			{
				AbstractFileAdapter curFile = group.getFile(i);
				int fileRow = getRowForFile(curFile);
				if(fileRow != -1) rows.add(new Integer(fileRow));
			}
	    }
	    catch(Exception e)
	    {
	    	ErrorDialog.showException("DuplicateResultsTable:getRowsForGroup",e);
	    }	
	}
	
	/**
	 * indexOf returns the first matching row, or -1 if the file is not shown or is null.
	 */
	public synchronized int getRowForFile(AbstractFileAdapter file)
	{
		try
		{
	    	if(file == null) return -1;
	    	return rowObject.indexOf(file);
	    }
	    catch(Exception e)
	    {
	    	ErrorDialog.showException("DuplicateResultsTable:getRowForFile",e);
	    	return -1;
	    }
	}
	
	public synchronized int getRowForGroup(DuplicateGroup group)
	{
		try
		{
	    	if(group == null) return -1;
	    	return rowObject.indexOf(group);
	    }
	    catch(Exception e)
	    {
	    	ErrorDialog.showException("DuplicateResultsTable:getRowForFile",e);
	    	return -1;
	    }
	}

	/**
	 * Walks upward from the file's row to the nearest group row. Each open group lists its files
	 * directly under its own row, before any subgroups, so that row is the group holding the file.
	 * If the file has no row, the loop does not run and null is returned.
	 */
	public synchronized DuplicateGroup getGroupForFile(AbstractFileAdapter file)
	{
		try
		{
	    	if(file == null) return null;
	    	int rowForFile = getRowForFile(file);
	    	for(int i = rowForFile-1; i >= 0; --i)
	    	{
	    		Object objectForRow = rowObject.get(i);
	    		if(objectForRow instanceof DuplicateGroup)
	    		{
	    			return (DuplicateGroup)objectForRow;
	    		}
	    	}
	    	
	    	return null;
	    }
	    catch(Exception e)
	    {
	    	ErrorDialog.showException("DuplicateResultsTable:getGroupForFile",e);
	    	return null;
	    }
	}	
	
	//Returns the nearest group row above the given row
	public synchronized DuplicateGroup getGroupForFileAtRow(int fileIndex)
	{
		try
		{
	    	int rowForFile = fileIndex;
	    	// The same upward scan as getGroupForFile, but starting from a row index. If the row
	    	// is itself a group, the group above it is returned, not the row's own group.
	    	for(int i = rowForFile-1; i >= 0; --i)
	    	{
	    		Object objectForRow = rowObject.get(i);
	    		if(objectForRow instanceof DuplicateGroup)
	    		{
	    			return (DuplicateGroup)objectForRow;
	    		}
	    	}
	    	
	    	return null;
	    }
	    catch(Exception e)
	    {
	    	ErrorDialog.showException("DuplicateResultsTable:getGroupForFile",e);
	    	return null;
	    }
	}
	
	/**
	 * Toggles one group row without a full rebuild; file rows and invalid indices change nothing.
	 * Collapsing removes the group from openGroups and deletes its visible descendants. Expanding
	 * adds it to openGroups and regenerates its subtree in place. Either way a row event with the
	 * exact affected range is fired.
	 */
	public synchronized void expandRow(int rowToExpand)
	{
		try
		{
			Object objectForRow = rowObject.get(rowToExpand);
			
			if(objectForRow != null && objectForRow instanceof DuplicateGroup)
			{
				DuplicateGroup rowGroup = (DuplicateGroup)objectForRow;
				
				if(isGroupOpen(rowGroup))
				{
					//Remove this group from the list of open groups
					int openGroupIndex = openGroups.indexOf(rowGroup);
					openGroups.remove(openGroupIndex);
					
					//Remove all of the rows under this group
					int groupRows = getNumRowsForGroup(rowGroup);
					
					// Removing from the highest index down keeps lower indices valid while both
					// lists shrink.
					for(int i = rowToExpand + groupRows; i > rowToExpand; i--)
					{
						rowObject.remove(i);
						rowIndentLevels.remove(i);	
					}
					
					// Example: collapsing row 4 with 3 visible descendants deletes rows 5 to 7 and
					// reports exactly that range.
					fireTableRowsDeleted(rowToExpand + 1,rowToExpand + groupRows);
				}
				else
				{	
					//Add this group to the list of open groups
					openGroups.add(rowGroup);
					// Reuses the row's existing depth and overwrites the group's row, so the
					// returned count covers only the newly inserted child rows.
					int numRowsAdded = loadRowObjectsForGroup(rowGroup,(Integer)rowIndentLevels.get(rowToExpand),rowToExpand,true);
					fireTableRowsInserted(rowToExpand + 1,rowToExpand + numRowsAdded);
				}
			}
		}
		catch(Exception e)
		{
			ErrorDialog.showException("DuplicateResultsTable:expandRow",e);
		}
	}
	
	/**
	 * Only marks groups as open and does not touch the rows. Callers must call loadData
	 * afterwards. With expandChildren set, every nested subgroup is opened, whatever the results
	 * filter is.
	 */
	public synchronized void expandGroup(DuplicateGroup curGroup,boolean expandChildren)
	{
		try
		{
			if(!isGroupOpen(curGroup)) openGroups.add(curGroup);
			if(expandChildren)
			{
				for(int i = 0; i < curGroup.getNumSubGroups(); i++)
				{
					DuplicateGroup subGroup = curGroup.getSubGroup(i);
					expandGroup(subGroup,expandChildren);
				}
			}
		}
		catch(Exception e)
		{
			ErrorDialog.showException("DuplicateResultsTable:expandGroup",e);
		}
	}
	
	/**
	 * Does nothing for file rows or invalid rows. Otherwise it opens the whole subtree and
	 * rebuilds once.
	 */
	public synchronized void expandChildren(int row)
	{
		//Fill openGroups with all of the closed groups under the group at this row and call loadData()
		DuplicateGroup groupForRow = getGroupForRow(row);
		if(groupForRow == null) return;
		
		expandGroup(groupForRow,true);
		loadData();
	}
	
	public synchronized void expandChildren(DuplicateGroup curGroup)
	{
		expandGroup(curGroup,true);
		loadData();
	}
	
	/**
	 * Opens every group of the active list and rebuilds once at the end, instead of once per
	 * group.
	 */
	public synchronized void expandAll()
	{
		try
		{
			DuplicateGroupList activeList = duplicateGroups;
			if(displayType == DuplicateResultsTable.DISPLAY_DUPLICATES_BY_PATH) activeList = duplicateGroupsByPath;
			
			for(int i = 0; i < activeList.size(); i++)
			{
				expandGroup(activeList.get(i),true);
			}
			
			loadData();
		}
		catch(Exception e)
		{
			ErrorDialog.showException("DuplicateResultsTable:expandAll",e);
		}
	}
	
	/**
	 * Clearing the open set and rebuilding leaves only the root groups that pass the filter.
	 */
	public synchronized void collapseAll()
	{
		openGroups.clear();
		loadData();
	}
	
	/**
	 * Returns a pixel width that fits the header and every cell in the column. Column 0 adds 16
	 * pixels per depth level, and 30 pixels of padding are added. Example: widest text 120 at
	 * depth 2 gives 152, so 182 is returned. An out-of-range column returns 0.
	 */
	public synchronized int getMaxCellLength(int column,FontMetrics metrics,Graphics graphics)
	{
		try
		{
			double maxWidth = 0;
			
			if(column >= columnNames.length) return 0;
			
			//Get the width of the column header
			maxWidth = metrics.getStringBounds(columnNames[column],graphics).getWidth();
			
			for(int row = 0; row < rowObject.size(); row++)
			{
				Object curCellValue = getValueAt(row,column);
				if(curCellValue == null) continue;
				String cellValue = curCellValue.toString();
				double curWidth = metrics.getStringBounds(cellValue,graphics).getWidth();
				
				//If we are on the first column then add in the extra length for indent level
				if(column == 0) curWidth += 16 * ((Integer)rowIndentLevels.get(row)).intValue();
				if(curWidth > maxWidth) maxWidth = curWidth;
			}
			
			return (int)(maxWidth + 30);					//buffer a little extra room
		}
		catch(Exception e)
		{
			ErrorDialog.showException("DuplicateResultsTable:getMaxCellLength",e);
			return 0;
		}
	}
	
	/**
	 * Writes a complete HTML page: a title, optional hunt settings and searched folders, the
	 * result table, then footer, license note and date. The monitor must be non-null and is
	 * advanced once per table row plus two fixed steps. A cancel stops only the table rows; the
	 * closing sections are still written, so the document stays well formed.
	 */
	public void getHTMLReport(BufferedWriter writer,DuplicateHunterReportOptions options,DuplicateHunter hunter,ProgressMonitor monitor)
	{
		try
		{
			if(options == null)
			{
				throw new IllegalArgumentException("options cannot be null");
			}
			
			if(hunter == null)
			{
				throw new IllegalArgumentException("Hunter cannot be null");
			}

			//Calculate the maximum number of rows we are going to write and set the maximum level on the progress bar
			int maxStatus = 2;
			int progressValue = 0;
			
			if(duplicateGroups != null)
			{
				// Visible mode counts current rows, which reflect expansion and the results
				// filter. Full mode counts every group and file in the active list, because the
				// full-tree writer ignores both.
				if(options.showVisibleResultsOnly)
				{
					maxStatus += rowObject.size();
				}
				else
				{
					DuplicateGroupList activeList = duplicateGroups;
					if(displayType == DuplicateResultsTable.DISPLAY_DUPLICATES_BY_PATH) activeList = duplicateGroupsByPath;
					
					int numRowsToBeWritten = 0;
					for(int i = 0; i < activeList.size(); i++)
					{
						numRowsToBeWritten += getNumRowsToBeWritten(activeList.get(i));
					}
					maxStatus += numRowsToBeWritten;
				}
			}
			
			monitor.setMaximum(maxStatus);
		
			writer.write("<html>");
			writer.write("<head>");
			writer.write("<title>" + options.titleText + "</title>");
			writer.write("<style type=\"text/css\">  p,th,td{font-size: " + options.getFontSizeText() + "}</style>");
			writer.write("</head>");
			writer.write("<body>");
			
			writer.write("<h1 align='center'>" + options.titleText + "</h1>");
			writer.write("<hr />");
			
			// Header text is written verbatim, so it may contain its own markup.
			if(!options.headerText.equals("")) writer.write(options.headerText);
			
			//Write out the duplicate hunt options
			if(options.showOptionsUsed)
			{
				writer.write("<h2>Duplicate Hunt Options</h2>");
				writer.write("<p>");
				writer.write(getHTMLForTrueFalseOption("Group Duplicates By Size",hunter.getOptions().getGroupBySize()));
				writer.write(getHTMLForTrueFalseOption("Group Duplicates By Checksum",hunter.getOptions().getGroupByCRC()));
				
				// A checksum method of 0 is reported as CRC32; any other value is reported as
				// Adler32.
				if(AbstractFileAdapterManager.getChecksumMethod() == 0)
				{
					writer.write("Used Checksum Algorithm: CRC32<br />");
				}
				else
				{
					writer.write("Used Checksum Algorithm: Adler32<br />");
				}
				writer.write(getHTMLForTrueFalseOption("Group Duplicates By Name",hunter.getOptions().getGroupByName()));
				writer.write(getHTMLForTrueFalseOption("Group Duplicates By Digest",hunter.getOptions().getGroupByDigest()));
				
				// Digest methods 0 to 4 each map to a named algorithm. Any other value writes no
				// algorithm line.
				if(AbstractFileAdapterManager.getDigestMethod() == 0)
				{
					writer.write("Used Digest Algorithm: MD5<br />");
				}
				else if(AbstractFileAdapterManager.getDigestMethod() == 1)
				{
					writer.write("Used Digest Algorithm: SHA-1<br />");
				}
				else if(AbstractFileAdapterManager.getDigestMethod() == 2)
				{
					writer.write("Used Digest Algorithm: SHA-256<br />");
				}
				else if(AbstractFileAdapterManager.getDigestMethod() == 3)
				{
					writer.write("Used Digest Algorithm: SHA-384<br />");
				}
				else if(AbstractFileAdapterManager.getDigestMethod() == 4)
				{
					writer.write("Used Digest Algorithm: SHA-512<br />");
				}
				
				writer.write(getHTMLForTrueFalseOption("Perform Binary Check",hunter.getOptions().getPerformBinaryCheck()));
				
				writer.write(getHTMLForTrueFalseOption("Group Duplicates By Path",hunter.getOptions().getGroupByPath()));
				writer.write(getHTMLForTrueFalseOption("Group Duplicates By Extension",hunter.getOptions().getGroupByExtension()));
				writer.write(getHTMLForTrueFalseOption("Group Duplicates By Timestamp",hunter.getOptions().getGroupByTime()));		
				
				writer.write(getHTMLForTrueFalseOption("Ignore System Files",hunter.getOptions().getFilter().getIgnoreSystemFiles()));
				writer.write(getHTMLForTrueFalseOption("Ignore Hidden Files",hunter.getOptions().getFilter().getIgnoreHiddenFiles()));
				writer.write(getHTMLForTrueFalseOption("Process Sub Folders",hunter.getOptions().getProcessSubFolders()));
				writer.write(getHTMLForTrueFalseOption("Process Zip Files",hunter.getOptions().getProcessZipFiles()));
				
				//Write out the filter information
				AdvancedFileAdapterFilter filter = hunter.getOptions().getFilter();
				// The filter sentence appears only when filter text is set. Scope 0 means files, 1
				// means files and folders, and any other value means folders. Type 0 means matches
				// were excluded; any other type means only matches were included. Size filter
				// information is written in every case.
				if(!filter.getFilterText().equals(""))
				{
					if(filter.getFilterScope() == 0)
					{
						writer.write("Files were filtered using the filter ");
					}
					else if(filter.getFilterScope() == 1)
					{
						writer.write("Files and folders were filtered using the filter ");
					}
					else
					{
						writer.write("Folders were filtered using the filter ");
					}
					
					writer.write(filter.getFilterText());
					if(filter.getFilterWithRegularExpressions()) writer.write("which was applied using regular expressions.  ");
					else writer.write(".  ");
					
					if(filter.getFilterType() == 0) writer.write("Matches were excluded from the duplicate hunt.");
					else writer.write("Only matches were included in the duplicate hunt.");
				}
				writer.write("<br>");
				writer.write(filter.getSizeFilterInformation());
				
				writer.write("</p>");
			}
				
			if(options.showDirectoriesSearched)
			{
				AbstractFileAdapterList directoriesSearched = hunter.getDirectoriesSearched();				
				
				writer.write("<h2>Directories Searched</h2>");
				writer.write("<p>");
			
				// A null list is taken to mean the hunt has not run yet.
				if(directoriesSearched == null)
				{
					writer.write("<p>Duplicate Hunt has not been run yet.</p>");
				}
				else
				{
					for(int i = 0; i < directoriesSearched.size(); i++)
					{
						writer.write(directoriesSearched.get(i).toString() + "<br />");
					}
				}
				
				writer.write("</p>");
			}
			
			writer.write("<h2>Duplicate Hunter Results</h2>");
			if(options.showTableBorders)
			{
				writer.write("<table border='1' width='100%'>");
			}
			else
			{
				writer.write("<table border='0' width='100%'>");
			}
			writer.write("<thead>");
			writer.write("<tr><th>Duplicate Groups and Paths</th><th>Timestamp</th></tr>");
			writer.write("</thead>");
			// This counts the first of the two fixed progress steps reserved in maxStatus.
			progressValue++;
			monitor.setProgress(progressValue);
			
			if(duplicateGroups == null)
			{
				writer.write("<tr><td>Duplicate Hunt has not been run yet.</td></tr>");	
			}
			else if(options.showVisibleResultsOnly)
			{
				for(int i = 0; i < rowObject.size(); ++i)
				{
					Object curDataObject = getValueAt(i,0);
					Object dateValue = getValueAt(i,1);
					// Folder groups have no date, so a non-breaking space keeps the table cell
					// from collapsing.
					if(dateValue == null) dateValue = new String("&nbsp;");
					// Three non-breaking spaces per depth level reproduce the on-screen
					// indentation in plain HTML.
					writer.write("<tr><td>" + StringUtils.repeatString("&nbsp;&nbsp;&nbsp;",((Integer)rowIndentLevels.get(i)).intValue()) + curDataObject.toString() + "</td><td>" + dateValue + "</td></tr>");
					progressValue++;
					monitor.setProgress(progressValue);
					
					if(monitor.isCanceled()) break;
				}
			}
			else
			{
				// Full-tree mode walks the sorted active list directly, independent of which
				// groups are expanded on screen.
				DuplicateGroupList activeList = duplicateGroups;
				if(displayType == DuplicateResultsTable.DISPLAY_DUPLICATES_BY_PATH) activeList = duplicateGroupsByPath;

				//Cycle through the root groups and write all of their rows
				for(int i = 0; i < activeList.size(); i++)
				{
					progressValue = getHTMLForGroup(writer,activeList.get(i),0,monitor,progressValue);
				}
			}
			writer.write("</table>");
			
			if(!options.footerText.equals("")) writer.write(options.footerText);
			writer.write("<hr />");
			
			//Mark reports generated by an unlicensed version
			if(!License.isCurrentLicensed())
			{
				writer.write("<p align='center'>This report generated by an unlicensed version of " + ErrorUtils.getTitle() + "</p>");
			}
			
			if(options.showDate)
			{
				writer.write("<p align='center'>" + new Date().toString() + "</p>");
			}	
			
			writer.write("</body>");
			writer.write("</html>");
			
			// The second fixed step brings the bar to its maximum once the page is complete.
			progressValue++;
			monitor.setProgress(progressValue);
		}
		catch(Exception e)
		{
			ErrorDialog.showException("DuplicateResultsTable:getHTMLReport",e);
		}
	}
	
	/**
	 * Formats one settings line as the name, a colon, then on or off, with a line break.
	 */
	private String getHTMLForTrueFalseOption(String optionName,boolean value)
	{
		String optionOn = "on<br />";
		String optionOff = "off<br />";
		
		if(value) return optionName + ": " + optionOn;
		return optionName + ": " + optionOff;
	}
	
	/**
	 * Counts the rows getHTMLForGroup writes for a group: 1 for the group, 1 per file, plus the
	 * same count for each subgroup. Example: 3 files and one subgroup with 2 files give 1 + 3 + (1
	 * + 2) = 7.
	 */
	private int getNumRowsToBeWritten(DuplicateGroup group)
	{
		int numRowsToWrite = 1;				//The current row specifically
		for(int i = 0; i < group.getNumSubGroups(); ++i)
		{
			DuplicateGroup curGroup =group.getSubGroup(i);
			numRowsToWrite += getNumRowsToBeWritten(curGroup);
		}
		
		numRowsToWrite += group.getNumFiles();
		
		return numRowsToWrite;
	}
	
	/**
	 * Writes the group row, then each subgroup recursively, then the group's files one level
	 * deeper. In this order files come after subgroups, unlike the table, where they come first.
	 * The progress counter is passed through the recursion and returned. Cancellation is checked
	 * on entry, after each subgroup and after each file.
	 */
	private int getHTMLForGroup(BufferedWriter writer,DuplicateGroup group,int indentLevel,ProgressMonitor monitor,int progressValue)
	{
		if(monitor.isCanceled()) return progressValue;
		
		try
		{
			String groupDate = "";
			// Only file-type groups carry a timestamp; folder groups get an empty date cell.
			if(group.isFile()) groupDate = StringUtils.formatDate(group.getLastModifiedTime());
			
			writer.write("<tr><td>" + StringUtils.repeatString("&nbsp;&nbsp;&nbsp;",indentLevel) + group.toString() + "</td><td>" + groupDate + "</td></tr>");
			progressValue++;
			monitor.setProgress(progressValue);
			
			for(int i = 0; i < group.getNumSubGroups(); ++i)
			{
				DuplicateGroup curGroup = group.getSubGroup(i);
				progressValue = getHTMLForGroup(writer,curGroup,indentLevel + 1,monitor,progressValue);
				if(monitor.isCanceled()) break;
			}
			
			for(int i = 0; i < group.getNumFiles(); ++i)
			{
				writer.write("<tr><td>" + StringUtils.repeatString("&nbsp;&nbsp;&nbsp;",indentLevel + 1) + group.getFile(i).toString() + "</td><td>" + StringUtils.formatDate(group.getFile(i).getLastModifiedTime()) + "</td></tr>"); 
				progressValue++;
				monitor.setProgress(progressValue);
				if(monitor.isCanceled()) return progressValue;
			}
			
			return progressValue;
		}
		catch(Exception e)
		{
			ErrorDialog.showException("DuplicateResultsTable:getHTMLForGroup",e);
			return progressValue;
		}
	}
	
	/**
	 * Defers the event to the Swing event thread, so model rebuilds from worker threads do not
	 * notify listeners off that thread.
	 */
	private synchronized void fireTableDataChangedSafely()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				fireTableDataChanged();
			}
		});
	}
		
	/**
	 * The same deferral, applied to structure-change events.
	 */
	protected synchronized void fireTableStructureChangedSafely()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				fireTableStructureChanged();
			}
		});
	}
	
	/**
	 * Out-of-range columns throw rather than returning a default class.
	 */
	public synchronized Class getColumnClass(int column)
	{
		if(column >= 0 && column < columnNames.length) return columnTypes[column];
		
		throw new IllegalArgumentException("column " + column + " was not within the acceptable range (0 to " + (columnNames.length-1) + ")");
	}
	
	/**
	 * Collects the parent folder of each selected item without duplicates. A file row uses its
	 * file, and a group row with a path uses an adapter for that path. It warns if more folders
	 * were collected than the limit, then opens only the first maxFilesToOpen. Example: 5 distinct
	 * parents with a limit of 3 shows the warning and opens 3.
	 */
	public synchronized void openContainingFolderInViewer(int[] selectedRows,int maxFilesToOpen)
	{
		try
		{
			AbstractFileAdapterList foldersToOpen = new AbstractFileAdapterList();
		
			for(int i = 0; i < selectedRows.length; i++)
			{
				AbstractFileAdapter localFile = getFileForRow(selectedRows[i]);
				//Open the group item if the file doesn't exist
				DuplicateGroup localGroup = getGroupForRow(selectedRows[i]);
				AbstractFileAdapter fileToOpen = null;
				if(localFile == null) 
				{
					if(localGroup != null && localGroup.getPath() != null) fileToOpen = AbstractFileAdapterManager.getFileAdapter(localGroup.getPath());
				}
				else
				{
					fileToOpen = localFile; 
				}
			
				if(fileToOpen != null)
				{
					AbstractFileAdapter parent = fileToOpen.getParent();
					if(parent != null) 
					{  
						foldersToOpen.addIfDoesNotExist(parent);
					} 
				}
			}
		
			if(foldersToOpen.size() > maxFilesToOpen)
			{
				ErrorUtils.showMessage("Warning, " + foldersToOpen.size() + " items were selected to be opened, only the first " + maxFilesToOpen + " items will be opened");
			}
		
			int numItemsToProcess = Math.min(foldersToOpen.size(),maxFilesToOpen);
			for(int i = 0; i < numItemsToProcess; i++)
			{
				foldersToOpen.get(i).openViewer();
			}
			
		}
		catch(Exception e)
		{
			ErrorDialog.showException("DuplicateResultsTable:openContainingFolderInViewer",e);
		}
	}

	/**
	 * Only group rows count. For each one, the parents of every file in the group and its nested
	 * subgroups are gathered without duplicates, then capped and opened the same way as in
	 * openContainingFolderInViewer.
	 */
	public synchronized void openDuplicatedItemsInViewer(int[] selectedRows,int maxFilesToOpen)
	{
		try
		{
			AbstractFileAdapterList foldersToOpen = new AbstractFileAdapterList();
		
			for(int i = 0; i < selectedRows.length; i++)
			{				
				DuplicateGroup localGroup = getGroupForRow(selectedRows[i]);
				
				if(localGroup != null) 
				{
					addContainingFolderOfDuplicatesToList(localGroup,foldersToOpen);
				}
			}
		
			if(foldersToOpen.size() > maxFilesToOpen)
			{
				ErrorUtils.showMessage("Warning, " + foldersToOpen.size() + " items were selected to be opened, only the first " + maxFilesToOpen + " items will be opened");
			}
		
			int numItemsToProcess = Math.min(foldersToOpen.size(),maxFilesToOpen);
			for(int i = 0; i < numItemsToProcess; i++)
			{
				foldersToOpen.get(i).openViewer();
			}
			
		}
		catch(Exception e)
		{
			ErrorDialog.showException("DuplicateResultsTable:openDuplicatedItemsInViewer",e);
		}
	}	
	
	/**
	 * Walks the whole subtree regardless of expansion or the results filter. Errors are shown in a
	 * dialog, and the partly filled list is kept.
	 */
	private void addContainingFolderOfDuplicatesToList(DuplicateGroup group,AbstractFileAdapterList list)
	{
		try
		{
			//Add the containing folder of any subfiles
			for(int i = 0; i < group.getNumFiles(); i++)
			{
				AbstractFileAdapter parent = group.getFile(i).getParent();
				if(parent != null)
				{
					list.addIfDoesNotExist(parent);
				}
			}
			
			//Now recursively call addContainingFolderOfDuplicatesToList for each of the group's subgroups
			for(int i = 0; i < group.getNumSubGroups(); i++)
			{
				addContainingFolderOfDuplicatesToList(group.getSubGroup(i),list);
			}
		}
		catch(Exception e)
		{
			ErrorDialog.showException("DuplicateResultsTable:addDuplicatesToList",e);
		}
	}
	
	/**
	 * Rebuilds after a delete or ignore action so that changes to the group lists appear.
	 * openGroups is kept, so expanded groups stay expanded.
	 */
	public void deleteIgnoreFinished(DeleteIgnoreFinishedEvent dife)
	{
		loadData();
	}
	
	/**
	 * Both removals run, because each result is stored before they are combined. True is returned
	 * only when both report success. The rows are not refreshed here; a later loadData does that.
	 */
	public boolean removeProxy(AbstractFileAdapter fileProxy)
	{
		boolean deleteResultGroup = duplicateGroups.removeFile(fileProxy,true);
		boolean deleteResultPath = duplicateGroupsByPath.removeGroupByPath(fileProxy.getFullPath());
		
		if(deleteResultGroup && deleteResultPath) return true;
		return false;
	}
	
	/**
	 * Calls consolidate on every root group of both lists. Rows are not rebuilt here.
	 */
	public void reconsolidate()
	{
		for(int i = 0; i < duplicateGroups.size(); i++)
		{
			duplicateGroups.get(i).consolidate();
		}
		
		for(int i = 0; i < duplicateGroupsByPath.size(); i++)
		{
			duplicateGroupsByPath.get(i).consolidate();
		}
	}
}
